/*
 * Wraps a GUIWindow in a scrollable internal frame and fills its draw area from a byte reply
 * received through the Callback interface. receivedEvent walks the buffer record by record and
 * passes each decoded attribute to GUIDrawArea.dataForComponent; a null reply or a failure reports
 * an error and closes the frame. The start, stop and close methods switch the wrapped window's run
 * mode.
 */
package gui;

import GUIObjects.GUIObject;

import BrideRio.Callback;

import java.beans.PropertyVetoException;

import org.jscroll.widgets.JScrollInternalFrame;

/**
 * This holds the actual GUI structure inside an InternalFrame.
 * Also holds the callback mechanism for loading the structure.
 */
public class ConfigurationView extends JScrollInternalFrame implements Callback {

    private GUIWindow guiConfig = null;

    public ConfigurationView() {
        // The GUIWindow must exist before initComponents, which adds it to the frame.
        guiConfig = new GUIWindow(this);
        initComponents();
    }

    
    /**
     * On callback, decode the configuration structure which is returned.
     * @param data
     */
    public void receivedEvent(byte[] data) {
        // A null buffer is handled like a communication failure, so the frame is closed instead of
        // staying blank.
        if (data == null) {
            receivedError(null);
            return;
        }
        Utils.dump(data, "ConfigurationView load data elements");
        GUIDrawArea da = guiConfig.getDrawArea();
        int index = 0;
        // Records are applied in buffer order, so a component's NAME record must come before its
        // other attributes or dataForComponent drops them.
        while (index < data.length) {
            // print a status line
            Utils.logger.fine( "Index " + index + " length " + data.length);
            // first byte will be an attribute enumeration
            int valueIndex = data[index];
            // The first byte indexes GUI_ATTRIBUTES; bytes are signed, so a value above 127, or
            // one past the enum's length, throws ArrayIndexOutOfBoundsException and stops
            // decoding.
            GUIObject.GUI_ATTRIBUTES attribute = GUIObject.GUI_ATTRIBUTES.values()[valueIndex];
            index++;
            // next two bytes are the component_id
            int component_id = Utils.processByte2(data, index);
            index += 2;
            // next four bytes are the integer data     
            int int_data = Utils.processByte4(data, index);
            // A record is 7 fixed bytes followed by its string and two more bytes; with the string
            // "abc" a record starting at index 0 ends with index at 12, where the next record
            // begins.
            index += 4;
            // now the end of the buffer will be a string terminated by char == 0
            String char_data = Utils.processByteToString(data, index);
            // to get to the next block of data increment the index by
            // the length of the string plus two
            index += (char_data.length() + 2);

            // debug
            Utils.logger.fine( "Decoded data : id = " + component_id +
                               ". attrib = " + attribute +
                               ". int = " + int_data +
                               ". char = '" + char_data + "'");

            // now do something with them
            da.dataForComponent(component_id, attribute, int_data, char_data);
        }        
    }

    /**
     * Deal with any errors in comms - need to close the window so as not
     * to leave a dangling blank one.
     */
    public void receivedError(byte[] data) {
        // The frame title is used to name the configuration that failed.
        Utils.reportError("Warning: Errors while loading " + getTitle());
        // close the window
        closeWindow();
    }

    /** convenience method to fetch the drawing area for callback */
    public GUIDrawArea getDrawArea() {
        return guiConfig.getDrawArea();
    }

    /**
     * Forcibly close the internal frame and dispose of it.
     */
    public void closeWindow() {
        // Run mode is turned off before disposal, so the wrapped window leaves run mode before the
        // frame goes away.
        guiConfig.setRunMode(false);
        dispose();
    }

    /**
     * Reset the gui window to initialise mode.
     */
    public void stopWindow() {
        guiConfig.setRunMode(false);
    }

    /**
     * Reset the gui window to run mode.
     */
    public void startWindow() {
        guiConfig.setRunMode(true);
    }

    private void initComponents() {
        setClosable(false);
        setMaximizable(false);
        setResizable(false);
        setIconifiable(true);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        try {
            // Selection can be vetoed; the exception is only logged and the frame is still shown.
            setSelected(true);
        } catch (PropertyVetoException e1) {

            Main.logException(e1);
        }

        // Added before pack so the frame is sized to the GUIWindow's preferred size.
        add(guiConfig);
        setVisible(true);
        pack();
    }
}
