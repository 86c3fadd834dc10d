/*
 * Asks for the STM server's address in a modal dialog and connects to it through IFUConnect.
 * Connect stores the address, starts the GUI's receive server and opens the connection to the
 * STM. On success the dialog closes with isConnected() true; on failure the error goes to the
 * status bar and the dialog stays open for another try. Cancel, or the close box, closes it with
 * nothing connected.
 */
package BrideRio;

import gui.Utils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Server address dialog for connecting to the STM
 */
public class ConnectDialog extends javax.swing.JDialog {

    /**
     * Creates new form ConnectDialog
     */
    public ConnectDialog(java.awt.Frame parent) {
        // Modal, so the caller reads the result once the setVisible(true) below returns.
        super(parent, true);
        connected = false;
        initComponents();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * @return if the last dialog connected to the STM
     */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * @return if the dialog was closed without a connection
     */
    public boolean isCancelled() {
        return !connected;
    }

    private void initComponents() {

        PanelCenter = new javax.swing.JPanel();
        LabelAddress = new javax.swing.JLabel();
        TextFieldAddress = new javax.swing.JTextField();
        PanelButtons = new javax.swing.JPanel();
        ButtonConnect = new javax.swing.JButton();
        ButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Connect to STM");
        setAlwaysOnTop(true);

        PanelCenter.setLayout(new java.awt.GridBagLayout());

        LabelAddress.setText("STM address");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        PanelCenter.add(LabelAddress, gridBagConstraints);

        TextFieldAddress.setPreferredSize(new Dimension(150, 22));
        TextFieldAddress.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                TextFieldAddressCaretUpdate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 5);
        PanelCenter.add(TextFieldAddress, gridBagConstraints);

        getContentPane().add(PanelCenter, java.awt.BorderLayout.CENTER);

        PanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        ButtonConnect.setText("Connect");
        // Starts disabled; TextFieldAddressCaretUpdate enables it once an address is typed.
        ButtonConnect.setEnabled(false);
        ButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonConnectActionPerformed(evt);
            }
        });
        PanelButtons.add(ButtonConnect);

        ButtonCancel.setText("Cancel");
        ButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonCancelActionPerformed(evt);
            }
        });
        PanelButtons.add(ButtonCancel);

        getContentPane().add(PanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void TextFieldAddressCaretUpdate(javax.swing.event.CaretEvent evt) {
        ButtonConnect.setEnabled(!TextFieldAddress.getText().equals(""));
    }

    private void ButtonConnectActionPerformed(java.awt.event.ActionEvent evt) {
        String address = TextFieldAddress.getText();
        // The username is asked for later by the logon dialog.
        IFUConnect.setConnectionInfo(address, "", "");
        IFUConnect.createGUIServer();
        if (IFUConnect.connectToSTM()) {
            connected = true;
            dispose();
        } else {
            Utils.reportError(new String("Unable to connect to STM at " + address));
        }
    }

    private void ButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private static boolean connected = false;
    private javax.swing.JButton ButtonCancel;
    private javax.swing.JButton ButtonConnect;
    private javax.swing.JLabel LabelAddress;
    private javax.swing.JPanel PanelButtons;
    private javax.swing.JPanel PanelCenter;
    private javax.swing.JTextField TextFieldAddress;
}
