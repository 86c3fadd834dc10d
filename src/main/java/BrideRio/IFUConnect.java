/*
 * Links a GUI with a remote board over TCP in both directions, keeping all state in static fields.
 * Outgoing messages go through sendMessage, which builds an 8-byte header and hands it to
 * sendDataToSTM; that method opens a fresh socket to port 25100 for each message and closes it
 * afterwards. Incoming messages arrive on an IFUReceive thread listening on port 25101, which
 * decodes each frame and passes it to processData. processData hands the data either to the single
 * pending configuration callback or to every callback registered for a sheet/cell key. An IFUPing
 * timer task sends a ping each second and counts missed replies, and the ping reply handler uses
 * that count to restart or reload the windows after a loss.
 */
package BrideRio;

import gui.ConfigurationView;
import gui.GUIDrawArea;
import gui.Main;
import gui.Utils;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IFUConnect {


    // Connection to the GUI thread

    private static IFUReceive receiveThread;
    public static IFUPing pingThread; // This is a public to allow sensible unregistration for stop menu and forced registration for start menu.
    private static Timer pingTimer;
    /**
     * Revision byte taken from the first ping reply after a loss; compared against currentRevision
     * to choose between restarting and reloading the windows.
     */
    private static int revision;
    private static int currentRevision; //For evaluating to reload or recover layout
    private static int PingBalance; //Number of pings sent without a reply. Used for evaluating connection status.

    // GUI information (for requesting the list of layouts etc)

    private static String remoteIP;
    private static String remoteUsername;
    private static String remotePassword;
    
    // Connection to the STM server thread
    
    private static Socket txSocket = null;
    private static OutputStream txDataStream = null;
    private static boolean txconnected = false; // true while a transmit connection is open
    
    // Connection stuff for STM server thread
    
    private static final int MESSAGE_HEADER_SIZE = 8;
    /**
     * Offset of the message ID inside the outgoing header; it also equals the incoming header
     * size, a 2-byte ID plus a 2-byte length.
     */
    private static final int RECEIVED_HEADER_SIZE = 4;
    /**
     * Incoming IDs and outgoing IFU_SENT_* IDs are this value plus the enum ordinal, e.g.
     * IFU_SENT_PING (ordinal 7) is 10007.
     */
    private static final int MESSAGE_OFFSET = 10000;
    /**
     * Outgoing GUI_* IDs are this value plus a fixed number from 0 to 7, assigned in sendMessage.
     */
    private static final int GUI_MESSAGE_OFFSET = 10100;
    private static final int MESSAGE_TIMEOUT = 100;
    private static final int MESSAGE_SLEEP_TIME = 100;
    /**
     * Port on the board that every outgoing message connects to.
     */
    private static final int IFU_PORT_NUMBER = 25100;
    /**
     * Port the receive thread listens on for messages from the board.
     */
    private static final int GUI_PORT_NUMBER = 25101;
    
    // Internal data structures
    
    private static Callback configCallBack;
    /**
     * Maps generateKey(sheet, cell) to every callback waiting for updates of that variable; a key
     * is present only while its list is non-empty.
     */
    private static HashMap<Integer, LinkedList<Callback>> runtimeVars; 
    private static Vector failsList;
    /**
     * Parallel to sheetList: index i in both lists is one registered (sheet, cell) pair, with one
     * entry per key in runtimeVars.
     */
    private static List<Integer> cellList;
    private static List<Integer> sheetList;

    
    static { // Initialise all static data
        IFUConnect.pingThread = new IFUConnect.IFUPing();
    	IFUConnect.pingTimer = new Timer();
    	IFUConnect.revision = 0;
    	IFUConnect.currentRevision = 0;
    	IFUConnect.PingBalance = 0;
    	IFUConnect.txSocket = null;
        IFUConnect.txDataStream = null;
        IFUConnect.txconnected = false;
        IFUConnect.configCallBack = null;
        IFUConnect.runtimeVars  = new HashMap<Integer, LinkedList<Callback>>(); 
        IFUConnect.failsList = new Vector();
        IFUConnect.cellList = new ArrayList<Integer>();
        IFUConnect.sheetList = new ArrayList<Integer>();
    }
    
    /**
     * One shared instance is scheduled on pingTimer; start and stop only flip a flag, so the task
     * keeps firing and returns early while disabled.
     */
    public static class IFUPing extends TimerTask {
        /**
         * Static, so the flag is shared by every IFUPing object, and run reads it before doing
         * anything.
         */
        private static boolean timerEnabled = false;
        
    	/**
    	 * Timer.schedule throws IllegalStateException if this task is already scheduled, so only
    	 * the first call starts the timer; later calls just set the flag again, with the exception
    	 * swallowed.
    	 */
    	public void start(){
    		timerEnabled = true;
            try{
                pingTimer.schedule(pingThread, 5*1000, 1*1000); //Every second, after a five second delay
            }catch(Exception exception){}
    	}
    	
    	public void stop(){
    		timerEnabled = false;
    	}
    	
        /**
         * Sends one GUI_PING with a 4-byte body holding 1 and counts it as unanswered; the
         * IFU_SENT_PING handler in processData resets the count.
         */
        public void run() {
        	if(!timerEnabled) return;
        	try {
					byte[] message = new byte[4];
                    Utils.addIntToBuffer(message, 0, 1); 
                    try{sendMessage(IFUMessages.IFU_MESSAGE.GUI_PING, message);}catch(Exception ex){}
            synchronized(IFUConnect.class){ PingBalance++; }
            // The test is for exactly 3, so a loss is reported once; further missed pings raise
            // the count to 4, 5 and so on without reporting again until a reply resets it.
            if(PingBalance==3){
                    Utils.reportError("Lost connection with "+remoteIP);
                    Main.mainWindow.stopAllWindows();
            }
        	}
        	catch(Exception exception) {}
        }
    }

    /**
     * Runs the listening server: it accepts one connection at a time, reads frames from it until
     * it fails, then waits for the next connection.
     */
    protected static class IFUReceive extends Thread {
        private ServerSocket rxSocket = null;
        private Socket dataSocket = null;
        private DataInputStream inputDataStream = null;
        private volatile boolean exit = false; // Signal to kill the thread
        
        /**
         * Closing the data socket makes the blocked read in run throw, so the thread returns to
         * accept while the server socket stays open.
         */
        public void reset(){
            try{
                this.dataSocket.close();
            }
            catch(IOException ex)
            {
                System.out.println("IFUReceive - Exception during server reset");
            }
        }
        
        @Override
        public void run(){
            System.out.println("IFUReceive - Thread running");
            try{
                // Create the server
                this.rxSocket = new ServerSocket(GUI_PORT_NUMBER);
                // A timeout of 0 makes accept wait without limit.
                this.rxSocket.setSoTimeout(0);
            }
            catch (Exception exp)
            {
                System.out.println("IFUReceive - Failed to setup server socket");
                IFUConnect.receiveThread = null; // the next createGUIServer tries again
                return;
            }
            // Now have server running
            // This loop is to handle repeated connections to the GUI
            try{
                do{
                    try{
                        // Wait for data
                        System.out.println("IFUReceive - Waiting for a connection");
                        this.dataSocket = this.rxSocket.accept();
                        System.out.println("IFUReceive - Accepted connection");

                        // This loop handles data from this current connection
                        this.exit = false;
                        // DataInputStream reads big-endian, so each incoming 2-byte ID and length
                        // is taken with its high byte first.
                        this.inputDataStream = new DataInputStream(new BufferedInputStream(this.dataSocket.getInputStream()));

                        // Each frame is an unsigned 2-byte ID, an unsigned 2-byte body length,
                        // then that many body bytes; readFully blocks until the whole body has
                        // arrived.
                        do{
                            // The 2-byte message ID
                            int messageID = this.inputDataStream.readUnsignedShort();

                            System.out.println("IFUReceive - Valid message received");

                            // The 2-byte message data length
                            int dataSize = this.inputDataStream.readUnsignedShort();

                            // Now deal with the actual data, based on the size of
                            // the message ID and if there is data
                            byte[] data = null;
                            // A zero length leaves data null, so a handler that indexes the body
                            // throws and ends up in processData's catch.
                            if(dataSize > 0){
                                data = new byte[dataSize];
                                this.inputDataStream.readFully(data);
                            }
                            // Convert the unsigned integer to an enumerated value
                            if(messageID >= MESSAGE_OFFSET){
                                // Example: ID 10005 becomes index 5, IFU_SENT_VAR_UPDATE; IDs
                                // below 10000 are only logged.
                                messageID -= MESSAGE_OFFSET;

                                // An index past the last constant throws, which ends this
                                // connection like any other exception in the loop.
                                IFUMessages.IFU_MESSAGE msgType = IFUMessages.IFU_MESSAGE.values()[messageID];

                                IFUConnect.processData(msgType, data);
                            }
                            else
                                Utils.logger.warning("IFUReceive - Unexpected message with id " + messageID);
                        }while(true); // End of the inner loop
                    }
                    catch (Exception exp){
                        // Any read, decode or processing failure lands here: the connection is
                        // closed and the outer loop goes back to accept.
                        System.out.println("IFUReceive - Exception during receive loop");
                        this.dataSocket.close();
                    }
                }while(true); // End of the outer loop
            }
            catch (Exception exp){
                // Reached only when an exception escapes the inner handler; the finally block then
                // closes both sockets and the thread ends.
                System.out.println("IFUReceive - Exception during connect loop");
            }
            finally
            {
                try
                {
                    // Close the sockets if they were created
                    if(this.dataSocket != null){
                        this.dataSocket.close();
                    }

                    if(this.rxSocket != null){
                        this.rxSocket.close();
                    }
                }
                catch(Exception exp){
                    System.out.println("IFUReceive - Exception during thread shutdown");
                }
                finally{
                    System.out.println("IFUReceive - Thread killed");
                }
            }
        }
    }

    /**
     * Every member is static, so no instance is needed.
     */
    protected IFUConnect()
    {}

    /**
     * Runs on the receive thread, so every callback and window call below is made from that
     * thread.
     */
    protected static void processData(IFUMessages.IFU_MESSAGE message, byte[] data)
    {
        Utils.logger.fine("Message received");
        try
        {
            switch(message)
            {
                case IFU_SENT_ERROR:
                    if(configCallBack != null)
                    {
                        // The callback is cleared before receivedError runs, so a callback
                        // registered from inside receivedError survives.
                        Callback temp = configCallBack;
                        configCallBack = null;
                        temp.receivedError(data);
                    }
                break;

                case IFU_SENT_LOGGED_ON:
                    if(configCallBack != null)
                    {
                        // Log-on is a single-reply request, so the callback is dropped after it
                        // has been called.
                        configCallBack.receivedEvent(data);
                        configCallBack = null;
                        Utils.reportMessage("Connected");
                    }
                    else
                        Utils.logger.warning("INTERNAL ERROR : logon message received but no target available for event");
                break;

                case IFU_SENT_CONFIG_LIST:
                    if(configCallBack != null)
                    {
                        configCallBack.receivedEvent(data);
                        configCallBack = null;
                    }
                    else
                        Utils.logger.warning("INTERNAL ERROR : config list message received but no target available for event");
                break;

                case IFU_SENT_CONFIG_COMPLETE:
                {
                    // The body holds three 2-byte fields, width at offset 0, height at 2 and the
                    // expected object count at 4; it ends the exchange that IFU_SENT_CONFIG
                    // messages fed.
                    Utils.logger.fine("Recieved config complete");
                    ConfigurationView cv;
                    int index = 0;
                    int width = Utils.processByte2(data, index);
                    index += 2;
                    int height = Utils.processByte2(data, index);
                    index += 2;
                    int count = Utils.processByte2(data, index);
                    index += 2;

                    Utils.logger.fine("Setting preferred size (" + width + ", " + height + ")");
                    try {
                       // The pending callback must be the ConfigurationView that asked for the
                       // layout.
                       cv = (ConfigurationView) configCallBack;
                    }
                    catch(ClassCastException cce)
                    {
                        Utils.logger.warning("INTERNAL ERROR : Config complete recieved but target is not a configurationView");
                        Main.logException(cce);
                        break;
                    }

                    configCallBack = null;
                    GUIDrawArea da = cv.getDrawArea();
                    int actual_count = da.getComponentCount();
                    // A mismatch is only logged, and the window is still shown.
                    if(actual_count != count)
                        Utils.logger.warning("Failed to load all objects. Got "+actual_count+"/"+count);
                    da.setPreferredSize(new Dimension(width, height));
                    cv.pack();
                    Main.mainWindow.addWindow(cv);
                    Utils.reportMessage(cv.getTitle() + " load complete");
                    // The window is switched to run mode only after it has been sized, packed and
                    // added.
                    da.getGUIWindow().setRunMode(true);
                }
                break;

                case IFU_SENT_CONFIG:
                    Utils.logger.fine("Recieved config data");
                    // The callback is kept, so several config messages can reach the same view
                    // before IFU_SENT_CONFIG_COMPLETE clears it.
                    if(configCallBack != null)
                        configCallBack.receivedEvent(data);
                    else
                        Utils.logger.warning("INTERNAL ERROR : Config data recieved but no target available for event");
                break;

                case IFU_SENT_VAR_UPDATE:
                {
                    // The first two 2-byte fields name the variable; every callback registered for
                    // that key receives the whole body, including these four bytes.
                    int sheet = Utils.processByte2(data,0);
                    int cell = Utils.processByte2(data,2);
                    int key = generateKey(sheet, cell);

                    if (!runtimeVars.isEmpty() && runtimeVars.containsKey(key)) {
                        LinkedList<Callback> ll = runtimeVars.get(key);
                        Iterator<Callback> ilIterator = ll.iterator();
                        while (ilIterator.hasNext()) {
                            Callback cb = ilIterator.next();
                            cb.receivedEvent(data);
                        }
                    } else {
                        Utils.logger.warning("WARNING: Received an event but no objects have requested it for ( sheet: " + sheet + ", cell: " + cell + ", key: " + key + ")");
                    }

                }
                break;

                // These IDs are accepted and ignored.
                case GUI_UPDATE_VAR:
                case IFU_SENT_DISCONNECT:
                break;

                case IFU_SENT_PING:
                	// A count of 3 or more means the loss was reported, so this reply marks a
                	// reconnection; the first body byte is the board's revision.
                	if(PingBalance >= 3){
                		revision = Utils.toInt(data[0]);
                		pingThread.stop();
                		Utils.reportMessage("Reconnected to "+remoteIP);
                		// The ping is stopped and the receive thread sleeps 3 seconds before the
                		// windows are touched; no other incoming frame is read during this pause.
                		Thread.sleep(3000);
                		// Restart the layouts if the revision is unchanged, otherwise reload them
                		if(revision == currentRevision){ 
                			Main.mainWindow.startAllWindows();
                		}
                		else{
                			// A changed revision reloads the windows and records the new value, so
                			// the next reconnection with the same revision only restarts them.
                			Main.mainWindow.reloadAllWindows();
                			currentRevision = revision;
                		}
                		pingThread.start();
                	}
                	// Any ping reply, after a loss or not, sets the count of unanswered pings back
                	// to zero.
                	synchronized(IFUConnect.class){ PingBalance = 0; }
                break;

                default:
                    Utils.logger.warning("INTERNAL ERROR: Unexpected GUI message received " + message);
                break;
            }
        } catch(Exception excpt)
        {
                // Any failure while handling a message also clears the pending configuration
                // callback, which abandons an exchange in progress.
                Utils.reportError("There was an error processing an network message");
                Utils.logger.severe("Invalid message: "+message+" values "+Arrays.toString(data));
                Main.logException(excpt);
                configCallBack = null;
        }
    }

    /**
     * remoteIP is the host that connectToSTM opens its socket to and the name used in connection
     * messages.
     */
    public static void setConnectionInfo(String IPaddress, String username, String passwd)
    {
        remoteIP = IPaddress;
        remoteUsername = username;
        remotePassword = passwd;
    }

    /**
     * Create the server socket and thread for the top-level, responsible for listening for
     * and receiving data from the STM board
     * @return always true
     */
    public static boolean createGUIServer(){
        // Only one receive thread is started; the thread sets this field back to null when it
        // cannot open its server socket, so a later call can try again.
        if(IFUConnect.receiveThread != null)
        {
            return true;
        }

        // Create and start the receive thread
        IFUConnect.receiveThread = new IFUReceive();
        IFUConnect.receiveThread.start();
        return true;
    }

    /**
     * Closes the current data connection of the receive thread
     */
    private static void stopGUIServer()
    {
        try{
            // Any exception, including receiveThread or its data socket still being null, is
            // caught and only printed.
            IFUConnect.receiveThread.reset();
        }
        catch(Exception ex)
        {
            System.out.println("Failed to send kill to receive thread");
        }
    }

    /**
     * Stops the ping and, once a connection has been made (sendDataToSTM closes its socket after
     * every message, so txconnected alone does not tell), asks the STM to disconnect.
     */
    public static void disconnectFromSTM()
    {
        // Stopping the ping first keeps a disconnect from being counted as missed pings and
        // reported as a lost connection.
        pingThread.stop();
    	if(txSocket != null){
    		stopGUIServer();
            byte[] message = new byte[4];
            Utils.addIntToBuffer(message, 0, 1); //Just some not null value
            // sendMessage opens its own fresh connection for this request, since sendDataToSTM
            // leaves txconnected false after each message.
            sendMessage(IFUMessages.IFU_MESSAGE.GUI_REQUEST_DISCONNECT, message);
	    	try {
				txSocket.close();
			} catch (Exception ex) {
				Logger.getLogger(IFUConnect.class.getName()).log(Level.SEVERE, null, ex);
			}
	    	// Nulling the socket makes a second disconnect a no-op until another message has been
	    	// sent.
	    	txSocket = null;
	    	txconnected = false;
    	}

    }

    /**
     * Opens the outgoing socket to remoteIP on port 25100; on failure all three transmit fields
     * are reset and false is returned.
     */
    public static synchronized boolean connectToSTM(){
    	System.out.println("Trying to connect");
        try {
            txSocket = new Socket(remoteIP, IFU_PORT_NUMBER);
            txDataStream = txSocket.getOutputStream();
        } catch (Exception ex) {
            txSocket = null;
            txDataStream = null;
            txconnected = false;
            System.out.println("Unable to connect");
            return false;
        }
        txconnected = true;
        System.out.println("Connected to STM");
        return true;
    }

    /**
     * Sends a packed message over a fresh connection; the first four bytes
     * are overwritten with the local address.
     * @param data
     * @return true if the message was sent
     */
    private static synchronized boolean sendDataToSTM(byte[] data){
    	// If the connection attempt fails, txSocket stays null, the next line throws, and the
    	// catch returns false.
    	if(!txconnected) connectToSTM();
        try{
        	// The four address bytes are written in reverse order into header bytes 0-3, which
        	// sendMessage leaves free for them.
        	byte[] localAddress = txSocket.getLocalAddress().getAddress();
            data[0] = localAddress[3];
            data[1] = localAddress[2];
            data[2] = localAddress[1];
            data[3] = localAddress[0];
            txDataStream.write(data);
            txDataStream.flush();
            // The socket is closed after every message and txconnected cleared, so each send
            // reconnects first.
            txSocket.close();
            txconnected = false;
        }
        catch (Exception ex){
            System.out.println("Error when sending data to STM");
            try {
				if(txSocket != null) txSocket.close();
			} catch (IOException ex1) {
				Logger.getLogger(IFUConnect.class.getName()).log(Level.SEVERE, null, ex1);
			};
            txconnected = false;
            return false;
        }
        System.out.println("Sent message OK");
        return true;
    }
    
    /**
     * Wrapper for the packing of a message before sending it.
     * @param messageType
     * @param messageBody
     * @return true if the message was sent
     */
    public static boolean sendMessage(IFUMessages.IFU_MESSAGE messageType, byte[] messageBody){
        System.out.println("sendMessage( " + messageType + " )");

        // Bytes 0-3 stay zero here and are filled in later by sendDataToSTM.
        byte[] messageHeader = new byte[MESSAGE_HEADER_SIZE];
        short messageID = 0;

        // Start with the message ID
        // Convert the enumeration to an integer
        switch(messageType){
            // Messages sent by the IFU
            case IFU_SENT_ERROR:
            case IFU_SENT_LOGGED_ON:
            case IFU_SENT_CONFIG_LIST:
            case IFU_SENT_CONFIG_COMPLETE:
            case IFU_SENT_CONFIG:
            case IFU_SENT_VAR_UPDATE:
            case IFU_SENT_DISCONNECT:
            case IFU_SENT_PING:
                // IFU_SENT_* types map by ordinal, e.g. IFU_SENT_CONFIG (ordinal 3) gives 10003.
                messageID = (short) (MESSAGE_OFFSET + messageType.ordinal());
                break;

            default:
                switch(messageType)
                {
                    case GUI_UPDATE_VAR:
                        // GUI_* types map to fixed numbers, e.g. GUI_PING gives 10107 and
                        // GUI_REQUEST_LOGON gives 10100.
                        messageID = (short) (GUI_MESSAGE_OFFSET + 5);
                        break;
                    case GUI_REQUEST_LOGON:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 0);
                        break;
                    case GUI_REQUEST_CONFIG_LIST:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 1);
                        break;
                    case GUI_REQUEST_CONFIG:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 2);
                        break;
                    case GUI_REGISTER_VARS:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 3);
                        break;
                    case GUI_UNREGISTER_VARS:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 4);
                        break;
                    case GUI_REQUEST_DISCONNECT:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 6);
                        break;
                    case GUI_PING:
                        messageID = (short) (GUI_MESSAGE_OFFSET + 7);
                        break;
                }
                break;
        }


        // Now have the message ID, need to ensure it is reversed due to the
        // required little-endian data pack
        short dataLen = 0;
        // A null body sends only the 8-byte header, with a length of 0.
        if(messageBody != null){
            dataLen = (short) messageBody.length;
        }

        // Pack the data length and message ID into the buffer
        Utils.addShortToBuffer(messageHeader, RECEIVED_HEADER_SIZE, Short.reverseBytes(messageID));
        // Both the ID and the length are byte-swapped with Short.reverseBytes before Utils writes
        // them at offsets 4 and 6.
        Utils.addShortToBuffer(messageHeader, RECEIVED_HEADER_SIZE + 2, Short.reverseBytes(dataLen));

        // Check for extra data
        if(messageBody != null){
            // The body is appended after the header, so the address that sendDataToSTM writes
            // never touches body bytes.
            byte[] finalMessage = Utils.join(messageHeader, messageBody);
            return sendDataToSTM(finalMessage);
        }else{
            return sendDataToSTM(messageHeader);
        }
    }

    /**
     * Registers a callback with the configuration event
     * @param cb
     */
    public static void registerConfigEvent(Callback cb)
    {
        // Replaces any pending callback; processData delivers configuration replies only to this
        // one.
        configCallBack = cb;
    }

    public static boolean isConfigEventRegistered()
    {
        return (configCallBack != null);
    }

    /**
     * Registers a callback with a particular runtime event
     * @param sheetId
     * @param cellId
     * @param cb
     */
    public static void registerRuntimeEvent(int sheetId, int cellId, Callback cb)
    {
        // Create a combined key
        int key = generateKey(sheetId, cellId);

        System.out.println("registerRuntimeEvent ("+sheetId + ", "+cellId+") : key = " + key);

        // If the events are empty, or key is not inside the map,
        // then create new storage
        LinkedList<Callback> ll = null;
        // The first registration of a pair creates its callback list and records the pair in
        // sheetList and cellList.
        if(runtimeVars.isEmpty() || !runtimeVars.containsKey(key))
        {
            sheetList.add(sheetId);
            cellList.add(cellId);
            ll = new LinkedList<Callback>();
            runtimeVars.put(key, ll);
        }else{
            ll = runtimeVars.get(key);
        }

        // A register message is sent to the board on every call, including for a key that is
        // already registered.
        IFUMessages.registerRuntimeVar(sheetId, cellId);

        // The same callback may be added more than once, and it then receives each update once per
        // entry.
        ll.add(cb);
    }

    public static void unregisterRuntimeEvent(int sheetId, int cellId, Callback cb)
    {
        // Create a combined key
        int key = generateKey(sheetId, cellId);

        System.out.println("unregisterRuntimeEvent ("+sheetId + ", "+cellId+") : key = " + key);

        if(runtimeVars.isEmpty() || !runtimeVars.containsKey(key))
        {
            Utils.logger.warning("INTERNAL ERROR: System cannot unregister " + cb);
            return;
        }

        LinkedList<Callback> ll = runtimeVars.get(key);
        // LinkedList.remove drops only the first matching entry, so a callback added twice must be
        // removed twice.
        ll.remove(cb);

        // Only when the last callback for a key is removed are the key, its list pair and the
        // board's registration dropped.
        if(ll.isEmpty())
        {
            runtimeVars.remove(key);
            for(int i = 0; i < sheetList.size(); i++)
                if(sheetList.get(i) == sheetId && cellList.get(i) == cellId){
                    sheetList.remove(i);
                    cellList.remove(i);
                    break;
                }
            IFUMessages.unregisterRuntimeVar(sheetId, cellId);
        }
    }

    /**
     * Sends an unregister for every recorded pair, then a register for each, in list order.
     */
    public static synchronized void reregisterAllAutoVars()
    {
        for(int i = 0; i < sheetList.size(); i++)
            IFUMessages.unregisterRuntimeVar(sheetList.get(i), cellList.get(i));
        
        for(int i = 0; i < sheetList.size(); i++)
            IFUMessages.registerRuntimeVar(sheetList.get(i), cellList.get(i));
    }

    private static int generateKey(int sheet, int cell)
    {
        // Sheet moves up 12 bits and is OR-ed with cell, e.g. sheet 2, cell 5 gives 8192 | 5 =
        // 8197; keys stay distinct only while cell is below 4096.
        return (sheet << 12) | cell;
    }
}
