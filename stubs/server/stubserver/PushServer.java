/*
 * Stands in for the push server: a socket server on loopback (a free port, handed out in the
 * ticket that POST /push/ticket on the shop server's host answers) speaking the push client's
 * frames (a 4-byte header: type, then the frame's whole length in 3 bytes; each answer's type is
 * its request's plus one). It keeps each app's registration and alias, answers pings, and sends
 * the messages a test publishes. It also takes the client's version and crash uploads.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Runs a single loopback socket server on a free port, with one daemon thread accepting and one
 * daemon thread per connection that reads frames and answers each under this object's lock. All
 * shared state (tickets, connections, registrations, aliases, received types, acks, clicks,
 * uploads) is guarded by that lock: awaitReceived waits on it, and answer notifies after each
 * frame. A connection must begin with a Connect frame carrying an issued ticket, or it is closed.
 * Tickets are never removed once issued, so this stub accepts a ticket more than once. publish
 * writes a type 7 frame on the package's current connection.
 */
public class PushServer implements ShopServer.Api {

    private static PushServer sInstance;

    private final ServerSocket mServer;
    private final Set<String> mTickets = new HashSet<String>();
    /** The open connection of each package, by the package its Connect named. */
    private final Map<String, Connection> mConnections = new HashMap<String, Connection>();
    private final Map<String, String> mRegIds = new HashMap<String, String>();
    private final Map<String, String> mAliases = new HashMap<String, String>();
    /** The types of the frames the clients sent, in order, and the message ids they named. */
    private final List<Integer> mReceived = new ArrayList<Integer>();
    private final List<Long> mAcked = new ArrayList<Long>();
    private final List<Long> mClicked = new ArrayList<Long>();
    private final List<Map<String, String>> mUploads = new ArrayList<Map<String, String>>();
    private long mNextMessageId = 1000;

    private PushServer() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("push-stub-server") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = mServer.accept();
                        Thread reader = new Thread("push-stub-connection") {
                            @Override
                            public void run() {
                                new Connection(socket).serve();
                            }
                        };
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** The push server of this sandbox, listening from the first call on. */
    public static synchronized PushServer get() {
        if (sInstance == null) {
            try {
                sInstance = new PushServer();
            } catch (IOException e) {
                throw new IllegalStateException("push stub server: cannot listen", e);
            }
        }
        return sInstance;
    }

