/*
 * Draws a straight line between two points on a GUIDrawArea, with optional filled arrowheads at
 * either end and optional lane markings over it. Everything is recomputed in paint from the public
 * fields start, end, lineThickness, lanes, beginArrow and endArrow, so changes show only on the
 * next repaint. Arrowheads are sized from the thickness, and lane markings are offset
 * perpendicular to the line.
 */
package GUIObjects;

import gui.GUIDrawArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class GUI_Line extends GUIObject {

    public GUI_Line(GUIDrawArea parent, int id, String name) {
        super(parent, id, name);
    }

    public GUIObject.GUI_OBJECT_TYPE getType() {
        return GUI_OBJECT_TYPE.LINE;
    }

    /**
     * Both sizes are overwritten with twice lineThickness on every paint before the arrowhead is
     * built.
     */
    protected int m_arrowLength = 20;
    protected int m_arrowWidth  = 30;
    private GeneralPath arrowhead;
    
    /**
     * Produces the classic triangular arrowhead
     * @return  a classic arrowhead oriented along the x-axis
     */
    protected GeneralPath getClassicArrow(){
        // The triangle points along +x with its tip at (length, 0) and its base on the y-axis from
        // (0, width/2) to (0, -width/2); with thickness 16 both sizes are 32, giving tip (32, 0)
        // and base corners (0, 16) and (0, -16).
        GeneralPath arrow = new GeneralPath();
        float distance = m_arrowLength;
        int width = (int) (m_arrowWidth / 2.0f);
        arrow.moveTo(distance, 0);
        arrow.lineTo(distance - m_arrowLength, width);
        arrow.lineTo(distance - m_arrowLength, -width);
        arrow.lineTo(distance, 0);
        return arrow;
    }

    @Override
    public void paint(Graphics g) {
        // draw the line itself
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor( colour );
        Stroke stroke = new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        g2.setStroke(stroke);
        g2.drawLine(start.x, start.y, end.x, end.y);

        // size the arrowheads to the line thickness
        m_arrowWidth = (int) (lineThickness * 2);
        m_arrowLength = (int) (lineThickness * 2);
        arrowhead = getClassicArrow();

        if (beginArrow) {
            Point point2 = new Point(start.x, start.y);
            Point point1 = new Point(end.x, end.y);
            // Adding PI reverses the start-to-end angle, so after the rotation +x points out past
            // start and the triangle's tip sticks out beyond that end.
            double thetaRadians = Math.atan2(point1.getY() - point2.getY(), 
                                     point1.getX() - point2.getX()) + Math.PI;
            AffineTransform at = new AffineTransform();
            at.translate(point2.getX(), point2.getY());
            at.rotate(thetaRadians);
            // Each vertex of original arrowhead is rotated, 
            // then translated to x, y
            at.translate(-5, 0);
            Shape arrow = at.createTransformedShape(arrowhead);
            g2.fill(arrow);
        }
        if (endArrow) {
            Point point1 = new Point(start.x, start.y);
            Point point2 = new Point(end.x, end.y);
            // Mirrors the begin arrow: reversing the end-to-start angle makes +x point out past
            // end.
            double thetaRadians = Math.atan2(point1.getY() - point2.getY(), 
                                     point1.getX() - point2.getX()) + Math.PI;
            AffineTransform at = new AffineTransform();
            at.translate(point2.getX(), point2.getY());
            at.rotate(thetaRadians);
            // Each vertex of original arrowhead is rotated, 
            // then translated to x, y
            at.translate(-5, 0);
            Shape arrow = at.createTransformedShape(arrowhead);
            g2.fill(arrow);
        }

        if (lanes > 0){
            // add the lanes if necessary
            double length = end.distance(start);
            // Unit direction of the line; the offsets below add (-dy, dx) times a scalar, which is
            // perpendicular to the line, and this division needs start and end to differ.
            double dx = (end.x - start.x) / length;
            double dy = (end.y - start.y) / length;
            double nx = dy;
            double ny = dx;

            BasicStroke laneStroke = new BasicStroke(1.0f, 
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, 
                new float[] {5, 5}, 0); 
            stroke = laneStroke;
            g2.setStroke(stroke);
            g2.setColor(Color.WHITE);
            // For thickness 16 and 2 lanes, scalarStart is 6.5 and laneWidth is 6, so one white
            // dashed divider sits at offset 0.5 and the solid yellow edges at plus and minus 6.5,
            // each 1.5 pixels inside the line's half-width of 8.
            double scalarStart = lineThickness / 2.0f - 1.5;
            double laneWidth = (lineThickness - 4.0f) / lanes;
            for (int i = 0; i < lanes - 1; i++){
                nx = dy;
                ny = dx;
                double scalar = scalarStart - (i+1) * laneWidth;
                nx = nx * scalar;
                ny = ny * scalar;
                int sx = (int) (start.x - nx);
                int sy = (int) (start.y + ny);
                int ex=  (int) (end.x - nx);
                int ey = (int) (end.y + ny);
                g2.drawLine(sx, sy, ex, ey);
            }
            nx = dy;
            ny = dx;
            double scalar = scalarStart;
            nx = nx * scalar;
            ny = ny * scalar;
            stroke = new BasicStroke(1.0f, 
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL); 
            g2.setStroke(stroke);
            g2.setColor(Color.YELLOW);
            int sx = (int) (start.x - nx);
            int sy = (int) (start.y + ny);
            int ex=  (int) (end.x - nx);
            int ey = (int) (end.y + ny);
            g2.drawLine(sx, sy, ex, ey);
            sx = (int) (start.x + nx);
            sy = (int) (start.y - ny);
            ex=  (int) (end.x + nx);
            ey = (int) (end.y - ny);
            g2.drawLine(sx, sy, ex, ey);
        }
    }

    public float lineThickness   = 16f;
    public int lanes             = 0;
    public Point start           = new Point();
    public Point end             = new Point();
    public boolean beginArrow    = false;
    public boolean endArrow      = false;
}
