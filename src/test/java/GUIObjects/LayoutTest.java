/*
 * Checks how a layout's objects behave once loaded: values sent by the fake STM reach the objects
 * bound to their sheet and cell, user controls write their variables back as GUI_UPDATE_VAR, and
 * lines and circles are painted where their records place them. loadControls builds one shared
 * five-object layout for a given sheet; nextControl reads each write back.
 */
package GUIObjects;

import static org.junit.Assert.*;

import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;
import gui.ConfigurationView;
import gui.FakeStm;
import gui.GUIDrawArea;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.Test;

/** A layout's objects: live display, controls and drawing. */
public class LayoutTest extends FakeStm {

    /** Objects 1 to 5 (detector, text, check box, combo box, slider) bound to cells 1 to 5 of the sheet. */
    private static ConfigurationView loadControls(int sheet) throws Exception {
        // Indexed by id - 1, so object 1 is the detector and object 5 the slider.
        GUI_OBJECT_TYPE[] types = { GUI_OBJECT_TYPE.DETECTOR, GUI_OBJECT_TYPE.TEXT, GUI_OBJECT_TYPE.CHECK,
                GUI_OBJECT_TYPE.COMBO, GUI_OBJECT_TYPE.SLIDER };
        byte[] all = new byte[0];
        // Each object is bound to the given sheet and to the cell equal to its id.
        for (int id = 1; id <= 5; id++) {
            all = gui.Utils.join(all, records(GUI_ATTRIBUTES.NAME, id, types[id - 1], "Object " + id,
                    GUI_ATTRIBUTES.AV_DATA_SHEET, id, sheet, "",
                    GUI_ATTRIBUTES.AV_DATA_CELL, id, id, ""));
        }
        // Extra records: the text gets the prefix "Queue ", visibility from cell 6 and foreground
        // colour from cell 7; the combo gets items with values 10 and 20; the slider a range of 10
        // to 100.
        all = gui.Utils.join(all, records(GUI_ATTRIBUTES.TEXT, 2, 0, "Queue ",
                GUI_ATTRIBUTES.AV_VISIBLE_SHEET, 2, sheet, "",
                GUI_ATTRIBUTES.AV_VISIBLE_CELL, 2, 6, "",
                GUI_ATTRIBUTES.AV_FORECOLOUR_SHEET, 2, sheet, "",
                GUI_ATTRIBUTES.AV_FORECOLOUR_CELL, 2, 7, "",
                GUI_ATTRIBUTES.COMBO_ITEM, 4, 10, "10 °C",
                GUI_ATTRIBUTES.COMBO_ITEM, 4, 20, "20 °C",
                GUI_ATTRIBUTES.MIN_VALUE, 5, 10, "",
                GUI_ATTRIBUTES.MAX_VALUE, 5, 100, ""));
        return load("Controls " + sheet, 5, all);
    }

    @Test
    public void variableUpdatesReachTheBoundObjects() throws Exception {
        GUIDrawArea da = loadControls(2).getDrawArea();
        // Component 1 is the text object and component 0 the detector, as the assertions below
        // rely on.
        GUI_Text text = (GUI_Text) da.getComponent(1);
        JTextArea textBox = find(text, JTextArea.class, t -> true);
        update(2, 1, 1);
        update(2, 2, 42);
        update(2, 3, 1);
        update(2, 4, 20);
        update(2, 5, 40);
        // The slider gets the last of the five updates, so the test waits on it before checking
        // the others.
        waitFor("the slider", () -> find(da, JSlider.class, s -> true).getValue() == 40);
        assertEquals(Color.CYAN, da.getComponent(0).getBackground());
        assertEquals("Queue 42", textBox.getText());
        assertTrue(find(da, JCheckBox.class, c -> true).isSelected());
        // The value 20 selects the item whose value is 20.
        assertEquals("20 °C", find(da, JComboBox.class, c -> true).getSelectedItem());
        // What the objects show is not written back: the first write is the user's.
        edt(find(da, JCheckBox.class, c -> true)::doClick);
        // Clicking the check box that update 1 selected writes 0 to sheet 2, cell 3.
        assertArrayEquals(new int[] { 2, 3, 0 }, nextControl());

        update(2, 2, "full");
        // 0 in cell 6 hides the text.
        update(2, 6, 0);
        update(2, 7, 0x01FF0000);
        waitFor("the flashing", () -> text.foregroundFlasher != null);
        assertEquals("Queue full", textBox.getText());
        assertFalse(text.isVisible());
        // 0x0000FF stops the flashing and sets blue.
        update(2, 7, 0x0000FF);
        waitFor("the flashing to stop", () -> text.foregroundFlasher == null);
        assertEquals(Color.BLUE, textBox.getForeground());
    }

