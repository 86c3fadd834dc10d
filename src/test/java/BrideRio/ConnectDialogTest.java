/*
 * Drives Connection > Connect through ConnectDialog against the fake STM: one run reaches the
 * logon dialog and cancels it, the other aims at NO_SERVER and checks the error and the dialog
 * staying open.
 */
package BrideRio;

import static org.junit.Assert.*;

import BrideRio.IFUMessages.IFU_MESSAGE;
import gui.FakeStm;
import gui.Main;
import gui.MainWindow;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Connection > Connect. */
public class ConnectDialogTest extends FakeStm {

    @Test
    public void connectingOpensTheLogonDialogWhoseCancelDisconnects() throws Exception {
        // invokeLater, not invokeAndWait, because the dialog is modal and its constructor does not
        // return until it closes.
        SwingUtilities.invokeLater(() -> Main.mainWindow.getJMenuBar().getMenu(1).getItem(0).doClick());
        ConnectDialog cd = window(ConnectDialog.class);
        JButton connect = find(cd, JButton.class, b -> "Connect".equals(b.getText()));
        assertFalse(connect.isEnabled());
        // setText fires the field's caret listener, which enables Connect once the text is not
        // empty.
        edt(() -> find(cd, JTextField.class, t -> true).setText(ADDRESS));
        assertTrue(connect.isEnabled());
        edt(connect::doClick);
        LogonDialog logon = window(LogonDialog.class);
        assertTrue(ConnectDialog.isConnected());

        // Cancelling the logon must send a disconnect request.
        edt(find(logon, JButton.class, b -> "Cancel".equals(b.getText()))::doClick);
        expect(IFU_MESSAGE.GUI_REQUEST_DISCONNECT);
        // Running an empty task on the event thread lets queued events finish before the menu and
        // status bar are checked.
        edt(() -> { });
        JMenu connection = Main.mainWindow.getJMenuBar().getMenu(1);
        assertTrue(connection.getItem(0).isEnabled());
        // Menu item 3 is Disconnect and item 0 is Connect.
        assertFalse(connection.getItem(3).isEnabled());
        assertEquals(" Disconnected", MainWindow.getStatusText());
    }

    @Test
    public void withNoServerTheErrorShowsAndTheDialogStaysOpenUntilCancelled() throws Exception {
        // Nothing listens at NO_SERVER, so connectToSTM fails, the error goes to the status bar
        // and the dialog stays showing.
        ConnectDialog cd = connect(NO_SERVER);
        assertEquals(" <ERROR>: Unable to connect to STM at " + NO_SERVER, MainWindow.getStatusText());
        assertTrue(cd.isShowing());

        edt(find(cd, JButton.class, b -> "Cancel".equals(b.getText()))::doClick);
        edt(() -> { });
        // isCancelled is true because the static connected flag stayed false.
        assertTrue(cd.isCancelled());
        assertFalse(ConnectDialog.isConnected());
        assertTrue(Main.mainWindow.getJMenuBar().getMenu(1).getItem(0).isEnabled());
    }
}
