package GUIObjects;

import BrideRio.Callback;
import BrideRio.IFUConnect;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Base class for run time screen objects. It holds the autovar cells an object is bound to and
 * registers itself for their updates as a Callback.
 */
public class GUIObject extends JPanel implements Callback
{

    /**
     * Event received from the interface. Overridden in each object
     * @param data The received message
     */
    public void receivedEvent(byte[] data)
    {

    }

    /**
     * Register run time events.
     * If we have a set of variables to control the object then register these.
     */
    public void registerRuntimeEvents()
    {
        // Each bound autovar is registered separately; an autovar that was never set is skipped,
        // so an unbound object registers nothing.
        Utils.logger.fine("GUI Object registering events");

        // Register for events from each variables type if it is set
        if (autovarData != null)
        {
            // Register for update events on this variable
            IFUConnect.registerRuntimeEvent(autovarData.x, autovarData.y, this);
        }
        
        if (autovarVisible != null)
        {
            // Register for update events on this variable
            IFUConnect.registerRuntimeEvent(autovarVisible.x, autovarVisible.y, this);

        }
        if (autovarEnabled != null)
        {
            // Register for update events on this variable
            IFUConnect.registerRuntimeEvent(autovarEnabled.x, autovarEnabled.y, this);
        }

        if (autovarForeColour != null)
        {
            // Register for update events on this variable
            IFUConnect.registerRuntimeEvent(autovarForeColour.x, autovarForeColour.y, this);
        }

        if (autovarBackColour != null)
        {
            // Register for update events on this variable
            IFUConnect.registerRuntimeEvent(autovarBackColour.x, autovarBackColour.y, this);
        }
    }

     /**
     * Unregister events.
     */
    public void unregisterRuntimeEvents()
    {
        // This mirrors registerRuntimeEvents and must unregister the same set of autovars so no
        // callbacks stay behind for this object.
        Utils.logger.fine("GUI object unregistering events");

        // Unregister events from each variables type if it is set
        if (autovarData != null)
        {
            // Unregister update events on this variable
            IFUConnect.unregisterRuntimeEvent(autovarData.x, autovarData.y, this);
        }
        if (autovarVisible != null)
        {
            // Unregister update events on this variable
            IFUConnect.unregisterRuntimeEvent(autovarVisible.x, autovarVisible.y, this);
        }
        if (autovarEnabled != null)
        {
            // Unregister update events on this variable
            IFUConnect.unregisterRuntimeEvent(autovarEnabled.x, autovarEnabled.y, this);
        }

        if (autovarForeColour != null)
        {
            // Unregister update events on this variable
            IFUConnect.unregisterRuntimeEvent(autovarForeColour.x, autovarForeColour.y, this);
        }
        
        if (autovarBackColour != null)
        {
            // Unregister update events on this variable
            IFUConnect.unregisterRuntimeEvent(autovarBackColour.x, autovarBackColour.y, this);
        }
    }

    /**
     * Update the GUi state after an event.
     */
    protected void updateState()
    {
    }

    /**
     * Received an error from the interface
     * @param data
     */
    public void receivedError(byte[] data)
    {
        // Errors are only logged here; subclasses do not override this.
        Utils.logger.warning(objectName + " received error");
    }


    // Constant list of object type to identify the objetc
    public enum GUI_OBJECT_TYPE
    {
        // 0
        UNSET,
        /**
         * The numbered comments mark ordinal positions, so new types must go before TOTAL_TYPES
         * and existing entries must keep their order.
         */
        GROUP,
        LINE,
        UNDEFINED,
        DETECTOR,
        // 5
        SIGNAL,
        TEXT,
        CHECK,
        COMBO,
        SLIDER,
        // 10
        BUTTON,
        CIRCLE,
        TOTAL_TYPES
    }