    /**
     * Reads a write-back body as short sheet, short cell and int value; expect skips any other
     * message type, such as pings.
     */
    private static int[] nextControl() throws InterruptedException {
        ByteBuffer b = expect(IFU_MESSAGE.GUI_UPDATE_VAR);
        return new int[] { b.getShort(), b.getShort(), b.getInt() };
    }

    @Test
    public void controlsWriteTheirVariables() throws Exception {
        ConfigurationView cv = loadControls(3);
        byte[] button = records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.BUTTON, "Call",
                GUI_ATTRIBUTES.AV_DATA_SHEET, 1, 3, "", GUI_ATTRIBUTES.AV_DATA_CELL, 1, 9, "");
        // The button goes into a view of its own, bound to sheet 3, cell 9.
        JButton call = find(load("Button", 1, button), JButton.class, b -> "Call".equals(b.getText()));

        long pressed = System.currentTimeMillis();
        edt(call::doClick);
        assertArrayEquals(new int[] { 3, 9, 1 }, nextControl());
        assertArrayEquals(new int[] { 3, 9, 0 }, nextControl());
        // A press writes 1, then 0 no sooner than a second after the press.
        assertTrue(System.currentTimeMillis() - pressed >= 1000);

        edt(find(cv, JCheckBox.class, c -> true)::doClick);
        assertArrayEquals(new int[] { 3, 3, 1 }, nextControl());
        // Index 1 is the item with value 20, so 20 is written.
        edt(() -> find(cv, JComboBox.class, c -> true).setSelectedIndex(1));
        assertArrayEquals(new int[] { 3, 4, 20 }, nextControl());
        JSlider slider = find(cv, JSlider.class, s -> true);
        edt(() -> slider.setValue(20));
        assertArrayEquals(new int[] { 3, 5, 20 }, nextControl());
        edt(() -> {
            slider.setValueIsAdjusting(true);
            slider.setValue(30);
            slider.setValue(60);
            slider.setValueIsAdjusting(false);
        });
        // The next write is 60, so the 30 set while the slider was adjusting is never sent.
        assertArrayEquals(new int[] { 3, 5, 60 }, nextControl());
    }

    @Test
    public void linesAndCirclesArePaintedWhereTheRecordsPutThem() throws Exception {
        // Built directly from records, with no server involved.
        ConfigurationView cv = new ConfigurationView();
        cv.receivedEvent(records(
                GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.LINE, "Road",
                GUI_ATTRIBUTES.START_X, 1, 20, "", GUI_ATTRIBUTES.START_Y, 1, 50, "",
                GUI_ATTRIBUTES.END_X, 1, 150, "", GUI_ATTRIBUTES.END_Y, 1, 50, "",
                GUI_ATTRIBUTES.LINE_THICKNESS, 1, 16, "", GUI_ATTRIBUTES.COLOUR, 1, 0xFF0000, "",
                GUI_ATTRIBUTES.LANES, 1, 2, "", GUI_ATTRIBUTES.ENDARROW, 1, 1, "",
                GUI_ATTRIBUTES.NAME, 2, GUI_OBJECT_TYPE.CIRCLE, "Roundabout",
                GUI_ATTRIBUTES.START_X, 2, 200, "", GUI_ATTRIBUTES.START_Y, 2, 20, "",
                GUI_ATTRIBUTES.WIDTH, 2, 60, "", GUI_ATTRIBUTES.HEIGHT, 2, 60, "",
                GUI_ATTRIBUTES.LINE_THICKNESS, 2, 4, "", GUI_ATTRIBUTES.COLOUR, 2, 0x00FF00, ""));
        GUIDrawArea da = cv.getDrawArea();
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        // The area is sized and printed into a 300 by 100 image so single pixels can be checked.
        da.setSize(300, 100);
        da.print(img.getGraphics());

        // The mask drops the alpha byte that getRGB returns.
        int red = 0xFF0000, yellow = 0xFFFF00, green = 0x00FF00, background = da.getBackground().getRGB() & 0xFFFFFF;
        // The road's centre is y 50 and its thickness 16, so y 42 to 58 is covered; y 47 is red
        // and y 60 is background.
        assertEquals(red, img.getRGB(60, 47) & 0xFFFFFF);
        assertEquals(yellow, img.getRGB(60, 56) & 0xFFFFFF);
        assertEquals(background, img.getRGB(60, 60) & 0xFFFFFF);
        assertEquals(red, img.getRGB(165, 50) & 0xFFFFFF);      // the end arrow, past the end
        assertEquals(background, img.getRGB(10, 50) & 0xFFFFFF); // no arrow at the start
        // The circle spans x 200 to 260 and y 20 to 80, so 200,50 is on its left edge and 230,50
        // at its unpainted centre.
        assertEquals(green, img.getRGB(200, 50) & 0xFFFFFF);
        assertEquals(background, img.getRGB(230, 50) & 0xFFFFFF);
    }
}
