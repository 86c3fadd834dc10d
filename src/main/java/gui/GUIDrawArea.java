/*
 * Holds the configuration's drawn objects on a panel with no layout manager and builds them from
 * attribute records passed in one at a time. A NAME record creates an object of the type given by
 * its int value; every later record for the same id looks the object up and sets one property,
 * with lines and circles storing coordinates in their own fields instead of in component bounds.
 * Lines exist only in staticObjectsList and are painted by paintComponent; circles are both added
 * as children and listed there; all other types are child components.
 */
package gui;

import GUIObjects.GUIObject;
import GUIObjects.GUI_Button;
import GUIObjects.GUI_CheckBox;
import GUIObjects.GUI_Circle;
import GUIObjects.GUI_ComboBox;
import GUIObjects.GUI_Detector;
import GUIObjects.GUI_Line;
import GUIObjects.GUI_Slider;
import GUIObjects.GUI_Text;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JPanel;

public class GUIDrawArea extends JPanel {
    private GUIWindow parentWindow = null;

    // circles and lines are painted by the draw area itself
    private LinkedList<GUIObject> staticObjectsList = new LinkedList<GUIObject>();

    /** Creates a new instance of GUIDrawArea */
    public GUIDrawArea(GUIWindow parent) {
        parentWindow = parent;
        initComponents();
    }

    public GUIWindow getGUIWindow() {
        return parentWindow;
    }
    