    /**
     * List of attributes an object can have.
     */
    public enum GUI_ATTRIBUTES
    {
        /**
         * The numbered comments mark ordinal positions; reordering entries changes the ordinal of
         * every later attribute.
         */
        COMPLETE,
        NAME,
        START_X,
        START_Y,
        END_X,
        // 5
        END_Y,
        AV_DATA_SHEET,
        AV_DATA_CELL,
        AV_VISIBLE_SHEET,
        AV_VISIBLE_CELL,
        // 10
        AV_FORECOLOUR_SHEET,
        AV_FORECOLOUR_CELL,
        AV_BACKCOLOUR_SHEET,
        AV_BACKCOLOUR_CELL,
        AV_ENABLED_SHEET,
        // 15
        AV_ENABLED_CELL,
        TEXT,
        MIN_VALUE,
        MAX_VALUE,
        COMBO_ITEM,
        // 20
        LINE_THICKNESS,
        LANES,
        COLOUR,
        WIDTH,
        HEIGHT,
        // 25
        BEGINARROW,
        ENDARROW
    };

    public GUIObject(GUIDrawArea parent, int id, String name)
    {
        // Set up the attributes from our new object
        parentWindow = parent;
        component_id = id;
        objectName = name;

        // Initialise swing components
        initComponents();
    }
    
    /**
     * Return the object tyope
     * @return The object type
     */
    public GUI_OBJECT_TYPE getType()
    {
        // Subclasses override this to report their own type; the base object reports UNSET.
        return GUI_OBJECT_TYPE.UNSET;
    }

    /**
     * Return the object's component ID
     * @return IT's ID number
     */
    public int getComponentID()
    {
        return component_id;
    }

    /**
     * Return the object's name
     * @return it's name
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * Return the parent window
     * @return The parent window
     */
    public GUIDrawArea getParentWindow()
    {
        return parentWindow;
    }

