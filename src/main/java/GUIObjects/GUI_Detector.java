package GUIObjects;

import BrideRio.AutoVar;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.Color;

/**
 * An indicator (box) on the driver's screen. It's color reflects the state of
 * a detector as sent from the host
 */
public class GUI_Detector extends GUIObject
{

    /**
     * Create the detector indicator
     * @param parent The window to draw it in
     * @param id The component id for the detector
     * @param name The name of the detector
     */
    public GUI_Detector(GUIDrawArea parent, int id, String name)
    {
        super(parent, id, name);

        Utils.logger.fine("Detector created");
        // Blue is the off state; updateState uses the same colour for a value of zero.
        setBackground(Color.BLUE);
    }

    /**
     * An event has occured. Update the colour of the panel.
     * Parameter passed to the call back function will contain the current value of
     * the detector
     * @param data Host message giving auto var data
     */
    @Override
    public void receivedEvent(byte[] data)
    {
        // The detector reacts to any update it receives, whatever sheet and cell it came from.
        AutoVar av = AutoVar.processVarUpdateMessage(data);

        // If the autovar is a string it is an error
        if (av.isString)
        {
            // Default to a false state
            Utils.logger.warning("Warning: Detector variable contains a string. Default = false");
        }

        // Set the state accoridngly
        currentValue = av.value;
        // A string autovar is only logged; its numeric value still sets the colour.
        updateState();
    }

     /**
     * Set the indicator colour
     */
    @Override
    protected void updateState()
    {
        // Zero shows blue and any other value, including negative ones, shows cyan.
        if (currentValue == 0) setBackground(Color.BLUE);
        else setBackground(Color.CYAN);


        // Force repaint
        repaint();
    }

    /**
     * @return The object type
     */
    @Override
    public GUIObject.GUI_OBJECT_TYPE getType()
    {
        return GUIObject.GUI_OBJECT_TYPE.DETECTOR;
    }
}
