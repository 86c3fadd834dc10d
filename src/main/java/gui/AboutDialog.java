/*
 * Shows a fixed, non-resizable information dialog with vendor contact text, a logo image and the
 * GUI version, closed by its Ok button. The constructor builds the layout and then replaces the
 * placeholder version label with GUI_VERSION.
 */
package gui;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutDialog extends javax.swing.JDialog {

    /** Creates new form AboutDialog */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        // The caller chooses whether the dialog is modal; when it is, showing it blocks until Ok
        // or the close box disposes it.
        super(parent, modal);
        // initComponents sets the version label to a placeholder, so the GUI_VERSION assignment
        // must come after this call.
        initComponents();
        setLocationRelativeTo(null);
        // update the version
        version.setText(GUI_VERSION);
    }

    private void initComponents() {

        PanelMain = new JPanel();
        ScrollPane = new JScrollPane();
        TextArea = new JTextArea();
        ButtonImage = new JButton();
        PanelButtons = new JPanel();
        ButtonOk = new JButton();
        JPanel jPanel1 = new JPanel();
        JLabel jLabel1 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("STM GUI Infomation");
        setAlwaysOnTop(true);
        setResizable(false);

        PanelMain.setLayout(new java.awt.BorderLayout());

        ScrollPane.setPreferredSize(new java.awt.Dimension(225, 275));

        TextArea.setColumns(20);
        TextArea.setEditable(false);
        TextArea.setFont(new java.awt.Font("Comic Sans MS", 1, 13));
        TextArea.setLineWrap(true);
        TextArea.setRows(5);
        TextArea.setText("Example Vendor Services Limited\n\nUnit 1,\nSample Road,\nExampletown,\nAB1 2CD\nUnited Kingdom\n\nhttp://www.vendor.example/");
        TextArea.setWrapStyleWord(true);
        TextArea.setOpaque(false);
        ScrollPane.setViewportView(TextArea);

        PanelMain.add(ScrollPane, java.awt.BorderLayout.CENTER);

        // The same image is used as the normal and disabled icon, so the disabled button still
        // shows the logo while ignoring clicks and focus.
        ButtonImage.setIcon(new ImageIcon(getClass().getResource("/gui/tseulogo.png")));
        ButtonImage.setDefaultCapable(false);
        ButtonImage.setDisabledIcon(new ImageIcon(getClass().getResource("/gui/tseulogo.png")));
        ButtonImage.setEnabled(false);
        ButtonImage.setFocusPainted(false);
        ButtonImage.setFocusable(false);
        ButtonImage.setRequestFocusEnabled(false);
        ButtonImage.setRolloverEnabled(false);
        PanelMain.add(ButtonImage, java.awt.BorderLayout.EAST);

        getContentPane().add(PanelMain, java.awt.BorderLayout.CENTER);

        PanelButtons.setLayout(new BorderLayout());

        ButtonOk.setText("Ok");
        ButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonOkActionPerformed(evt);
            }
        });
        PanelButtons.add(ButtonOk, BorderLayout.EAST);

        jLabel1.setText("Version:");
        jPanel1.add(jLabel1);
        // Placeholder only; the constructor overwrites it with GUI_VERSION.
        version.setText("jLabel2");
        jPanel1.add(version);

        PanelButtons.add(jPanel1, BorderLayout.WEST);

        getContentPane().add(PanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void ButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        // Disposing closes the dialog and releases its resources.
        dispose();
    }

    // Variables declaration - do not modify
    private JButton ButtonImage;
    private JButton ButtonOk;
    private JPanel PanelButtons;
    private JPanel PanelMain;
    private JScrollPane ScrollPane;
    private JTextArea TextArea;
    /**
     * Initialised at its declaration rather than in initComponents, so it already exists before
     * the constructor body runs; the final modifier keeps that instance for the dialog's life.
     */
    private final JLabel version = new JLabel();
    // End of variables declaration

    public static final String GUI_VERSION = "2.3.2";
}