    /** Forgets the registrations and what the clients sent, and drops the connections. */
    synchronized void clear() {
        for (Connection connection : mConnections.values()) {
            connection.close();
        }
        mConnections.clear();
        mRegIds.clear();
        mAliases.clear();
        mReceived.clear();
        mAcked.clear();
        mClicked.clear();
        mUploads.clear();
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) {
        if ("/push/ticket".equals(a)) {
            String ticket = UUID.randomUUID().toString();
            synchronized (this) {
                mTickets.add(ticket);
            }
            JsonObject response = new JsonObject();
            response.addProperty("host", URI.create(call.base).getHost());
            response.addProperty("port", mServer.getLocalPort());
            response.addProperty("ticket", ticket);
            JsonObject reply = new JsonObject();
            reply.add("response", response);
            return reply;
        }
        if ("/push/uploadVersion".equals(a) || "/push/uploadCrash".equals(a)) {
            synchronized (this) {
                mUploads.add(new HashMap<String, String>(call.form));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            return reply;
        }
        return null;
    }

    public synchronized String regId(String packageName) {
        return mRegIds.get(packageName);
    }

    public synchronized String alias(String packageName) {
        return mAliases.get(packageName);
    }

    public synchronized boolean received(int type) {
        return mReceived.contains(type);
    }

    public synchronized boolean acked(long messageId) {
        return mAcked.contains(messageId);
    }

    public synchronized boolean clicked(long messageId) {
        return mClicked.contains(messageId);
    }

    public synchronized List<Map<String, String>> uploads() {
        return new ArrayList<Map<String, String>>(mUploads);
    }

    /**
     * Waits until the clients have sent a frame of this type (at most 10 s); false if none came.
     */
    public synchronized boolean awaitReceived(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!mReceived.contains(type) && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        return mReceived.contains(type);
    }

    /**
     * Publishes one message (type 1 pass-through, 2..7 notifications) to the package's
     * connection, shown now and never expiring; returns its id.
     */
    public long publish(String packageName, int type, String title, String description, String content,
            String extra) throws IOException {
        Connection connection;
        long id;
        synchronized (this) {
            connection = mConnections.get(packageName);
            id = mNextMessageId++;
        }
        if (connection == null) {
            throw new IllegalStateException("push stub server: " + packageName + " is not connected");
        }
        Frame frame = new Frame(7);
        frame.u8(1);
        frame.u8(0);
        frame.i64(id);
        frame.string(packageName);
        frame.u8(type);
        frame.string(title);
        frame.string(description);
        frame.string(content);
        frame.u8(1);
        frame.u8(0x03);
        frame.u8(0);
        frame.i64(0);
        frame.i64(0);
        frame.i64(0);
        frame.string(extra);
        connection.send(frame);
        return id;
    }

    /** One frame being built: the header's length is filled in when it is sent. */
    public static class Frame {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public Frame(int type) {
            bytes.write(type);
            bytes.write(0);
            bytes.write(0);
            bytes.write(0);
        }

        public void u8(int value) {
            bytes.write(value);
        }

        public void i64(long value) {
            byte[] b = ByteBuffer.allocate(8).putLong(value).array();
            bytes.write(b, 0, 8);
        }

        public void string(String value) {
            byte[] b = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
            bytes.write(b.length >> 8);
            bytes.write(b.length & 0xff);
            bytes.write(b, 0, b.length);
        }

        public byte[] toBytes() {
            byte[] b = bytes.toByteArray();
            b[1] = (byte) (b.length >> 16);
            b[2] = (byte) (b.length >> 8);
            b[3] = (byte) b.length;
            return b;
        }
    }

    /** Reads a client frame's body in order. */
    public static class Reader {
        final ByteBuffer buffer;

        public Reader(byte[] frame) {
            buffer = ByteBuffer.wrap(frame);
            buffer.position(4);
        }

        public int u8() {
            return buffer.get() & 0xff;
        }

        public long i64() {
            return buffer.getLong();
        }

        public String string() {
            int length = (buffer.get() & 0xff) << 8 | buffer.get() & 0xff;
            byte[] b = new byte[length];
            buffer.get(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        public boolean atEnd() {
            return !buffer.hasRemaining();
        }
    }

    /** Reads one client frame: its header's length says how far. */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        int length = (head[1] & 0xff) << 16 | (head[2] & 0xff) << 8 | head[3] & 0xff;
        if (length < 4) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[length];
        System.arraycopy(head, 0, frame, 0, 4);
        in.readFully(frame, 4, length - 4);
        return frame;
    }

    private class Connection {
        private final Socket mSocket;
        private String mPackage;

        Connection(Socket socket) {
            mSocket = socket;
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                // closed already
            }
        }

        synchronized void send(Frame frame) throws IOException {
            OutputStream out = mSocket.getOutputStream();
            out.write(frame.toBytes());
            out.flush();
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                while (true) {
                    byte[] frame = readFrame(in);
                    if (!answer(frame[0] & 0xff, new Reader(frame))) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (PushServer.this) {
                    if (mPackage != null && mConnections.get(mPackage) == this) {
                        mConnections.remove(mPackage);
                    }
                }
                try {
                    mSocket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }

        /** Answers one frame; false ends the connection. */
        private boolean answer(int type, Reader r) throws IOException {
            Frame reply = null;
            synchronized (PushServer.this) {
                if (type != 1 && mPackage == null) {
                    return false;
                }
                switch (type) {
                    case 0: // DisConnect
                        return false;
                    case 1: { // Connect: flag, version, package, ticket, device id, ...
                        r.u8();
                        r.u8();
                        String packageName = r.string();
                        if (!mTickets.contains(r.string())) {
                            return false;
                        }
                        mPackage = packageName;
                        mConnections.put(packageName, this);
                        break;
                    }
                    case 3: // Ping
                        reply = new Frame(4);
                        break;
                    case 5: // SetDevice
                        reply = new Frame(6);
                        reply.u8(0);
                        break;
                    case 8: { // PubAck: code, count, ids
                        r.u8();
                        int count = r.u8();
                        for (int i = 0; i < count; i++) {
                            mAcked.add(r.i64());
                        }
                        break;
                    }
                    case 12: { // GetSubScribe: package, regId
                        String packageName = r.string();
                        boolean known = r.string().equals(mRegIds.get(packageName));
                        reply = new Frame(13);
                        reply.u8(known ? 0 : 1);
                        reply.string(packageName);
                        reply.string("[]");
                        break;
                    }
                    case 14: // SubScribe: requestId, package, regId, topics
                    case 16: { // UnSubscribe
                        int requestId = r.u8();
                        String packageName = r.string();
                        boolean known = r.string().equals(mRegIds.get(packageName));
                        String topics = r.string();
                        reply = new Frame(type + 1);
                        reply.u8(known ? 0 : 1);
                        reply.u8(requestId);
                        reply.string(packageName);
                        if (type == 16) {
                            reply.string(topics);
                        }
                        break;
                    }
                    case 18: { // SetAlias: requestId, package, regId, alias
                        int requestId = r.u8();
                        String packageName = r.string();
                        boolean known = r.string().equals(mRegIds.get(packageName));
                        String alias = r.string();
                        if (known) {
                            mAliases.put(packageName, alias);
                        }
                        reply = new Frame(19);
                        reply.u8(known ? 0 : 1);
                        reply.u8(requestId);
                        reply.string(packageName);
                        break;
                    }
                    case 20: { // Register: package, regId, alias, topics
                        String packageName = r.string();
                        String regId = r.string();
                        String alias = r.string();
                        mRegIds.put(packageName, regId);
                        if (!alias.isEmpty()) {
                            mAliases.put(packageName, alias);
                        }
                        reply = new Frame(21);
                        reply.u8(0);
                        reply.string(packageName);
                        break;
                    }
                    case 22: { // UnRegister: package, regId
                        String packageName = r.string();
                        boolean known = r.string().equals(mRegIds.get(packageName));
                        if (known) {
                            mRegIds.remove(packageName);
                            mAliases.remove(packageName);
                        }
                        reply = new Frame(23);
                        reply.u8(known ? 0 : 1);
                        reply.string(packageName);
                        break;
                    }
                    case 24: { // Active: package, regId
                        String packageName = r.string();
                        String regId = r.string();
                        if (!mRegIds.containsKey(packageName)) {
                            mRegIds.put(packageName, regId);
                        }
                        break;
                    }
                    case 26: { // Click: requestId, count, ids
                        r.u8();
                        int count = r.u8();
                        for (int i = 0; i < count; i++) {
                            mClicked.add(r.i64());
                        }
                        break;
                    }
                    default: // PubRec, PubComp, Show, Down, Delete: noted only
                        break;
                }
                mReceived.add(type);
                PushServer.this.notifyAll();
            }
            if (reply != null) {
                send(reply);
            }
            return true;
        }
    }
}
