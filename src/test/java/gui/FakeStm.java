package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import BrideRio.ConnectDialog;
import BrideRio.IFUConnect;
import BrideRio.IFUMessages;
import BrideRio.IFUMessages.IFU_MESSAGE;
import BrideRio.LogonDialog;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The tests' base: starts the program once and plays the STM server's part over the real sockets.
 * It listens on port 25100 of this machine, answers pings, and sends the messages a test asks for
 * to the GUI's port 25101. Nothing listens at NO_SERVER.
 */
public class FakeStm {

    public static final String ADDRESS = "127.0.0.1", NO_SERVER = "127.0.0.2";
    /** The layout revision that the ping answers carry, and whether pings go unanswered. */
    public static volatile int revision = 0;
    public static volatile boolean silent = false;
    private static final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private static ServerSocket server;

    /** Starts the program once, as gui.Main does, pointed at this machine. */
    @BeforeClass
    public static void startGui() {
        if (Main.mainWindow == null) {
            Main.main(new String[0]);
            System.gc();
        }
        IFUConnect.setConnectionInfo(ADDRESS, "", "");
        IFUConnect.createGUIServer();
    }

    /**
     * Listens for the GUI's messages, once for all the tests; each connection carries one message,
     * read in the order they come. Clears what was received before.
     */
    @Before
    public void listen() throws IOException {
        received.clear();
        silent = false;
        revision = 0;
        if (server != null) {
            return;
        }
        server = new ServerSocket(25100, 50, InetAddress.getByName(ADDRESS));
        new Thread(() -> {
            while (true) {
                try (DataInputStream in = new DataInputStream(server.accept().getInputStream())) {
                    in.readFully(new byte[4]);
                    int id = Short.reverseBytes(in.readShort()) - 10100;
                    byte[] body = new byte[Short.reverseBytes(in.readShort())];
                    in.readFully(body);
                    IFU_MESSAGE type = IFU_MESSAGE.values()[IFU_MESSAGE.GUI_REQUEST_LOGON.ordinal() + id];
                    received.add(new Object[] { type, body });
                    if (type == IFU_MESSAGE.GUI_PING && !silent) {
                        send(IFU_MESSAGE.IFU_SENT_PING, new byte[] { (byte) revision });
                    }
                } catch (IOException closedWithoutMessage) {
                }
            }
        }).start();
    }

    /** Disconnects the GUI and closes its dialogs. */
    @After
    public void reset() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Main.mainWindow.disconnect();
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) {
                    w.dispose();
                }
            }
        });
    }

    /** The body of the next message of this type, skipping the others. */
    public static ByteBuffer expect(IFU_MESSAGE type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Object[] m;
        while ((m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (m[0] == type) {
                return ByteBuffer.wrap((byte[]) m[1]);
            }
        }
        fail("no " + type + " received");
        return null;
    }

    /** The types of the messages received so far, cleared. */
    public static String drain() {
        StringBuilder sb = new StringBuilder();
        for (Object[] m; (m = received.poll()) != null; ) {
            sb.append(m[0]).append(' ');
        }
        return sb.toString();
    }

    /** Sends a message to the GUI as the STM does: [id][length][body]. */
    public static void send(IFU_MESSAGE type, byte[] body) throws IOException {
        try (Socket s = new Socket(ADDRESS, 25101); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            out.writeShort(10000 + type.ordinal());
            out.writeShort(body.length);
            out.write(body);
        }
    }

    /** A [length][text] string, as the GUI writes it. */
    public static String string(ByteBuffer b) {
        byte[] bytes = new byte[b.getShort()];
        b.get(bytes);
        return new String(bytes);
    }

    /**
     * Layout records from groups of four: attribute, component id, int (or an enum, for its
     * ordinal) and text.
     */
    public static byte[] records(Object... f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < f.length; i += 4) {
            out.writeByte(((GUI_ATTRIBUTES) f[i]).ordinal());
            out.writeShort((Integer) f[i + 1]);
            out.writeInt(f[i + 2] instanceof Enum ? ((Enum<?>) f[i + 2]).ordinal() : (Integer) f[i + 2]);
            out.writeShort(((String) f[i + 3]).length());
            out.writeBytes((String) f[i + 3]);
        }
        return bytes.toByteArray();
    }

    /** A variable update: an Integer, or a String. */
    public static void update(int sheet, int cell, Object value) throws IOException {
        byte[] v = value instanceof String ? ((String) value).getBytes() : ByteBuffer.allocate(4).putInt((Integer) value).array();
        send(IFU_MESSAGE.IFU_SENT_VAR_UPDATE, ByteBuffer.allocate(7 + v.length).putShort((short) sheet).putShort((short) cell)
                .putShort((short) v.length).put((byte) (value instanceof String ? 1 : 0)).put(v).array());
    }

    /** Connection > Connect: types the address into the Connect dialog and presses Connect. */
    public static ConnectDialog connect(String address) throws Exception {
        SwingUtilities.invokeLater(() -> Main.mainWindow.getJMenuBar().getMenu(1).getItem(0).doClick());
        ConnectDialog cd = window(ConnectDialog.class);
        edt(() -> find(cd, JTextField.class, t -> true).setText(address));
        edt(find(cd, JButton.class, b -> "Connect".equals(b.getText()))::doClick);
        return cd;
    }

    /** Types the name into the Logon dialog and presses Logon; the server gets the request. */
    public static LogonDialog logOn(String name) throws Exception {
        LogonDialog ld = window(LogonDialog.class);
        edt(() -> find(ld, JTextField.class, t -> !(t instanceof JPasswordField)).setText(name));
        edt(find(ld, JButton.class, b -> "Logon".equals(b.getText()))::doClick);
        assertEquals(name, string(expect(IFU_MESSAGE.GUI_REQUEST_LOGON)));
        return ld;
    }

    /** Asks for a layout as ConfigList's Load does and answers with these records. */
    public static ConfigurationView load(String name, int count, byte[] records) throws Exception {
        ConfigurationView[] cv = new ConfigurationView[1];
        SwingUtilities.invokeAndWait(() -> {
            cv[0] = new ConfigurationView();
            cv[0].setTitle(name);
            IFUMessages.getConfigFromIFU(cv[0], name);
        });
        assertEquals(name, string(expect(IFU_MESSAGE.GUI_REQUEST_CONFIG)));
        answerLoad(name, count, records);
        return cv[0];
    }

    /** Answers the GUI's request for a layout with these records. */
    public static void answerLoad(String name, int count, byte[] records) throws Exception {
        send(IFU_MESSAGE.IFU_SENT_CONFIG, records);
        send(IFU_MESSAGE.IFU_SENT_CONFIG_COMPLETE, ByteBuffer.allocate(6).putShort((short) 400).putShort((short) 300)
                .putShort((short) count).array());
        waitFor(name + " loaded", () -> MainWindow.getStatusText().equals(" " + name + " load complete"));
    }

    public static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; !ok.getAsBoolean(); i++) {
            if (i == 300) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        Window[] found = new Window[1];
        waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The first component of the type below root that passes the test. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> ok) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && ok.test(type.cast(c))) {
                return type.cast(c);
            }
            T below = c instanceof Container ? find((Container) c, type, ok) : null;
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
