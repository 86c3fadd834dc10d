/*
 * Tests the Logon dialog against a fake STM that accepts or refuses the name, checking the user
 * level, the layout-list request, the log file and that the name is kept for the next logon.
 */
package BrideRio;

import static org.junit.Assert.*;

import BrideRio.IFUMessages.IFU_MESSAGE;
import gui.FakeStm;
import gui.Main;
import gui.MainWindow;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Logon dialog, against a server that answers the logon. */
public class LogonDialogTest extends FakeStm {

    /**
     * invokeLater so the test thread does not wait on the dialog; window then returns it once it
     * is showing.
     */
    private static LogonDialog open() throws Exception {
        SwingUtilities.invokeLater(() -> new LogonDialog(Main.mainWindow));
        return window(LogonDialog.class);
    }

    @Test
    public void logonSetsTheLevelAndOpensTheLayoutListAndTheNameIsRemembered() throws Exception {
        LogonDialog ld = open();
        JButton logon = find(ld, JButton.class, b -> "Logon".equals(b.getText()));
        // An empty name field leaves Logon disabled.
        edt(() -> find(ld, JTextField.class, t -> true).setText(""));
        assertFalse(logon.isEnabled());
        logOn("alice");
        // The level 3 in the reply becomes the window's user level and is sent back in the
        // layout-list request.
        send(IFU_MESSAGE.IFU_SENT_LOGGED_ON, new byte[] { 3, 0, 0, 0 });
        window(ConfigList.class);
        assertFalse(ld.isShowing());
        assertEquals(3, Main.mainWindow.getUser_level());
        assertEquals(3, expect(IFU_MESSAGE.GUI_REQUEST_CONFIG_LIST).getInt());
        assertTrue(new String(Files.readAllBytes(Paths.get("Logfile.log"))).contains("alice logged on to STM"));

        // reset disconnects and closes every dialog; a new dialog still shows "alice", so the name
        // outlives the dialog.
        reset();
        assertEquals("alice", find(open(), JTextField.class, t -> true).getText());
    }

    @Test
    public void refusedLogonIsReported() throws Exception {
        LogonDialog ld = open();
        logOn("bob");
        // An empty error reply to the logon is reported with the user's name and closes the
        // dialog.
        send(IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
        waitFor("the refusal", () -> MainWindow.getStatusText().equals(" <ERROR>: User bob failed to logon to STM"));
        waitFor("the dialog to close", () -> !ld.isShowing());
    }
}
