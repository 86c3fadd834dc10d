/*
 * Covers the main window's life: start-up menus, status bar and logging of uncaught exceptions,
 * the About dialog, disconnecting after a logon or after a reload that lost a layout, and
 * quitting. The quit test runs QuitMain in separate JVMs whose messages reach this test's fake
 * STM.
 */
package gui;

import static org.junit.Assert.*;

import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Start, About, Disconnect and Quit. */
public class MainWindowTest extends FakeStm {

    @Test
    public void startShowsTheMenusAndStatusBarAndLogsUncaughtExceptions() throws Exception {
        MainWindow mw = Main.mainWindow;
        assertTrue(mw.isShowing());
        assertEquals("STM GUI", mw.getTitle());
        assertEquals("Quit", mw.getJMenuBar().getMenu(0).getItem(0).getText());
        JMenu connection = mw.getJMenuBar().getMenu(1);
        assertTrue(connection.getItem(0).isEnabled());   // Connect
        assertFalse(connection.getItem(1).isEnabled());  // Download
        assertFalse(connection.getItem(3).isEnabled());  // Disconnect
        assertEquals("About", mw.getJMenuBar().getMenu(2).getItem(0).getText());
        // The status bar is the label in the content pane's SOUTH slot; reportMessage puts a space
        // before the text.
        JLabel status = (JLabel) ((BorderLayout) mw.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        Utils.reportMessage("status check");
        assertEquals(" status check", status.getText());

        // An exception nobody catches in a plain thread must still end up in Logfile.log.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("uncaught in a thread");
        });
        t.start();
        t.join();
        assertTrue(new String(Files.readAllBytes(Paths.get("Logfile.log"))).contains("uncaught in a thread"));
    }

    @Test
    public void aboutShowsTheVendorLogoAndVersion() throws Exception {
        // invokeLater so the test thread is not held while the dialog shows.
        SwingUtilities.invokeLater(() -> Main.mainWindow.getJMenuBar().getMenu(2).getItem(0).doClick());
        AboutDialog about = window(AboutDialog.class);
        assertNotNull(find(about, JLabel.class, l -> l.getText().equals("2.3.2")));
        assertTrue(find(about, JTextArea.class, t -> true).getText().startsWith("Example Vendor Services Limited"));
        // The icon button must hold a loaded image, which has a width above 0.
        assertTrue(find(about, JButton.class, b -> b.getIcon() != null).getIcon().getIconWidth() > 0);
        edt(find(about, JButton.class, b -> "Ok".equals(b.getText()))::doClick);
        assertFalse(about.isShowing());
    }

    @Test
    public void confirmedDisconnectAfterLogonTellsTheServerAndStopsThePing() throws Exception {
        connect(ADDRESS);
        logOn("operator");
        // Logon reply with level 0; the layout-list request that follows is consumed.
        send(IFU_MESSAGE.IFU_SENT_LOGGED_ON, new byte[4]);
        expect(IFU_MESSAGE.GUI_REQUEST_CONFIG_LIST);
        edt(find(window(BrideRio.ConfigList.class), JButton.class, b -> "Close".equals(b.getText()))::doClick);
        // With a layout loaded, the GUI pings the server, and the test waits for one.
        load("Plan", 1, records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.DETECTOR, ""));
        expect(IFU_MESSAGE.GUI_PING);

        SwingUtilities.invokeLater(() -> Main.mainWindow.getJMenuBar().getMenu(1).getItem(3).doClick());
        // The confirmation is the showing JDialog; earlier dialogs are already closed.
        JDialog confirm = window(JDialog.class);
        edt(find(confirm, JButton.class, b -> "Yes".equals(b.getText()))::doClick);

        expect(IFU_MESSAGE.GUI_REQUEST_DISCONNECT);
        // No message in 2.5 seconds, pings included, shows the ping stopped.
        Thread.sleep(2500);
        assertEquals("", drain());
        assertEquals(" Disconnected", MainWindow.getStatusText());
        assertNull(find(Main.mainWindow.getContentPane(), ConfigurationView.class, v -> true));
        assertTrue(Main.mainWindow.getJMenuBar().getMenu(1).getItem(0).isEnabled());
    }

    @Test
    public void disconnectAfterAReloadThatLostALayoutStopsEveryView() throws Exception {
        byte[] detector = records(GUI_ATTRIBUTES.NAME, 1, GUI_OBJECT_TYPE.DETECTOR, "");
        load("Kept", 1, detector);
        load("Lost", 1, detector);

        // Each open view is asked for again in turn: Kept is answered, Lost gets an error.
        Main.mainWindow.reloadAllWindows();
        assertEquals("Kept", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        send(IFU_MESSAGE.IFU_SENT_CONFIG, detector);
        // Same layout as answerLoad: 100 by 100 with one object.
        send(IFU_MESSAGE.IFU_SENT_CONFIG_COMPLETE, new byte[] { 0, 100, 0, 100, 0, 1 });
        assertEquals("Lost", string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        send(IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
        waitFor("the error", () -> MainWindow.getStatusText().endsWith("Errors while loading Lost"));
        ConfigurationView kept = find(Main.mainWindow.getContentPane(), ConfigurationView.class, v -> true);

        edt(Main.mainWindow::disconnect);
        // The view that survived the reload must also be stopped and removed.
        assertFalse(kept.getDrawArea().getGUIWindow().isVisible());
        assertNull(find(Main.mainWindow.getContentPane(), ConfigurationView.class, v -> true));
        assertEquals(" Disconnected", MainWindow.getStatusText());
    }

    /** File > Quit and closing the window, each in a program of its own, after a logon. */
    @Test
    public void quitDisconnectsThenExits() throws Exception {
        // Each way of quitting runs in a child JVM; its output is discarded.
        for (String how : new String[] { "quit", "close" }) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), QuitMain.class.getName(), how).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The child logs on and then must send a disconnect before exiting within 20 seconds
            // with status 0.
            expect(IFU_MESSAGE.GUI_REQUEST_LOGON);
            expect(IFU_MESSAGE.GUI_REQUEST_DISCONNECT);
            assertTrue(how, p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(how, 0, p.exitValue());
        }
    }
}
