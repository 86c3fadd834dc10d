/*
 * Static helpers for reporting to the shared GUI logger and the status line. Others read and write
 * big-endian numbers and length-prefixed strings in byte buffers.
 */
package gui;

import java.awt.Color;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Utils {

    public final static Logger logger = Logger.getLogger( "GUI" );

    public static void reportError( String errorMsg ) {

        if ( errorMsg == null ) {
            // A null message becomes "Unknown error", so the log and the status line always get
            // text.
            errorMsg = new String( "Unknown error" );
        }
        logger.severe( errorMsg );
        // The log gets the bare message; only the status line gets the error prefix, shown in red.
        errorMsg = new String( ERROR_TEXT + ": " + errorMsg );
        MainWindow.setStatusText( errorMsg, Color.RED );
    }

    public static void reportMessage( String msg ) {
        logger.info( msg );
        MainWindow.setStatusText( msg );
    }

    public static void addShortToBuffer( byte[] buffer, int index, short s ) {
        // Big-endian, high byte first: 0x0102 written at index 0 puts 0x01 then 0x02. index and
        // index+1 must lie inside the buffer.
        buffer[index++] =  ( byte )( s >> 8);
        buffer[index] =  ( byte )( s );
    }
    
    public static void addIntToBuffer( byte[] buffer, int index, int i ) {
        // Same big-endian order over four bytes, so index through index+3 must lie inside the
        // buffer.
        buffer[index++] =  ( byte )( i >> 24);
        buffer[index++] =  ( byte )( i >> 16);
        buffer[index++] =  ( byte )( i >> 8);
        buffer[index] =  ( byte )( i);
    }    

    public static byte[] join(byte[] array1, byte[] array2) {
	// If either array is null, the other is returned as is, not copied; both null gives null.
	if (array1 == null) return array2;
	if (array2 == null) return array1;
	byte[] joined = new byte[array1.length + array2.length];
	for (int i = 0; i < array1.length; i++) {
	    joined[i] = array1[i];
	}
	for (int i = 0; i < array2.length; i++) {
	    joined[array1.length + i] = array2[i];
	}
	return joined;
    }
    
    public static int toInt(byte b) {
        int val = b;
        // Maps a signed byte into 0..255, so -1 becomes 255.
        if (val < 0) val += 256;
        return val;
    }

    public static void dump(byte[] byteArray, String message) {

	// The check avoids building the array text when FINE logging is off.
	if (logger.isLoggable(Level.FINE)) {
	    logger.fine(message + ": " + Arrays.toString(byteArray) + ".");
	}
    }

    /**
     * Reads an unsigned 16-bit big-endian value in 0..65535: bytes 0x01, 0x02 give 256 + 2 = 258.
     */
    public static int processByte2( byte[] data, int index ) {
        
        int b1 = toInt(data[index]);
        int b2 = toInt(data[index + 1]);
        b1 <<= 8;
        int retval = b1 + b2;
        return retval;
    }
    
    public static int processByte4(byte[] data, int index) {
        
        int b0 = toInt( data[index] );
        int b1 = toInt( data[index + 1]);
        int b2 = toInt( data[index + 2]);
        int b3 = toInt( data[index + 3]);

        // A first byte of 128 or more makes the result negative: 0xFF, 0, 0, 0 gives -16777216.
        int retval = (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3);
        return retval;
    }

    public static String processByteToString( byte[] data, int index ) {
                
        // The string is preceded by a two-byte length, so bytes 0, 2, 'H', 'i' give "Hi".
        int length = processByte2( data, index );
        index += 2;

        return processByteToString( data, index, length );
    }

    public static String processByteToString( byte[] data, int index, int length ) {
        
        
        StringBuffer sb = new StringBuffer( length );
        for ( int i = 0; i < length; i++ ) {
            // Each byte becomes the char with the same value in 0..255, one char per byte, with no
            // multi-byte decoding.
            char c = ( char ) toInt( data[index + i] );
            sb.append( c );
        }
        return sb.toString();
    }

    public final static String ERROR_TEXT = new String( "<ERROR>" );

}
