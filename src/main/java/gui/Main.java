/*
 * Starts the GUI. It attaches a log file to the shared GUI logger and routes uncaught exceptions
 * from any thread into that logger. It then opens the main window and keeps it in a static field.
 */
package gui;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class Main {

    public enum GUI_USER_LEVELS {

        DEVELOPER, OPERATOR, POLICE, BUS, TRAM, TRAIN, TAXI, PUBLIC, ALL
    };

    public static void logException( Throwable throwable ) {
        StringWriter write = new StringWriter();
        // The full stack trace is written into a string so it lands in one severe record.
        throwable.printStackTrace( new PrintWriter( write ) );
        Logger.getLogger( "GUI" ).severe( write.getBuffer().toString() );
    }

    public static void main( String args[] ) {

        try {
            // If the file cannot be opened, that error is still logged through the same logger,
            // which then has no file handler.
            Utils.logger.addHandler( new FileHandler( "Logfile.log" ) );
        } catch ( SecurityException ex ) {
            logException( ex );
        } catch ( IOException ex ) {
            logException( ex );
        }

        // setDefaultUncaughtExceptionHandler is static, so this covers every thread without a
        // handler of its own, not only the current one.
        Thread.currentThread().setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException( Thread t, Throwable e ) {
                logException( e );
            }
        } );

        mainWindow = new MainWindow();
        mainWindow.setVisible( true );

    }

    public static MainWindow mainWindow;
    
    private static String PREF_KEY_GUI_PINGTIME = "GUI_PINGTIME";
    
    private static Integer newValue = new Integer( 60 );
}