    /**
     * Create / modify and individual component on the draw area
     * @param component_id
     * @param attribute
     * @param int_data
     * @param char_data
     */
    public void dataForComponent(int component_id, GUIObject.GUI_ATTRIBUTES attribute,
                                 int int_data, String char_data) {
        // find component with ID == component_id
        GUIObject go = null;
        // Every attribute except NAME needs an existing object with that id, so a NAME record must
        // arrive first.
        if (attribute != GUIObject.GUI_ATTRIBUTES.NAME) {
            go = findObjectByID(component_id);

            // Records for unknown ids are logged and ignored, not queued.
            if (go == null) {
                Utils.logger.warning(
                        "Data recieved for an object that hasn't been created yet");
                return;
            }
        }
        
        switch (attribute) {
        case NAME: 
            // int_data indexes GUI_OBJECT_TYPE; a value outside that enum throws
            // ArrayIndexOutOfBoundsException.
            GUIObject.GUI_OBJECT_TYPE type =
                    GUIObject.GUI_OBJECT_TYPE.values()[int_data];
            switch (type) {
                case CIRCLE :
                    // A circle is put in the static list and, because this case breaks rather than
                    // returns, is also added as a child component below.
                    go = new GUI_Circle(this, component_id, char_data);
                    // static items are kept in a linked list and painted by the draw area
                    staticObjectsList.add(go);
                    break;
                case SIGNAL:
                case LINE   :
                    // SIGNAL falls through to LINE, so both produce a GUI_Line. The return skips
                    // add(go), leaving lines out of the child components and painted only through
                    // the static list.
                    go = new GUI_Line(this, component_id, char_data);
                    // static items are kept in a linked list and painted by the draw area
                    staticObjectsList.add(go);
                    return;
                case DETECTOR : 
                    go = new GUI_Detector(this, component_id, char_data);
                    break;
                case TEXT     : 
                    go = new GUI_Text(this, component_id, char_data);
                    break;
                case CHECK    : 
                    go = new GUI_CheckBox(this, component_id, char_data);
                    break;
                case COMBO    : 
                    go = new GUI_ComboBox(this, component_id, char_data);
                    break;
                case SLIDER   : 
                    go = new GUI_Slider(this, component_id, char_data);
                    break;
                case BUTTON   : 
                    go = new GUI_Button(this, component_id, char_data);
                    break;
                default       : 
                    // go stays null for an unhandled type, so nothing is added and later records
                    // for that id are dropped.
                    Utils.logger.warning("Can't create " + type);
                    break;
            }
            if (go != null)
                add(go);      
            break;
        case START_X:
            // Lines and circles keep their start point in their own fields; other objects are
            // moved by changing their component location while keeping y.
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.start.x = int_data;
            } else if (go.getType() == GUIObject.GUI_OBJECT_TYPE.CIRCLE) {
                GUI_Circle circle = (GUI_Circle)go;
                circle.start.x = int_data;
            } else {
                // Only x changes; the current y is kept, so START_X and START_Y may arrive in
                // either order.
                int y = go.getLocation().y;
                go.setLocation(int_data, y);
            }
            break;
        case START_Y:
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.start.y = int_data;
            } else if (go.getType() == GUIObject.GUI_OBJECT_TYPE.CIRCLE) {
                GUI_Circle circle = (GUI_Circle)go;
                circle.start.y = int_data;
            } else {
                int x = go.getLocation().x;
                go.setLocation(x, int_data);
            }
            break;
        case END_X  :
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.end.x = int_data;
            } else {
                // The end coordinate becomes a width measured from the current x: START_X 40 then
                // END_X 140 gives width 100. START_X must come first, as an END_X of 140 before it
                // would give a width of 140 from x 0.
                Rectangle r = go.getBounds();
                Dimension d = new Dimension(int_data - r.x, r.height);
                go.setSize(d);
            }
            break;
        case END_Y  :
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.end.y = int_data;
            } else {
                Rectangle r = go.getBounds();
                Dimension d = new Dimension(r.width, int_data - r.y);
                go.setSize(d);
            }            
            break;
        case WIDTH  :
            // Width and height are stored only for circles; other objects ignore these records.
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.CIRCLE) {
                GUI_Circle circle = (GUI_Circle)go;
                circle.width = int_data;
            }
            break;
        case HEIGHT :
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.CIRCLE) {
                GUI_Circle circle = (GUI_Circle)go;
                circle.height = int_data;
            }
            break;
        case BEGINARROW:
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.beginArrow = parseBoolean(int_data);
            }
            break;
        case ENDARROW :
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.endArrow = parseBoolean(int_data);
            }            
            break;
        // The AV_ records pass int_data unchanged to the object's setters.
        case AV_DATA_SHEET : go.setAVDataSheet(int_data);
            break;
        case AV_DATA_CELL : go.setAVDataCell(int_data);
            break;
        case AV_VISIBLE_SHEET : go.setAVVisibleSheet(int_data);
            break;
        case AV_VISIBLE_CELL : go.setAVVisibleCell(int_data);
            break;
        case AV_FORECOLOUR_SHEET : go.setAVForeColourSheet(int_data);
            break;
        case AV_FORECOLOUR_CELL : go.setAVForeColourCell(int_data);
            break;
        case AV_BACKCOLOUR_SHEET : go.setAVBackColourSheet(int_data);
            break;
        case AV_BACKCOLOUR_CELL : go.setAVBackColourCell(int_data);
            break;
        case AV_ENABLED_SHEET : go.setAVEnabledSheet(int_data);
            break;
        case AV_ENABLED_CELL : go.setAVEnabledCell(int_data);
            break;
        case TEXT   : go.setText(char_data);
            break;
        case MIN_VALUE : go.setMinValue(int_data);
            break;
        case MAX_VALUE : go.setMaxValue(int_data);
            break;
        // Each record adds one combo entry holding the text and its int value, so a combo's items
        // are added in record order.
        case COMBO_ITEM : go.addComboItem(char_data, int_data);
            break;
        case COLOUR   : 
            // The int is read as 0xRRGGBB with alpha ignored, so 0xFF0000 gives opaque red.
            Color c = new Color(int_data);
            go.setColour(c);
            break;
        case LINE_THICKNESS   : 
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.lineThickness = int_data;
            } else if (go.getType() == GUIObject.GUI_OBJECT_TYPE.CIRCLE) {
                GUI_Circle circle = (GUI_Circle)go;
                circle.lineThickness = int_data;
            }
            break;
        case LANES   : 
            if (go.getType() == GUIObject.GUI_OBJECT_TYPE.LINE) {
                GUI_Line line = (GUI_Line)go;
                line.lanes = int_data;
            }
            break;
        default : Utils.logger.fine("Unknown element " + attribute);
            break;
        }
    }
    
    // override our own paintComponent to paint static items
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Static objects are painted after the background, in the order their NAME records
        // arrived.
        for(GUIObject obj : staticObjectsList ) {
            obj.paint(g);
        }
    }

    /**
     * internal routine to convert an int to a boolean
     * @param i
     * @return
     */
    private boolean parseBoolean(int i) {
        // Any non-zero value, including negative ones such as -1, counts as true.
        if (i == 0)
            return false;
        else
            return true;
    }

    private void initComponents() {
        setBackground(new Color(153, 204, 255));
        setPreferredSize(new java.awt.Dimension(500, 400));
        // With no layout manager, the positions and sizes come only from the START, END and size
        // records.
        setLayout(null);
    }

    /**
     * find the GUI object using it's component ID.
     * @param id
     * @return
     */
    private GUIObject findObjectByID(int id) {
        for (java.awt.Component c : this.getComponents()) {
            // Every child component is cast to GUIObject; adding any other kind of component to
            // this panel would throw ClassCastException here.
            GUIObject go = (GUIObject)c;
            if (go.getComponentID() == id)
                return go;
        }
        // couldn't find so go to static list
        for(GUIObject obj : staticObjectsList ) {
            // Lines are found only here. Circles are also children, so they are already matched by
            // the first loop.
            if (obj.getComponentID() == id)
                return obj;
        }            
        // couldn't find
        return null;
    }
}
