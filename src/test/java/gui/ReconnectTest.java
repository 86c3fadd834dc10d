package gui;

import static org.junit.Assert.*;

import BrideRio.IFUConnect;
import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;

import javax.swing.JTextArea;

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
        GUIDrawArea first = load("Plan", 1, plan).getDrawArea();
        GUIWindow view = first.getGUIWindow();
        IFUConnect.pingThread.start();
        expect(IFU_MESSAGE.GUI_PING);

        loseTheServer(view);
        waitFor("the restart", view::isVisible);
        assertEquals(" Reconnected to " + ADDRESS, MainWindow.getStatusText());

        revision = 1;
        loseTheServer(view);
        assertEquals("Plan", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        assertFalse(view.isVisible());

        // The reloaded layout takes the updates; the removed one no longer follows them.
        answerLoad("Plan", 1, plan);
        JTextArea reloaded = find(Main.mainWindow.getContentPane(), JTextArea.class, t -> true);
        update(3, 1, 7);
        waitFor("the update", () -> reloaded.getText().equals("Queue 7"));
        assertEquals("Queue ", find(first, JTextArea.class, t -> true).getText());
    }
}
