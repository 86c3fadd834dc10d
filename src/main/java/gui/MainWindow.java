/*
 * Main application frame. It holds ConfigurationView subwindows on a desktop pane, a Connection
 * menu that drives the connect, logon, download and disconnect steps, and a status line shared
 * through static methods. Two static lists track layouts: windowNames holds each distinct open
 * title, and windowCV holds each open view. Stopping, starting or removing all windows walks
 * windowCV. Reloading rebuilds views from windowNames, which removeAllWindows leaves alone and
 * disconnect clears. Reloaded layouts are requested one by one on a single background thread,
 * which waits for any pending config event before each request.
 */
package gui;

import BrideRio.ConfigList;
import BrideRio.ConnectDialog;
import BrideRio.IFUConnect;
import BrideRio.IFUMessages;
import BrideRio.LogonDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jscroll.JScrollDesktopPane;

public class MainWindow extends javax.swing.JFrame {

    /**
     * Replaced with a new pane by removeAllWindows, so a reference to the old pane stops reaching
     * the visible desktop.
     */
    JScrollDesktopPane dPane; // Pane to hold the subwindows

    /**
     * Static, so the lists are shared by every MainWindow instance. addWindow keeps titles here
     * distinct, while windowCV may hold several views with one title.
     */
    private static LinkedList<String> windowNames = new LinkedList<String>();
    private static LinkedList<ConfigurationView> windowCV = new LinkedList<ConfigurationView>();
    /** Requests the reloaded layouts one at a time, off the event thread. */
    private static final ExecutorService reloader = Executors.newSingleThreadExecutor();
    private int user_level = 0;
    private String destination = "";
    /**
     * Set from outside through setLdCancelled, and read after the logon dialog in
     * MenuItemConnectDBActionPerformed.
     */
    private boolean ldcancelled = false;

    public MainWindow() {
        setIconImage( Toolkit.getDefaultToolkit().getImage( this.getClass().getResource( "/gui/tseulogo_icon.png" ) ) );
        initComponents();
        dPane = new JScrollDesktopPane();
        getContentPane().add( dPane, java.awt.BorderLayout.CENTER );
        // Centres the frame on screen. It runs after initComponents, whose pack call has already
        // sized the frame from its 800 by 600 preferred size.
        this.setLocationRelativeTo( null );
    }

    public static void setStatusText( String text ) {
        // Uses the same dark green as the initial status text.
        setStatusText( text, new Color( 0, 0x66, 0x33 ) );
    }

    public static void setStatusText( String text, Color col ) {
        // The label is static and created when the class loads, so status can be set before a
        // window exists. It only appears once initComponents has placed it.
        LabelStatusWindow.setForeground( col );
        // The leading space matches the padding of the initial " System status" text.
        LabelStatusWindow.setText( new String( " " + text ) );
    }

