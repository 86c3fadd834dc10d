package GUIObjects;

import BrideRio.AutoVar;
import BrideRio.IFUMessages;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class GUI_CheckBox extends GUIObject
{

    /**
     * Create the checkbox
     * @param parent The window to draw it in
     * @param id The comnent ID
     * @param name Name and Text of the control
     */
    public GUI_CheckBox(GUIDrawArea parent, int id, String name)
    {
        // The parent constructor sets the BorderLayout that the check box is centred in.
        super(parent, id, name);

        Utils.logger.fine("CheckBox created");

        // Set up the checkbox
        checkBox.setBackground(Color.decode("0x99CCFF"));
        checkBox.setForeground(Color.BLACK);
        checkBox.setText(name);

        // Add a listener to update the device when pressed
        checkBox.addActionListener(new ActionListener()
        {

            // This fires only on user clicks; changes made by setSelected in updateState do not
            // send anything back to the host.
            public void actionPerformed(ActionEvent e)
            {
                // If the object has a set autovar, update it when pressed
                if (autovarData != null)
                {
                    // 1 is true, 0 false
                    int value = (checkBox.isSelected() ? 1 : 0);

                    // Transmit the current state
                    IFUMessages.sendGUIControl(autovarData.x, autovarData.y, value);
                }
            }
        });


        // Set the check box to be in the center on this panel
        add(checkBox, java.awt.BorderLayout.CENTER);
    }

    /**
     * An event has occured from the host. Update the check box
     * @param data The event raw data
     */
    public void receivedEvent(byte[] data)
    {

        // A string autovar is only logged; its numeric value is still used.
        AutoVar av = AutoVar.processVarUpdateMessage(data);

        // If the autovar has a string value it is an error
        if (av.isString)
        {
            // Default to a false state
            Utils.logger.warning("Warning: Check box variable contains a string. Default = false");
        }

        // If we control the state of the check box update it
        if (autovarData != null && autovarData.x == av.sheet && autovarData.y == av.cell)
        {
            // Only the data cell changes the tick; visible and enabled cells change the panel and
            // control state.
            currentValue = av.value;
        }
        else if (autovarVisible != null && autovarVisible.x == av.sheet && autovarVisible.y == av.cell)
        {
            // Any positive value means visible; zero or negative hides the control.
            boolean flag = (av.value > 0 ? true : false);
            setVisible(flag);
        }
        else if (autovarEnabled != null && autovarEnabled.x == av.sheet && autovarEnabled.y == av.cell)
        {
            boolean flag = (av.value > 0 ? true : false);
            checkBox.setEnabled(flag);
        }

        // Update the display
        updateState();
    }

    /**
     * 
     * @return The object type
     */
    public GUI_OBJECT_TYPE getType()
    {
        // This type identifies the object as a check box.
        return GUI_OBJECT_TYPE.CHECK;
    }

    /**
     * Update the check box contents
     */
    protected void updateState()
    {
        // Set according to supplied value
        checkBox.setSelected( currentValue == 0 ? false : true);

        // Force repaint
        checkBox.repaint();
    }

    private static final String PREF_KEY_GUI_CHECKBOX_BACKCOLOUR = "GUI_CHECKBOX_BACKCOLOUR";
    private JCheckBox checkBox = new JCheckBox();
}
