package GUIObjects;

import BrideRio.AutoVar;
import BrideRio.IFUMessages;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;

/**
 * A button on the driver's screen. Pressing it sends 1 to the data variable
 * and sends 0 again one second later.
 */
public class GUI_Button extends GUIObject
{


    /**
     * Create a button
     * @param parent Our parent window to draw this comonent
     * @param id The component ID
     * @param name The name of the button, which will be the text
     */
    public GUI_Button(GUIDrawArea parent, int id, String name)
    {
        // The base constructor must run first because it sets up the BorderLayout the button is
        // added to.
        super(parent, id, name);

        // Initialise Swing button componnets
        button.setText(name);
        button.addActionListener(new ActionListener()
        {

            // Clicks on a button with no data autovar do nothing.
            public void actionPerformed(ActionEvent e)
            {
                // If we are a controylable item
                if (autovarData != null)
                {
                    // Push the button and turn it off after 1 second
                    buttonTimer = new Timer();
                    // Creating the task sends the press value 1 at once; the release value 0
                    // follows after 1000 ms.
                    buttonTimer.schedule(new buttonTimerTask(), 1000); // 1 second
                }
            }
        });

        // Add this jPanel to the group
        add(button, java.awt.BorderLayout.CENTER);

        Utils.logger.fine("Button created");
    }

    /**
     * An event has occured. Update the buttom's state accordingly
     * @param data The message received from the host
     */
    public void receivedEvent(byte[] data)
    {
        // A string autovar is only logged; its numeric value is still used below.
        AutoVar av = AutoVar.processVarUpdateMessage(data);

        // If the autovar has a string value it is an error
        if (av.isString)
        {
            // Default to a false state
            Utils.logger.warning("Warning: Button variable contains a string. Default = false");
        }

        // If we control the state of the button update it
        if (autovarData != null && autovarData.x == av.sheet && autovarData.y == av.cell)
        {
            // The stored value does not change the button's appearance, since updateState is the
            // empty base version.
            currentValue = av.value;
        }
        else if (autovarVisible != null && autovarVisible.x == av.sheet && autovarVisible.y == av.cell)
        {
            // Any positive value means visible; zero or negative hides the button.
            boolean flag = (av.value > 0 ? true : false);
            setVisible(flag);
        }
        else if (autovarEnabled != null && autovarEnabled.x == av.sheet && autovarEnabled.y == av.cell)
        {
            boolean flag = (av.value > 0 ? true : false);
            button.setEnabled(flag);
        }

        // Update the button
        updateState();
    }
    
    /**
     *
     * @return The object type
     */
    public GUI_OBJECT_TYPE getType()
    {
        return GUI_OBJECT_TYPE.BUTTON;
    }

    /**
     * Sends 1 when created and 0 when run, so one instance covers a full press and release.
     */
    class buttonTimerTask extends TimerTask
    {
        private Timer timer = buttonTimer;

        /**
         * Create a task to turn on the button and send the value to the host
         */
        public buttonTimerTask()
        {
            IFUMessages.sendGUIControl(autovarData.x, autovarData.y, 1);
        }

        /**
         * Release the button and send the value to the host
         */
        public void run()
        {
            IFUMessages.sendGUIControl(autovarData.x, autovarData.y, 0);
            // This press's Timer thread ends with its release.
            timer.cancel();
            buttonTimer = null;
        }
    }
    
    
    Timer buttonTimer;
    private JButton button = new JButton();

}
