/*
 * Builds the bodies of the outgoing requests and passes them to IFUConnect.sendMessage. The
 * requests that expect a reply first set the callback that will receive it. The variable requests
 * pack a sheet and cell as two 2-byte fields.
 */
package BrideRio;

import gui.Utils;

import java.nio.charset.StandardCharsets;

/**
 * The ordinals of the eight IFU_SENT_* constants are the incoming IDs minus 10000, so their order
 * must match the board's numbering; the GUI_* IDs are fixed in sendMessage instead.
 */
public final class IFUMessages {

    // The IFU messages
    public enum IFU_MESSAGE {
        // Messages from the true IFU
        IFU_SENT_ERROR,
                IFU_SENT_LOGGED_ON,
                IFU_SENT_CONFIG_LIST,
                IFU_SENT_CONFIG,
                IFU_SENT_CONFIG_COMPLETE,
                IFU_SENT_VAR_UPDATE,
		IFU_SENT_DISCONNECT,
		IFU_SENT_PING,
	
        // Messages to the true IFU
        GUI_REQUEST_LOGON,
                GUI_REQUEST_CONFIG_LIST,
                GUI_REQUEST_CONFIG,
                GUI_REGISTER_VARS,
                GUI_UNREGISTER_VARS,
                GUI_UPDATE_VAR,
		GUI_REQUEST_DISCONNECT,
		GUI_PING,
    }


    /**
     * The callback is set before sending, so the reply cannot arrive without a receiver. The body
     * is a 2-byte length and ISO-8859-1 bytes for the username, then the same for the password.
     */
    public static boolean LogonToIFU(Callback receiver, String username, String password){
        // Register the receiver to handle our IFU_SENT_LOGGED_ON message
        IFUConnect.registerConfigEvent(receiver);
        
        byte[] userLen = new byte[2];
        // The length prefix counts the string's chars.
        Utils.addShortToBuffer(userLen, 0, (short)username.length());
        byte[] userbytes = username.getBytes(StandardCharsets.ISO_8859_1);
        userbytes = Utils.join(userLen, userbytes);
        
        byte[] passLen = new byte[2];
        Utils.addShortToBuffer(passLen, 0, (short)password.length());
        byte[] passbytes = password.getBytes(StandardCharsets.ISO_8859_1);
        passbytes = Utils.join(passLen, passbytes);
        
        byte[] finalMessage = Utils.join(userbytes, passbytes);
        
        return IFUConnect.sendMessage(IFU_MESSAGE.GUI_REQUEST_LOGON, finalMessage);
    }

    /**
     * Body is the 4-byte user level; the reply goes to the registered callback.
     */
    public static boolean getConfigListFromIFU(Callback receiver, int user_level){
        Utils.logger.fine("getConfigListFromIFU : User level "+user_level);
        // Register the receiver to handle our IFU_SENT_CONFIG_LIST message
        IFUConnect.registerConfigEvent(receiver);

        byte[] message = new byte[4];
        Utils.addIntToBuffer(message, 0, user_level);
        return IFUConnect.sendMessage(IFU_MESSAGE.GUI_REQUEST_CONFIG_LIST, message);
    }

    /**
     * Body is a 2-byte name length followed by the ISO-8859-1 layout name; the reply arrives as
     * IFU_SENT_CONFIG messages ending with IFU_SENT_CONFIG_COMPLETE.
     */
    public static boolean getConfigFromIFU(Callback receiver, String layoutName){
        Utils.reportMessage("Loading "+layoutName);
        // Register the receiver to handle our IFU_SENT_CONFIG messages
        IFUConnect.registerConfigEvent(receiver);

        byte[] nameLen = new byte[2];
        Utils.addShortToBuffer(nameLen, 0, (short)layoutName.length());
        byte[] namebytes = layoutName.getBytes(StandardCharsets.ISO_8859_1);
        namebytes = Utils.join(nameLen, namebytes);
        
        return IFUConnect.sendMessage(IFU_MESSAGE.GUI_REQUEST_CONFIG, namebytes);
    }

    
    /**
     * Body is the low 16 bits of sheet, then of cell; the result of sendMessage is not returned.
     */
    public static void registerRuntimeVar(int sheet, int cell)
    {
        byte[] autoVarRef = new byte[4];
        
        short sheetid = (short) (sheet & 0x0000FFFF);
        short cellid = (short) (cell & 0x0000FFFF);
        
        Utils.addShortToBuffer(autoVarRef, 0, sheetid);
        Utils.addShortToBuffer(autoVarRef, 2, cellid);

        IFUConnect.sendMessage(IFU_MESSAGE.GUI_REGISTER_VARS, autoVarRef);
    }
    
    public static void unregisterRuntimeVar(int sheet, int cell)
    {
        // Create the unsigned short raw data for the parameter group
        byte[] autoVarRef = new byte[4];
       
        short sheetid = (short) (sheet & 0x0000FFFF);
        short cellid = (short) (cell & 0x0000FFFF);
        
        Utils.addShortToBuffer(autoVarRef, 0, sheetid);
        Utils.addShortToBuffer(autoVarRef, 2, cellid);

        IFUConnect.sendMessage(IFU_MESSAGE.GUI_UNREGISTER_VARS, autoVarRef);
    }
    
    /**
     * Body is 8 bytes: sheet at offset 0, cell at 2 and the 4-byte value at 4.
     */
    public static void sendGUIControl(int sheet, int cell, int value)
    {
        // Create the unsigned short raw data for the parameter group
        byte[] controlBuf = new byte[8];

        short sheetid = (short) (sheet & 0x0000FFFF);
        short cellid = (short) (cell & 0x0000FFFF);
        
        Utils.addShortToBuffer(controlBuf, 0, sheetid);
        Utils.addShortToBuffer(controlBuf, 2, cellid);
        Utils.addIntToBuffer(controlBuf, 4, value);
        
        IFUConnect.sendMessage(IFU_MESSAGE.GUI_UPDATE_VAR, controlBuf);
    }
}
