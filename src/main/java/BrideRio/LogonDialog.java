/*
 * Collects a username in a modal dialog, sends an asynchronous logon to the STM through
 * IFUMessages and handles the reply through the Callback methods receivedEvent and receivedError.
 * Pressing Logon, or ENTER, sends the request with this dialog as the callback. A reply carrying
 * data decodes a user level, stores it on Main.mainWindow, closes the dialog and schedules a
 * ConfigList. A failed reply reports an error and closes the dialog. Cancel marks the logon as
 * cancelled on the main window and disconnects. The last username is kept in the user Preferences
 * root and reloaded each time the dialog opens.
 */
package BrideRio;

import gui.Main;
import gui.Utils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Username/password dialog for logon
 */
public class LogonDialog extends javax.swing.JDialog implements Callback {

    /**
     * Holds information about a username used to connect to the IFU.
     * Also provides basic validation of the username format.
     */
    protected class ConnectionDetails {

        /** Username Value */
        public String username;
        /** is this Username valid? */
        private boolean valid;

        /**
         * Constructor for connection details where the valid flag is set to
         * true if the username format is good.
         * @param username
         */
        public ConnectionDetails(String username) {
            // The valid flag is computed once, here; assigning username later does not refresh it,
            // so isValid and toString keep reporting the state at construction.
            this.username = username;

            this.valid = checkValid();
        }

        @Override
        public String toString() {
            // Appends " (invalid)" when the stored flag is false, so the user "a" is shown as "a
            // (invalid)".
            String s = username;
            if (!valid) {
                s = new String( s + " (invalid)");
            }
            return s;
        }

        /**
         *
         * @return if the username is well formed.
         */
        public boolean isValid() {
            return valid;
        }

        /**
         *
         * @return if the username is well formed.
         */
        public boolean checkValid() {
            // A username of zero or one character fails; "a" is rejected and "ab" passes. A null
            // username throws NullPointerException here, which happens during construction.
            if (username.length() <= 1) {
                // username must be longer than one character
                return false;
            }

            // all OK
            return true;
        }
    }

