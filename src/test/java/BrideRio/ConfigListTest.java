/*
 * Tests the Download layout list against the fake STM. Each test opens the list at user level 2
 * through openList, plays the server's replies with send, and waits on the status bar, where
 * messages show with a leading space.
 */
package BrideRio;

import static org.junit.Assert.*;

import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;
import gui.ConfigurationView;
import gui.FakeStm;
import gui.Main;
import gui.MainWindow;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Connection > Download: the layout list and loading a layout. */
public class ConfigListTest extends FakeStm {

    /**
     * The list is opened with invokeLater so the test thread is not held by it, and the list
     * request must carry the level 2 set just before.
     */
    private static ConfigList openList() throws Exception {
        edt(() -> Main.mainWindow.setUser_level(2));
        SwingUtilities.invokeLater(() -> new ConfigList(Main.mainWindow));
        ConfigList list = window(ConfigList.class);
        assertEquals(2, expect(IFU_MESSAGE.GUI_REQUEST_CONFIG_LIST).getInt());
        return list;
    }

    @Test
    public void theListLeavesOutOpenLayoutsAndLoadAddsTheViewBuiltFromTheRecords() throws Exception {
        // "Open" is loaded first, so the list reply below, which names both Open and Plan, is
        // expected to show Plan alone.
        load("Open", 1, records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.DETECTOR, ""));
        ConfigList cl = openList();
        send(IFU_MESSAGE.IFU_SENT_CONFIG_LIST, new byte[] { 0, 2, 0, 4, 'O', 'p', 'e', 'n', 0, 4, 'P', 'l', 'a', 'n' });
        JList<?> list = find(cl, JList.class, l -> true);
        waitFor("the list", () -> list.getModel().getSize() == 1);
        assertEquals("Plan", list.getModel().getElementAt(0));

        edt(find(cl, JButton.class, b -> "Load".equals(b.getText()))::doClick);
        assertEquals("Plan", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        send(IFU_MESSAGE.IFU_SENT_CONFIG, records(
                GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.TEXT, "Queue",
                GUI_ATTRIBUTES.START_X, 1, 40, "",
                GUI_ATTRIBUTES.START_Y, 1, 30, "",
                GUI_ATTRIBUTES.END_X, 1, 140, "",
                GUI_ATTRIBUTES.END_Y, 1, 50, "",
                GUI_ATTRIBUTES.NAME, 2, GUI_OBJECT_TYPE.LINE, "Road"));
        // Same three shorts that answerLoad builds: bytes 1,144 give 400, 0,200 give 200, and 0,1
        // the object count 1. The 400 by 200 comes back as the draw area's preferred size.
        send(IFU_MESSAGE.IFU_SENT_CONFIG_COMPLETE, new byte[] { 1, (byte) 144, 0, (byte) 200, 0, 1 });
        waitFor("the view", () -> MainWindow.getStatusText().equals(" Plan load complete"));

        ConfigurationView cv = find(Main.mainWindow.getContentPane(), ConfigurationView.class, v -> v.getTitle().equals("Plan"));
        assertTrue(cv.isShowing());
        assertEquals(new Dimension(400, 200), cv.getDrawArea().getPreferredSize());
        // Two objects are sent but one component is expected; its bounds are the text's start
        // 40,30 with size 140-40 by 50-30.
        assertEquals(1, cv.getDrawArea().getComponentCount());
        assertEquals(new Rectangle(40, 30, 100, 20), cv.getDrawArea().getComponent(0).getBounds());
    }

    @Test
    public void noLayoutsForTheLevelIsReported() throws Exception {
        ConfigList cl = openList();
        // An error with an empty body, in answer to the list request, is reported and closes the
        // list.
        send(IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
        waitFor("the report", () -> MainWindow.getStatusText().equals(" <ERROR>: No layouts found for current user"));
        waitFor("the list to close", () -> !cl.isShowing());
    }
}
