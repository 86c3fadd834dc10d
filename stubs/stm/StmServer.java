/*
 * Stand-in for the STM server, the host that commands the field equipment; it is not rebuilt here.
 * It lets the GUI's own code run: it answers logon, layout list and layout requests from the text
 * files of a data folder, keeps a table of variables, sends their values to the GUIs registered for
 * them and answers pings with its layout revision. A line typed on its input, "set SHEET CELL
 * VALUE", stands for the field changing a variable. It prints one line for each message received.
 *
 * Start (after "mvn -q compile"): java -cp target/classes stubs/stm/StmServer.java DATA [REVISION]
 * DATA holds "users" (a username and its level per line) and layouts/NAME, one file per layout:
 * "LEVEL WIDTH HEIGHT", then records "ATTRIBUTE ID INT [TEXT]" (see the README).
 */

import BrideRio.IFUMessages.IFU_MESSAGE;
import GUIObjects.GUIObject.GUI_ATTRIBUTES;
import GUIObjects.GUIObject.GUI_OBJECT_TYPE;
import gui.Main.GUI_USER_LEVELS;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StmServer {

    static final int IFU_PORT_NUMBER = 25100, GUI_PORT_NUMBER = 25101;
    static final int MESSAGE_OFFSET = 10000, GUI_MESSAGE_OFFSET = 10100;
    // the objects that GUIDrawArea adds as components, which the config complete count is about
    static final Set<GUI_OBJECT_TYPE> COMPONENTS = EnumSet.of(GUI_OBJECT_TYPE.DETECTOR, GUI_OBJECT_TYPE.TEXT,
            GUI_OBJECT_TYPE.CHECK, GUI_OBJECT_TYPE.COMBO, GUI_OBJECT_TYPE.SLIDER, GUI_OBJECT_TYPE.BUTTON,
            GUI_OBJECT_TYPE.CIRCLE);

    static Path data;
    static int revision;
    static final Map<String, Object> values = new HashMap<>();           // "sheet cell" -> Integer or String
    static final Map<String, Set<String>> registered = new HashMap<>();  // "sheet cell" -> GUI addresses

    public static void main(String[] args) throws IOException {
        data = Paths.get(args[0]);
        revision = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true); // so that it can be restarted at once
        server.bind(new InetSocketAddress(IFU_PORT_NUMBER));
        System.out.println("STM stand-in on port " + IFU_PORT_NUMBER + ", layout revision " + revision);
        new Thread(StmServer::console).start();
        while (true) {
            Socket socket = server.accept();
            // one thread a connection: the GUI may hold one open long before its message comes
            new Thread(() -> receive(socket)).start();
        }
    }

    /** Reads the one message of a connection: [IPv4, last octet first][id LE][length LE][body]. */
    static void receive(Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            byte[] ip = new byte[4];
            in.readFully(ip);
            String sender = (ip[3] & 255) + "." + (ip[2] & 255) + "." + (ip[1] & 255) + "." + (ip[0] & 255);
            int id = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
            byte[] body = new byte[Short.toUnsignedInt(Short.reverseBytes(in.readShort()))];
            in.readFully(body);
            handle(sender, IFU_MESSAGE.values()[IFU_MESSAGE.GUI_REQUEST_LOGON.ordinal() + id - GUI_MESSAGE_OFFSET],
                    ByteBuffer.wrap(body));
        } catch (EOFException ex) {
            // closed without a message
        } catch (Exception ex) {
            System.out.println("Bad message: " + ex);
        }
    }

    static synchronized void handle(String from, IFU_MESSAGE message, ByteBuffer body) throws IOException {
        String line = message + " from " + from;
        switch (message) {
            case GUI_REQUEST_LOGON: {
                String user = string(body);
                System.out.println(line + ": " + user);
                String level = find(Files.readAllLines(data.resolve("users")), user);
                if (level == null) {
                    send(from, IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
                } else {
                    // the GUI reverses the bytes of the level
                    send(from, IFU_MESSAGE.IFU_SENT_LOGGED_ON, ByteBuffer.allocate(4)
                            .putInt(Integer.reverseBytes(GUI_USER_LEVELS.valueOf(level.trim()).ordinal())).array());
                }
                break;
            }
            case GUI_REQUEST_CONFIG_LIST: {
                String level = GUI_USER_LEVELS.values()[body.getInt()].name();
                System.out.println(line + ": " + level);
                List<String> names = new ArrayList<>();
                for (Path file : Files.newDirectoryStream(data.resolve("layouts"))) {
                    String layoutLevel = Files.readAllLines(file).get(0).split(" ")[0];
                    if (layoutLevel.equals(level) || layoutLevel.equals(GUI_USER_LEVELS.ALL.name())) {
                        names.add(file.getFileName().toString());
                    }
                }
                if (names.isEmpty()) {
                    send(from, IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
                    break;
                }
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(list);
                out.writeShort(names.size());
                for (String name : names) {
                    out.writeShort(name.length());
                    out.writeBytes(name);
                }
                send(from, IFU_MESSAGE.IFU_SENT_CONFIG_LIST, list.toByteArray());
                break;
            }
            case GUI_REQUEST_CONFIG: {
                String name = string(body);
                System.out.println(line + ": " + name);
                Path file = data.resolve("layouts").resolve(name);
                if (!Files.isRegularFile(file)) {
                    send(from, IFU_MESSAGE.IFU_SENT_ERROR, new byte[0]);
                } else {
                    sendLayout(from, Files.readAllLines(file));
                }
                break;
            }
            case GUI_REGISTER_VARS: {
                String key = body.getShort() + " " + body.getShort();
                System.out.println(line + ": " + key);
                registered.computeIfAbsent(key, k -> new HashSet<>()).add(from);
                send(from, IFU_MESSAGE.IFU_SENT_VAR_UPDATE, varUpdate(key));
                break;
            }
            case GUI_UNREGISTER_VARS: {
                String key = body.getShort() + " " + body.getShort();
                System.out.println(line + ": " + key);
                registered.getOrDefault(key, new HashSet<>()).remove(from);
                break;
            }
            case GUI_UPDATE_VAR: {
                String key = body.getShort() + " " + body.getShort();
                int value = body.getInt();
                System.out.println(line + ": " + key + " = " + value);
                set(key, value);
                break;
            }
            case GUI_REQUEST_DISCONNECT:
                System.out.println(line);
                for (Set<String> guis : registered.values()) {
                    guis.remove(from);
                }
                break;
            case GUI_PING:
                System.out.println(line);
                send(from, IFU_MESSAGE.IFU_SENT_PING, new byte[] { (byte) revision });
                break;
            default:
                System.out.println(line + ": not for the STM");
        }
    }

    /** [length][bytes], one character a byte (ISO-8859-1), as the GUI writes and reads them */
    static String string(ByteBuffer body) {
        byte[] bytes = new byte[body.getShort()];
        body.get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** The word after the given first word on one of the lines, or null. */
    static String find(List<String> lines, String first) {
        for (String l : lines) {
            String[] words = l.trim().split("\\s+", 2);
            if (words.length == 2 && words[0].equals(first)) {
                return words[1];
            }
        }
        return null;
    }

    /** Sends the records of a layout file, then [width][height][count of components]. */
    static void sendLayout(String to, List<String> lines) throws IOException {
        String[] size = lines.get(0).split(" ");
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(records);
        int count = 0;
        for (String l : lines.subList(1, lines.size())) {
            if (l.trim().isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] f = l.split(" ", 4);
            GUI_ATTRIBUTES attribute = GUI_ATTRIBUTES.valueOf(f[0]);
            int value;
            if (attribute == GUI_ATTRIBUTES.NAME) {
                GUI_OBJECT_TYPE type = GUI_OBJECT_TYPE.valueOf(f[2]);
                count += COMPONENTS.contains(type) ? 1 : 0;
                value = type.ordinal();
            } else {
                value = Integer.decode(f[2]);
            }
            String text = f.length > 3 ? f[3] : "";
            // a message holds whole records and stays under 65536 bytes
            if (records.size() + 9 + text.length() > 65000) {
                send(to, IFU_MESSAGE.IFU_SENT_CONFIG, records.toByteArray());
                records.reset();
            }
            out.writeByte(attribute.ordinal());
            out.writeShort(Integer.parseInt(f[1]));
            out.writeInt(value);
            out.writeShort(text.length());
            out.writeBytes(text);
        }
        send(to, IFU_MESSAGE.IFU_SENT_CONFIG, records.toByteArray());
        send(to, IFU_MESSAGE.IFU_SENT_CONFIG_COMPLETE, ByteBuffer.allocate(6).putShort(Short.parseShort(size[1]))
                .putShort(Short.parseShort(size[2])).putShort((short) count).array());
    }

    /** [sheet][cell][length][0 and the int, or 1 and the string] */
    static byte[] varUpdate(String key) {
        String[] cell = key.split(" ");
        Object value = values.getOrDefault(key, 0);
        byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.ISO_8859_1) : ByteBuffer.allocate(4).putInt((Integer) value).array();
        return ByteBuffer.allocate(7 + bytes.length).putShort(Short.parseShort(cell[0])).putShort(Short.parseShort(cell[1]))
                .putShort((short) bytes.length).put((byte) (value instanceof String ? 1 : 0)).put(bytes).array();
    }

    /** Stores a value and, when it changed, sends it to every GUI registered for its cell. */
    static synchronized void set(String key, Object value) {
        if (value.equals(values.getOrDefault(key, 0))) {
            return;
        }
        values.put(key, value);
        for (String gui : registered.getOrDefault(key, new HashSet<>())) {
            send(gui, IFU_MESSAGE.IFU_SENT_VAR_UPDATE, varUpdate(key));
        }
    }

    /** Opens a connection to the GUI and writes [id][length][body], big-endian. */
    static void send(String to, IFU_MESSAGE message, byte[] body) {
        try (Socket socket = new Socket(to, GUI_PORT_NUMBER);
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            out.writeShort(MESSAGE_OFFSET + message.ordinal());
            out.writeShort(body.length);
            out.write(body);
        } catch (IOException ex) {
            System.out.println("Cannot send " + message + " to " + to + ": " + ex.getMessage());
        }
    }

    /** "set SHEET CELL VALUE": VALUE an int (0x... allowed) or else text. */
    static void console() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String l; (l = in.readLine()) != null; ) {
                String[] f = l.trim().split("\\s+", 4);
                if (f.length != 4 || !f[0].equals("set") || !(f[1] + " " + f[2]).matches("\\d{1,4} \\d{1,4}")) {
                    System.out.println("Type: set SHEET CELL VALUE");
                    continue;
                }
                Object value;
                try {
                    value = Integer.decode(f[3]);
                } catch (NumberFormatException ex) {
                    value = f[3];
                }
                set(Short.parseShort(f[1]) + " " + Short.parseShort(f[2]), value);
            }
        } catch (IOException ex) {
            System.out.println("Console closed: " + ex);
        }
    }
}