    public static String getStatusText() {
        return LabelStatusWindow.getText();
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level( int user_level ) {
        this.user_level = user_level;
    }

    public void setDestination( String _destination ) {
        destination = _destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setLdCancelled( boolean _ldcancelled ) {
        ldcancelled = _ldcancelled;
    }

    public void addWindow( ConfigurationView cv ) {

        // A title is recorded once even when several views share it, while the view itself is
        // always appended.
        if ( !windowNames.contains( cv.getTitle() ) ) {
            windowNames.add( cv.getTitle() );
        }

        windowCV.add( cv );

        dPane.add( cv );

        dPane.repaint();

    }

    public void removeWindow( ConfigurationView cv ) {
        dPane.remove( cv );
        cv.closeWindow();
        dPane.repaint();
        // The title stays while another view with the same title is still open.
        int sameTitle = 0;
        // cv is still in windowCV during this count, so it counts itself. With two views titled A,
        // the first removal counts 2 and keeps A; the second counts 1 and drops it.
        for ( ConfigurationView other : windowCV ) {
            if ( other.getTitle().equals( cv.getTitle() ) ) {
                sameTitle++;
            }
        }
        if ( sameTitle <= 1 ) {
            windowNames.remove( cv.getTitle() );
        }
        // Removed only after the count above, which relies on cv still being listed.
        windowCV.remove( cv );
    }

    /**
     * Stops every view in windowCV. windowNames is kept here so that reloadAllWindows can rebuild
     * the layouts from it.
     */
    public void removeAllWindows() {
        // The bound is read once, before any view is stopped.
        int numItemsInList = windowCV.size();
        ConfigurationView cv;


        for ( int itemInList = 0; itemInList < numItemsInList; itemInList++ ) {
            cv = windowCV.get( itemInList );
            cv.stopWindow();
        }

        // Instead of removing views one by one, the whole desktop pane is dropped and a fresh one
        // added, so the stopped subwindows leave with it.
        this.getContentPane().remove( dPane );

        dPane = new JScrollDesktopPane();

        getContentPane().add( dPane, java.awt.BorderLayout.CENTER );

        // windowNames is not cleared here, which reloadAllWindows depends on.
        windowCV.clear();
    }

    public boolean windowExists( String windowName ) {

        return windowNames.contains( windowName );

    }

    /**
     * Same count rule as removeAllWindows: every view in windowCV.
     */
    public void startAllWindows() {

        // The bound is read once, so the list must not change while views are being started.
        int numItemsInList = windowCV.size();
        ConfigurationView cv;

        for ( int itemInList = 0; itemInList < numItemsInList; itemInList++ ) {
            cv = windowCV.get( itemInList );
            cv.startWindow();
        }

    }

    /**
     * Stops each view but leaves it in windowCV and on the desktop, unlike removeAllWindows.
     */
    public void stopAllWindows() {

        int numItemsInList = windowCV.size();
        ConfigurationView cv;

        for ( int itemInList = 0; itemInList < numItemsInList; itemInList++ ) {
            cv = windowCV.get( itemInList );
            cv.stopWindow();
        }

    }

    public void reloadAllWindows() {

        // The count is taken before removeAllWindows, which does not touch windowNames, so it
        // still matches the list read below.
        int itemInList = 0, numItemsInList = windowNames.size();

        // Stops and drops the current views first, so the reloaded ones replace them rather than
        // join them.
        removeAllWindows();

        for ( ; itemInList < numItemsInList; itemInList++ ) {

            // layoutName is effectively final, which lets the task below capture it.
            String layoutName = windowNames.get( itemInList );

            // Each reload runs later on the reloader thread. The wait loop below blocks that thread
            // until the previous config event is no longer registered, so requests go out one at a
            // time.
            reloader.execute( new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fresh view is built and titled inside the task, then handed with the
                        // layout name to IFUMessages.getConfigFromIFU.
                        ConfigurationView cv = new ConfigurationView();

                        cv.setTitle( layoutName );
                        // Polls every 10 ms until no config event is registered. Tasks queued
                        // after this one wait until it finishes.
                        while ( IFUConnect.isConfigEventRegistered() ) {
                            Thread.sleep( 10 );
                        }
                        IFUMessages.getConfigFromIFU( cv, layoutName );
                    } catch ( InterruptedException ex ) {
                        // An interrupt while waiting is logged, and this layout is not requested.
                        Logger.getLogger( MainWindow.class.getName() ).log( Level.SEVERE, null, ex );
                    }
                }
            } );

        }
    }

    /**
     * Resets the menu to its disconnected state without closing windows or calling disconnect.
     */
    public void disableWindows() {
        MenuItemDownload.setEnabled( false );
        MenuItemDisconnect.setEnabled( false );
        MenuItemConnectDB.setEnabled( true );
    }

    private void initComponents() {

        MenuBar = new JMenuBar();
        MenuFile = new JMenu();
        MenuQuit = new JMenuItem();
        MenuConnect = new JMenu();
        MenuItemConnectDB = new JMenuItem();
        MenuItemDownload = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        MenuItemDisconnect = new JMenuItem();
        MenuHelp = new JMenu();
        MenuAbout = new JMenuItem();

        // Closing still runs formWindowClosing first, because window listeners are notified before
        // JFrame applies its close operation.
        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        setTitle( "STM GUI" );

        // pack below uses this preferred size for the frame.
        setPreferredSize( new Dimension( 800, 600 ) );


        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing( WindowEvent evt ) {
                formWindowClosing( evt );
            }
        } );


        LabelStatusWindow.setForeground( new Color( 0, 0x66, 0x33 ) );

        LabelStatusWindow.setText( " System status" );
        LabelStatusWindow.setToolTipText( "Display's various system messages" );
        LabelStatusWindow.setBorder( BorderFactory.createLineBorder( new Color( 0, 0, 0 ) ) );
        getContentPane().add( LabelStatusWindow, java.awt.BorderLayout.SOUTH );

        MenuFile.setText( "File" );

        MenuQuit.setText( "Quit" );
        MenuQuit.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                MenuQuitActionPerformed( evt );
            }
        } );

        MenuFile.add( MenuQuit );

        MenuBar.add( MenuFile );

        MenuConnect.setText( "Connection" );

        MenuItemConnectDB.setText( "Connect" );
        MenuItemConnectDB.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                MenuItemConnectDBActionPerformed( evt );
            }
        } );

        MenuConnect.add( MenuItemConnectDB );

        MenuItemDownload.setText( "Download" );
        MenuItemDownload.setToolTipText( "Download a layout from the database" );
        MenuItemDownload.setEnabled( false );
        MenuItemDownload.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                MenuItemDownloadActionPerformed( evt );
            }
        } );

        MenuConnect.add( MenuItemDownload );

        MenuConnect.add( jSeparator1 );

        MenuItemDisconnect.setText( "Disconnect" );
        MenuItemDisconnect.setToolTipText( "Disconnect from STM Server" );
        MenuItemDisconnect.setEnabled( false );
        MenuItemDisconnect.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                MenuItemDisconnectActionPerformed( evt );
            }
        } );

        MenuConnect.add( MenuItemDisconnect );

        MenuBar.add( MenuConnect );

        MenuHelp.setText( "Help" );

        MenuAbout.setText( "About" );
        MenuAbout.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                MenuAboutActionPerformed( evt );
            }
        } );

        MenuHelp.add( MenuAbout );

        MenuBar.add( MenuHelp );

        setJMenuBar( MenuBar );

        pack();
    }

    private void MenuAboutActionPerformed( ActionEvent evt ) {

        AboutDialog ad = new AboutDialog( this, true );
        ad.setVisible( true );
    }

    /**
     * Unlike reloadAllWindows, this also clears windowNames, so no layout is left to reload. The
     * menu items return to the state set in initComponents.
     */
    public void disconnect() {
        removeAllWindows();
        windowNames.clear();
        IFUConnect.disconnectFromSTM();
        MenuItemDownload.setEnabled( false );
        MenuItemDisconnect.setEnabled( false );
        MenuItemConnectDB.setEnabled( true );
        Utils.reportMessage( "Disconnected" );
    }

    private void MenuItemDisconnectActionPerformed( ActionEvent evt ) {
        // showConfirmDialog returns 0 for YES_OPTION, so only Yes disconnects.
        if ( JOptionPane.showConfirmDialog( null, "Confirm disconnect from STM", "Disconnect", JOptionPane.YES_NO_OPTION ) == 0 ) {
            disconnect();
        }
    }

    private void formWindowClosing( WindowEvent evt ) {
        Utils.reportMessage( "GUI shutting down..." );
        disconnect();
        Utils.reportMessage( "GUI closed." );
    }

    private void MenuItemDownloadActionPerformed( ActionEvent evt ) {
        new ConfigList( this );
    }

    private void MenuItemConnectDBActionPerformed( ActionEvent evt ) {
        ConnectDialog cd = new ConnectDialog( this );

        // Connection state is read from ConnectDialog's static isConnected right after the dialog
        // is built, and Download and Disconnect are enabled to match it.
        boolean flag = ConnectDialog.isConnected();

        MenuItemDownload.setEnabled( flag );
        MenuItemDisconnect.setEnabled( flag );

        // The logon dialog opens only when the connect dialog was not cancelled and a connection
        // exists.
        if ( !cd.isCancelled() && flag ) {
            new LogonDialog( this );
        }

        // ldcancelled is whatever the logon dialog left, or its earlier value when no logon dialog
        // opened. When neither dialog was cancelled, Connect is greyed out and Disconnect is
        // offered.
        if ( !cd.isCancelled() && !ldcancelled ) {
            MenuItemDisconnect.setEnabled( true );
            MenuItemConnectDB.setEnabled( false );
        }
    }

    private void MenuQuitActionPerformed( ActionEvent evt ) {
        Utils.reportMessage( "GUI shutting down..." );
        disconnect();
        Utils.reportMessage( "GUI closed." );
        // The menu path does not go through the frame's close operation, so it exits here after
        // disconnecting.
        System.exit( 0 );
    }

    /**
     * Static so the static setStatusText methods can reach it without a MainWindow instance.
     */
    private static final JLabel LabelStatusWindow = new JLabel();

    private javax.swing.JMenuItem MenuAbout;
    private javax.swing.JMenuBar MenuBar;
    private javax.swing.JMenu MenuConnect;
    private javax.swing.JMenu MenuFile;
    private javax.swing.JMenu MenuHelp;
    private javax.swing.JMenuItem MenuItemConnectDB;
    private javax.swing.JMenuItem MenuItemDisconnect;
    private javax.swing.JMenuItem MenuItemDownload;
    private javax.swing.JMenuItem MenuQuit;
    private javax.swing.JPopupMenu.Separator jSeparator1;
}