    /**
     * Called with the logon reply. A null reply is treated as a failure and routed to
     * receivedError, so only a non-null reply closes the dialog and opens the configuration list.
     */
    public void receivedEvent(byte[] data) {
        if (data == null) {
            Utils.logger.warning("INTERNAL ERROR : No data with message");
            receivedError(data);
        } else {
            // decode the user level
            int user_level = Utils.processByte4(data, 0);
            // The int read from the first four bytes is byte-swapped before use; if processByte4
            // yields 0x01000000, the stored user level is 1. The reply must therefore hold at
            // least four bytes.
            user_level = Integer.reverseBytes(user_level);
            Main.mainWindow.setUser_level(user_level);
            // The success message uses the text field's current contents, which is the name sent
            // at logon unless it was edited while waiting for the reply.
            Utils.reportMessage(new String(TextFieldUser.getText() + " logged on to STM"));
            // Hiding and disposing lets the modal setVisible(true) call in the constructor return
            // to its caller.
            setVisible(false);
            dispose();
            // spawn the configuration list
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Deferred with invokeLater so the configuration list is built after this
                    // handler and the dialog's disposal have finished on the event thread.
                    new ConfigList(Main.mainWindow);
                }
            });
        }
        
    }

    /**
     * Reports the failure and disposes the dialog without hiding it first and without
     * disconnecting; the main window's cancelled flag is left as ButtonLogonActionPerformed set
     * it.
     */
    public void receivedError(byte[] data) {
        Utils.reportError(new String("User " + TextFieldUser.getText() + " failed to logon to STM"));
        dispose();
    }

    /**
     * Creates new form LogonDialog
     */
    public LogonDialog(java.awt.Frame parent) {
        // The second argument makes the dialog modal, so the setVisible(true) at the end of this
        // constructor blocks until the dialog is hidden or disposed.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(null);
        loadPreferences();
        // The password row is hidden, so the user cannot type a password; the logon still sends
        // whatever the password field holds.
        PanelPass.setVisible(false);
        // doReturn
        ButtonLogon.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("released ENTER"), "aReturn");
        // doReturn is a field initializer, so it has already been assigned by the time this
        // constructor body runs and the binding is not null.
        ButtonLogon.getActionMap().put("aReturn", doReturn);
        // Must stay last: with a modal dialog this call does not return until the dialog closes,
        // so any setup placed after it would run too late.
        setVisible(true);
    }

    /**
     * Action for pressing ENTER key in logon dialog
     */
    private Action doReturn = new AbstractAction() {

        public void actionPerformed(ActionEvent ae) {
            // Routing ENTER through doClick reuses ButtonLogonActionPerformed, so ENTER and a
            // mouse click take the same path.
            ButtonLogon.doClick();
        }
    };

    private void savePreferences() {
        Utils.logger.fine("Saving logon dialog preferences");
        // The username is stored under the "GUILogon" key of the user root node, which
        // loadPreferences reads back.
        Preferences prefs = Preferences.userRoot();
        prefs.put("GUILogon", TextFieldUser.getText());
    }

    private void loadPreferences() {
        Utils.logger.fine("Load logon dialog preferences");
        Preferences prefs = Preferences.userRoot();
        // With no stored value the field starts empty.
        String uname = prefs.get("GUILogon", "");
        TextFieldUser.setText(uname);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        PanelCenter = new javax.swing.JPanel();
        PanelUser = new javax.swing.JPanel();
        LabelUser = new javax.swing.JLabel();
        TextFieldUser = new javax.swing.JTextField();
        PanelPass = new javax.swing.JPanel();
        LabelPassword = new javax.swing.JLabel();
        Password = new javax.swing.JPasswordField();
        PanelButtons = new javax.swing.JPanel();
        ButtonLogon = new javax.swing.JButton();
        ButtonCancel = new javax.swing.JButton();

        // Closing the window this way only disposes it; unlike Cancel it does not set the
        // cancelled flag or disconnect.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Logon to STM");
        // Keeps the dialog above other windows while it is open.
        setAlwaysOnTop(true);

        PanelCenter.setLayout(new javax.swing.BoxLayout(PanelCenter, javax.swing.BoxLayout.Y_AXIS));

        PanelUser.setLayout(new java.awt.GridBagLayout());

        LabelUser.setText("Username");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        PanelUser.add(LabelUser, gridBagConstraints);

        TextFieldUser.setPreferredSize(new Dimension(150, 22));
        TextFieldUser.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                TextFieldUserCaretUpdate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 5);
        PanelUser.add(TextFieldUser, gridBagConstraints);

        PanelCenter.add(PanelUser);

        PanelPass.setLayout(new java.awt.GridBagLayout());

        LabelPassword.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        PanelPass.add(LabelPassword, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        PanelPass.add(Password, gridBagConstraints);

        PanelCenter.add(PanelPass);

        getContentPane().add(PanelCenter, java.awt.BorderLayout.CENTER);

        PanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        ButtonLogon.setText("Logon");
        // Starts disabled; TextFieldUserCaretUpdate enables it once the username field holds any
        // text.
        ButtonLogon.setEnabled(false);
        ButtonLogon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonLogonActionPerformed(evt);
            }
        });
        PanelButtons.add(ButtonLogon);

        ButtonCancel.setText("Cancel");
        ButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonCancelActionPerformed(evt);
            }
        });
        PanelButtons.add(ButtonCancel);

        getContentPane().add(PanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void TextFieldUserCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_TextFieldUserCaretUpdate
        // Enables Logon for any non-empty text, including a single character that
        // ConnectionDetails would mark invalid.
        boolean flag = !TextFieldUser.getText().equals("");
        ButtonLogon.setEnabled(flag);
    }//GEN-LAST:event_TextFieldUserCaretUpdate

    private void ButtonLogonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ButtonLogonActionPerformed
        // Recorded so that a later Cancel makes its extra disconnect call.
        loggingOn = true;
        // run an asynchronous logon command with this dialog as the callback
        String pass = new String(Password.getPassword());
        // LogonToIFU returning true means the request was sent; the actual result arrives later
        // through receivedEvent or receivedError on this dialog.
        if (IFUMessages.LogonToIFU(this, TextFieldUser.getText(), pass)) {
            // The username is remembered only when the request could be sent, not when the logon
            // later succeeds.
            savePreferences();

            // ping the ifu
            IFUConnect.pingThread.start();
        } else {
            Utils.reportError(new String("Unable to connect to STM"));
        }
        // Cleared on every attempt, whether or not the request could be sent.
        Main.mainWindow.setLdCancelled(false);
    }//GEN-LAST:event_ButtonLogonActionPerformed

    private void ButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ButtonCancelActionPerformed
        setVisible(false);
        dispose();
        // Sets the cancelled flag before disconnecting.
        Main.mainWindow.setLdCancelled(true);
        Main.mainWindow.disconnect();
        // After a logon attempt disconnect is called a second time.
        if(loggingOn)
            Main.mainWindow.disconnect();
    }//GEN-LAST:event_ButtonCancelActionPerformed

    // predefined connection details
    ConnectionDetails[] defaultDetails = {
        new ConnectionDetails("stm")};

    // preference keys
    private static final String PREF_KEY_CONNECT_UNAME = "IFU_CONNECT_UNAME";
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton ButtonCancel;
    private javax.swing.JButton ButtonLogon;
    private javax.swing.JLabel LabelPassword;
    private javax.swing.JLabel LabelUser;
    private javax.swing.JPanel PanelButtons;
    private javax.swing.JPanel PanelCenter;
    private javax.swing.JPanel PanelPass;
    private javax.swing.JPanel PanelUser;
    private javax.swing.JPasswordField Password;
    private javax.swing.JTextField TextFieldUser;
    // End of variables declaration//GEN-END:variables
    private boolean loggingOn = false;
}
