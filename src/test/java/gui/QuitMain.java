package gui;

import BrideRio.IFUConnect;
import BrideRio.IFUMessages;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Runs the program, logs on to FakeStm's address and then quits with File > Quit ("quit") or by
 * closing the main window ("close"). Exits with 1 if the program is still running 15 s later.
 */
public class QuitMain {

    public static void main(String[] args) throws Exception {
        Main.main(args);
        IFUConnect.setConnectionInfo(FakeStm.ADDRESS, "", "");
        IFUMessages.LogonToIFU(null, "operator", "");
        SwingUtilities.invokeLater(() -> {
            if (args[0].equals("quit")) {
                Main.mainWindow.getJMenuBar().getMenu(0).getItem(0).doClick();
            } else {
                Main.mainWindow.dispatchEvent(new WindowEvent(Main.mainWindow, WindowEvent.WINDOW_CLOSING));
            }
        });
        Thread.sleep(15000);
        System.exit(1);
    }
}
