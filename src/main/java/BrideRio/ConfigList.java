/*
 * Presents a modal dialog listing the layouts stored for the current user and opens the chosen
 * one. Once the window opens it sends a config-list request with itself as the Callback; the reply
 * fills the list through receivedEvent, or receivedError reports and closes. Load hands the
 * selected name to a new ConfigurationView, which requests its configuration, and then disposes
 * the dialog.
 */
package BrideRio;

import gui.ConfigurationView;
import gui.Main;
import gui.MainWindow;
import gui.Utils;

import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Config list window
 */
public class ConfigList extends JDialog implements Callback {
    /**
     * Creates a new config list window ready to load the GUI configs for the user
     * @param mw    The MainWindow of the IFU GUI
     */
    public ConfigList(MainWindow mw) {
        // The dialog is modal, so the setVisible(true) below blocks the constructor's caller until
        // the dialog is hidden or disposed; components must be built before that call.
        super(mw,true);
        initComponents();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * The data callback member function
     * @param buffer        the received data
     */
    public void receivedEvent(byte[] buffer) {
        // Reply layout: a 2-byte item count followed by that many strings, each advancing the
        // index by its character length plus two bytes.
        Vector vect = new Vector();
        int buffer_index = 0;
        int items = Utils.processByte2(buffer, buffer_index);
        buffer_index += 2;
        Utils.dump(buffer,new String("" + items + " items in config list"));
        for (int i = 0; i < items; i++) {
            String config = Utils.processByteToString(buffer, buffer_index);
            buffer_index += config.length() + 2;
            Utils.logger.fine("Found layout : " + config);
            // check this is not an already loaded window
            if (!Main.mainWindow.windowExists(config)) {      
                model.addElement(config);
                vect.addElement(config);
            }
        }
        // The JList is fed from vect; selecting index 0 preselects the first layout so Load works
        // without a click, and with an empty reply nothing gets selected.
        ListConfigs.setListData(vect);
        ListConfigs.repaint();
        ListConfigs.setSelectedIndex(0);
    }

    public void receivedError(byte[] buffer) {
        Utils.reportError("No layouts found for current user");
        ButtonCloseActionPerformed(null);
    }

    private void initComponents() {
        ScrollPane = new javax.swing.JScrollPane();
        ListConfigs = new javax.swing.JList();
        PanelButtons = new javax.swing.JPanel();
        ButtonLoad = new javax.swing.JButton();
        ButtonClose = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Load GUI configurations");
        setAlwaysOnTop(true);
        setMinimumSize(new java.awt.Dimension(300, 500));
        setPreferredSize(new java.awt.Dimension(300, 500));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        ScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        ListConfigs.setToolTipText("Select a GUI config to load");
        ScrollPane.setViewportView(ListConfigs);

        getContentPane().add(ScrollPane, java.awt.BorderLayout.CENTER);

        PanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        ButtonLoad.setText("Load");
        ButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonLoadActionPerformed(evt);
            }
        });

        PanelButtons.add(ButtonLoad);

        ButtonClose.setText("Close");
        ButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonCloseActionPerformed(evt);
            }
        });

        PanelButtons.add(ButtonClose);

        getContentPane().add(PanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void ButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {
        final String layoutName = (String) ListConfigs.getSelectedValue();
        // With nothing selected, Load does nothing and the dialog stays open.
        if (layoutName == null) {
            return;
        }
        setVisible(false);
        // open a configuration view with that name and load it from the IFU
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ConfigurationView cv = new ConfigurationView();
                cv.setTitle(layoutName);
                cv.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                // send message to IFU and wait for response to configure GUI
                IFUMessages.getConfigFromIFU(cv,layoutName);
            }
        });
        dispose();
    }

    private void ButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void formWindowOpened(WindowEvent evt) {
        // The request goes out only once the window is open, so this dialog already exists as the
        // callback before any reply can arrive; a failed send only logs and leaves the list empty.
        if (!IFUMessages.getConfigListFromIFU(this, Main.mainWindow.getUser_level())) {
            Utils.logger.warning("Failed to send config request message to IFU");
        }
    }

    private javax.swing.JButton ButtonClose;
    private javax.swing.JButton ButtonLoad;
    private javax.swing.JList ListConfigs;
    private javax.swing.JPanel PanelButtons;
    private javax.swing.JScrollPane ScrollPane;
    private DefaultListModel model = new DefaultListModel();
}
