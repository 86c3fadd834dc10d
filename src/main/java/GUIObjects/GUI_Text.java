/*
 * Displays a read-only, word-wrapped text area whose content is the stored text followed by the
 * value of a bound remote variable. Each byte message is decoded into an AutoVar and matched by
 * sheet and cell against the data, visibility, foreground and background bindings. Colour bindings
 * can also start a java.util.Timer that toggles a colour once a second through one of the inner
 * flash tasks, and a later non-flashing value cancels it.
 */
package GUIObjects;

import BrideRio.AutoVar;

import gui.GUIDrawArea;
import gui.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextArea;

/**
 * Text displaying object
 */
public class GUI_Text extends GUIObject {

    public GUI_Text(GUIDrawArea parent, int id, String name) {
        super(parent, id, name);
        Utils.logger.fine("Text box created");
        // The parent's background is kept as the off colour for background flashing.
        parentBgColor = parent.getBackground();
        TextBox.setBackground( Color.decode("0x99CCFF"));
        TextBox.setForeground(Color.BLACK);
        TextBox.setEditable(false);
        TextBox.setWrapStyleWord(true);
        TextBox.setLineWrap(true);
        add(TextBox,BorderLayout.CENTER);
    }

    public void receivedEvent(byte[] buffer) {
        AutoVar av = AutoVar.processVarUpdateMessage(buffer);            
        // received variable value change
        if (autovarData != null && autovarData.x == av.sheet && autovarData.y == av.cell) {
            if (av.isString) {
                TextBox.setText(text + av.string);
            } else {
                TextBox.setText(text + av.value);
            }
        } else {
            // received variable value change
            if (av.isString) {
                Utils.logger.warning("Warning: Text box variable contains a string but it not for the message. Using 0.");
            }
            if (autovarVisible != null && autovarVisible.x == av.sheet && autovarVisible.y == av.cell) {
                boolean visible = av.value > 0;
                setVisible(visible);
            } else if (autovarForeColour != null && autovarForeColour.x == av.sheet && autovarForeColour.y == av.cell) {
                // The low 24 bits are the RGB colour: 0x01FF0000 gives red and, being above
                // 0xFFFFFF, also starts flashing, while 0x00FF0000 is steady red and stops any
                // running flasher. Negative values are masked too but never flash.
                TextBox.setForeground(new Color(av.value & 0x00ffffff));
                // a positive value above 24 bits flashes the colour
                if (av.value > 0x00ffffff) {
                    // A running flasher is kept as is, so it goes on using the colours it captured
                    // when it was created.
                    if (foregroundFlasher == null) {
                        foregroundFlasher = new Timer();
                        foregroundFlasher.schedule(new foregroundFlashTask(),0, 1000);
                    } 
                } else if (foregroundFlasher != null) {
                    foregroundFlasher.cancel();
                    foregroundFlasher = null;
                }
            } else if (autovarBackColour != null && autovarBackColour.x == av.sheet && autovarBackColour.y == av.cell) {
                TextBox.setBackground(new Color(av.value & 0x00ffffff));
                // a positive value above 24 bits flashes the colour
                if (av.value > 0x00ffffff) {
                    if (backgroundFlasher == null) {
                        backgroundFlasher = new Timer();
                        backgroundFlasher.schedule(new backgroundFlashTask(),0, 1000);
                    } 
                } else if (backgroundFlasher != null) {
                    backgroundFlasher.cancel();
                    backgroundFlasher = null;
                }
            } else {
                Utils.logger.warning("TextBox unexpected message");
            }
        }
    }

    public GUIObject.GUI_OBJECT_TYPE getType() {
        return GUI_OBJECT_TYPE.TEXT;
    }

    public void setText(String text) {
        super.setText(text);
        TextBox.setText(text);
    }

    Timer backgroundFlasher = null;
    Timer foregroundFlasher = null;

    /**
     * The counter starts at 0 and the timer's first run has no delay, so the chosen colour shows
     * first, then the parent's background, alternating each second.
     */
    class backgroundFlashTask extends TimerTask {
        private Color bgColor;
        private int counter;
        public backgroundFlashTask() {
            bgColor = TextBox.getBackground();
            counter = 0;
        }

        public void run() {
            if (counter++ % 2 != 0) {
                TextBox.setBackground(parentBgColor);
            } else {
                TextBox.setBackground(bgColor);
            }
        }
    }

    /**
     * The off phase paints the text in the background colour, so the text seems to vanish every
     * other second.
     */
    class foregroundFlashTask extends TimerTask {
        private Color bgColor;
        private Color fgColor;
        private int counter;
        public foregroundFlashTask() {
            bgColor = TextBox.getBackground();
            fgColor = TextBox.getForeground();
            counter = 0;
        }

        public void run() {
            if (counter++ % 2 != 0) {
                TextBox.setForeground(bgColor);
            } else {
                TextBox.setForeground(fgColor);
            }
        }
    }

    Color parentBgColor;
    private JTextArea TextBox = new JTextArea();
}
