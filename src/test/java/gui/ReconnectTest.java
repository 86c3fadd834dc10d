package gui;

import static org.junit.Assert.*;

import BrideRio.IFUConnect;
import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The ping: unanswered, it stops the layouts; the server's answer restarts or reloads them. */
public class ReconnectTest extends FakeStm {

    /** The server stops answering until the GUI has sent a ping after losing it. */
    private static void loseTheServer(GUIWindow view) throws Exception {
        silent = true;
        waitFor("the lost connection", () -> MainWindow.getStatusText().equals(" <ERROR>: Lost connection with " + ADDRESS));
        assertFalse(view.isVisible());
        drain();
        expect(IFU_MESSAGE.GUI_PING);
        silent = false;
    }

    @Test
    public void unansweredPingsStopTheLayoutsThenTheSameRevisionRestartsAndANewOneReloads() throws Exception {
        byte[] plan = records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.TEXT, "", GUI_ATTRIBUTES.TEXT, 1, 0, "Queue ",
                GUI_ATTRIBUTES.AV_DATA_SHEET, 1, 3, "", GUI_ATTRIBUTES.AV_DATA_CELL, 1, 1, "");
        byte[] map = records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.CIRCLE, "");
        load("Map", 1, map);
        GUIDrawArea first = load("Plan", 1, plan).getDrawArea();
        GUIWindow view = first.getGUIWindow();
        IFUConnect.pingThread.start();
        expect(IFU_MESSAGE.GUI_PING);

        loseTheServer(view);
        waitFor("the restart", view::isVisible);
        assertEquals(" Reconnected to " + ADDRESS, MainWindow.getStatusText());

        // An answer that comes right after the third unanswered ping restarts them too.
        silent = true;
        waitFor("the lost connection", () -> !view.isVisible());
        send(IFU_MESSAGE.IFU_SENT_PING, new byte[] { 0 });
        silent = false;
        waitFor("the second restart", view::isVisible);

        revision = 1;
        loseTheServer(view);
        assertEquals("Map", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        assertFalse(view.isVisible());
        // The event thread stays free while the reload waits for the server's answer.
        CountDownLatch free = new CountDownLatch(1);
        SwingUtilities.invokeLater(free::countDown);
        boolean wasFree = free.await(2, TimeUnit.SECONDS);
        send(IFU_MESSAGE.IFU_SENT_CONFIG, map);
        send(IFU_MESSAGE.IFU_SENT_CONFIG_COMPLETE, new byte[] { 1, 0, 1, 0, 0, 1 }); // 256 by 256, one object
        assertTrue("the event thread waited for the server", wasFree);
        assertEquals("Plan", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));

        // The reloaded layout takes the updates; the removed one no longer follows them.
        answerLoad("Plan", 1, plan);
        JTextArea reloaded = find(Main.mainWindow.getContentPane(), JTextArea.class, t -> true);
        update(3, 1, 7);
        waitFor("the update", () -> reloaded.getText().equals("Queue 7"));
        assertEquals("Queue ", find(first, JTextArea.class, t -> true).getText());
    }
}