     /**
     * Set the minimum slider value
     * @param minValue THe lowest value
     */
    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }

    /**
     * Set the max slider value
     * @param maxValue THe Maximum vlue
     */
    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    /**
     * Set the autovar data display sheet
     * @param sheetIndex The data autovar sheet
     */
    public void setAVDataSheet(int sheetIndex)
    {
        if (autovarData == null)
        {
            // A sheet set before its cell leaves the cell at -1 until setAVDataCell is called.
            autovarData = new Point(sheetIndex, -1);
        }
        else
        {
            autovarData.x = sheetIndex;
        }
    }

    /**
     * Set the data autovar cell index
     * @param cellIndex The index
     */
    public void setAVDataCell(int cellIndex)
    {
        if (autovarData == null)
        {
            // A cell set before its sheet leaves the sheet at -1; the object is still registered
            // with that -1 sheet if the sheet is never set.
            autovarData = new Point(-1,cellIndex);
        }
        else
        {
            autovarData.y = cellIndex;
        }
    }

    /**
     * Set the visible sheet
     * @param sheetIndex The autovar sheet
     */
    public void setAVVisibleSheet(int sheetIndex)
    {
        if (autovarVisible == null)
        {
            // Same rule as the data autovar: the unset half stays -1.
            autovarVisible = new Point(sheetIndex, -1);
        }
        else
        {
            autovarVisible.x = sheetIndex;
        }
    }

    /**
     * Set the Visible cell value
     * @param cellIndex The autovar cell index
     */
    public void setAVVisibleCell(int cellIndex)
    {
        if (autovarVisible == null)
        {
            autovarVisible = new Point(-1,cellIndex);
        }
        else
        {
            autovarVisible.y = cellIndex;
        }
    }


    /**
     * Set the autovar forecolour sheet
     * @param sheetIndex The data autovar sheet
     */
    public void setAVForeColourSheet(int sheetIndex)
    {
        if (autovarForeColour == null)
        {
            // Same rule as the data autovar: the unset half stays -1.
            autovarForeColour = new Point(sheetIndex, -1);
        }
        else
        {
            autovarForeColour.x = sheetIndex;
        }
    }

    /**
     * Set the forecolour autovar cell index
     * @param cellIndex The index
     */
    public void setAVForeColourCell(int cellIndex)
    {
        if (autovarForeColour == null)
        {
            autovarForeColour = new Point(-1,cellIndex);
        }
        else
        {
            autovarForeColour.y = cellIndex;
        }
    }
    

     /**
     * Set the autovar backcolour sheet
     * @param sheetIndex The data autovar sheet
     */
    public void setAVBackColourSheet(int sheetIndex)
    {
        if (autovarBackColour == null)
        {
            // Same rule as the data autovar: the unset half stays -1.
            autovarBackColour = new Point(sheetIndex, -1);
        }
        else
        {
            autovarBackColour.x = sheetIndex;
        }
    }

    /**
     * Set the Back autovar cell index
     * @param cellIndex The index
     */
    public void setAVBackColourCell(int cellIndex)
    {
        if (autovarBackColour == null)
        {
            autovarBackColour = new Point(-1,cellIndex);
        }
        else
        {
            autovarBackColour.y = cellIndex;
        }
    }

    /**
     * Set the enabled autovar sheet
     * @param sheetIndex The data autovar sheet
     */
    public void setAVEnabledSheet(int sheetIndex)
    {
        if (autovarEnabled == null)
        {
            // Same rule as the data autovar: the unset half stays -1.
            autovarEnabled = new Point(sheetIndex, -1);
        }
        else
        {
            autovarEnabled.x = sheetIndex;
        }
    }

    /**
     * Set the Enabled autovar cell index
     * @param cellIndex The index
     */
    public void setAVEnabledCell(int cellIndex)
    {
        if (autovarEnabled == null)
        {
            autovarEnabled = new Point(-1,cellIndex);
        }
        else
        {
            autovarEnabled.y = cellIndex;
        }
    }

    /**
     * Set the object's text
     * @param text The text
     */
    public void setText(String text)
    {
        this.text = text;
    }


    /**
     * Add a combo box option
     * @param option The text to add
     * @param value The combo item value
     */
    public void addComboItem(String option, int value)
    {
        // Only combo boxes take items; any other object logs the call and ignores it.
        Utils.logger.warning("addComboItem( " + option + ", " + value + " ) sent to component " + objectName);
    }

    /**
     * Set the line colour
     * @param c The colour
     */
    public void setColour(Color c)
    {
        colour = c;
    }

     /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        setLayout(new java.awt.BorderLayout());
        // The base panel is red, which shows any area a subclass does not cover.
        setBackground(new java.awt.Color(255, 0, 0));
    }//GEN-END:initComponents

    // Instance variables
    protected GUIDrawArea parentWindow = null;          // The parent window where the object will be drawn on
    protected String objectName = null;                 // The given name of the object at build time
    protected String text = null;                       // The text associted with the control ( check box, signal' )
    protected Color colour = null;                      // Line colour
    protected int component_id = 0;                     // The component ID used to communicate with the host
    protected int minValue = 0;                         // Minimum slider value
    protected int maxValue = 0;                         // Maximum slider value
    protected int currentValue = 0;                     // The current value of the data
    /**
     * A null autovar means the object is not bound to that property and neither registers for it
     * nor reacts to it.
     */
    protected Point autovarData;                        // x = autovarsheet, y = autovar cell. The cell holding the control data to the device
    protected Point autovarVisible;                     // x = autovarsheet, y = autovar cell. The cell holding the control visibility info
    protected Point autovarEnabled;                     // x = autovarsheet, y = autovar cell.
    protected Point autovarForeColour;                  // x = autovarsheet, y = autovar cell.
    protected Point autovarBackColour;                  // x = autovarsheet, y = autovar cell.
    protected LinkedList<String>  comboList = new LinkedList<String>();    // List of combo controls
}
