package GUIObjects;

import gui.GUIDrawArea;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * This class defines a circle outline drawn on the run time screen.
 */
public class GUI_Circle extends GUIObject
{

    /**
     * Create a circle
     * @param parent The parent window to paint the circle
     * @param id The component number
     * @param name The name of the circle
     */
    public GUI_Circle(GUIDrawArea parent, int id, String name)
    {
        super(parent, id, name);
    }

    /**
     * Return the object type
     * @return It's type
     */
    @Override
    public GUI_OBJECT_TYPE getType()
    {
        return GUI_OBJECT_TYPE.CIRCLE;
    }

     /**
     * Paint on the panel
     * @param g
     */
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(colour);


        // Set the outline thickness
        Stroke s = new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        g2.setStroke(s);

       
        // The oval fits the width by height box at start, so equal width and height give a circle;
        // end and lanes play no part in drawing.
        g2.drawOval(start.x, start.y, width, height);
    }

    /**
     * The default outline is 16 pixels thick until it is set.
     */
    public float lineThickness = 16;
    public int lanes = 0;
    public Point start = new Point();
    public Point end = new Point();
    public int width = 0;
    public int height = 0;
    
}
