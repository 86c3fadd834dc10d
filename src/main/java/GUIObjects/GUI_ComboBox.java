package GUIObjects;

import BrideRio.AutoVar;
import BrideRio.IFUMessages;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JComboBox;

/**
 * A combo box control
 * Allows the user to select an item from a list, and sets the host control value
 * based on the selection.
 */
public class GUI_ComboBox extends GUIObject
{

    /**
     * Create the combo box
     * @param parent The window to draw on
     * @param id The component id
     * @param name The combo name
     */
    public GUI_ComboBox(GUIDrawArea parent, int id, String name)
    {

        // The parent constructor must run before the combo box is added to this panel.
        super(parent, id, name);

        // Add a listener to update the host state when an item is select from control
        comboBox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // This fires when we add items or show the host's value. Ignore it
                if (addingItem)
                {
                    // The flag is cleared on the first event, so only one event per addComboItem
                    // or updateState call is ignored.
                    addingItem = false;
                    return;
                }

                // If the object has a set autovar, update it when pressed
                if (autovarData != null)
                {
                    int index = comboBox.getSelectedIndex();
                    int value = 0;

                    // Get the value of the selected item
                    if (index >= 0 && valueList.size() > 0)
                    {
                        // The value list index matches the combo index only while items are added
                        // solely through addComboItem.
                        value = valueList.get(index);
                    }

                    // Transmit the new value to the host
                    IFUMessages.sendGUIControl(autovarData.x, autovarData.y, value);
                }
            }
        });

        // Add the combo box
        add(comboBox);
    }

     /**
     * An event has occured from the host. Update the combo box
     * @param data The event raw data
     */
    @Override
    public void receivedEvent(byte[] data)
    {

        AutoVar av = AutoVar.processVarUpdateMessage(data);

        // If the autovar has a string value it is an error
        if (av.isString)
        {
            // Default to a false state
            Utils.logger.warning("Warning: Combo box variable contains a string. Default = 0");
        }

        // Every update is logged at fine level with its sheet, cell and value.
        Utils.logger.fine("ComboBox " + objectName + " received " +  av.sheet + ", " + av.cell + " = " + av.value);
        // If we control the state of the combo box update it
        if (autovarData != null && autovarData.x == av.sheet && autovarData.y == av.cell)
        {
            currentValue = av.value;
        }
        else if (autovarVisible != null && autovarVisible.x == av.sheet && autovarVisible.y == av.cell)
        {
            boolean flag = (av.value > 0 ? true : false);
            // Any positive value means visible; zero or negative hides the control.
            setVisible(flag);
        }
        else if (autovarEnabled != null && autovarEnabled.x == av.sheet && autovarEnabled.y == av.cell)
        {
            boolean flag = (av.value > 0 ? true : false);
            comboBox.setEnabled(flag);
        }
        
        // Update the combo box
        updateState();
    }

    /**
     * Update the comboBox to display the correct selection
     */
    @Override
    protected void updateState()
    {
        // Update the item index; the action event this fires is not sent back to the host
        addingItem = true;
        comboBox.setSelectedIndex(valueList.indexOf(currentValue));
        addingItem = false;
        // A host value that is not in the value list gives index -1, which clears the selection.
        comboBox.repaint();
    }

     /**
     *
     * @return The object type
     */
    @Override
    public GUIObject.GUI_OBJECT_TYPE getType()
    {
        return GUIObject.GUI_OBJECT_TYPE.COMBO;
    }

    /**
     * Add an item to the combo box
     * @param option THe string to display in the combo
     * @param value The item's int value
     */
    @Override
    public void addComboItem(String option, int value)
    {
        // Adding the first item to an empty combo selects it and fires an action event, which the
        // listener skips while this flag is set.
        addingItem = true;
        
        comboBox.addItem(option);
        // Values are stored in the same order as the items, so a selection index maps straight to
        // its value.
        valueList.add(Integer.valueOf(value));

        // Only the first item added fires an event, so clear the flag here
        addingItem = false;
    }


    private JComboBox comboBox = new JComboBox();
    private LinkedList<Integer> valueList = new LinkedList<Integer>();
    private boolean addingItem = false;

}
