/*
 * Holds the one connection to the push server as an enum singleton. Any failure while connecting
 * or writing closes the socket and forgets the ticket, so the next frame starts over with a fresh
 * ticket request. mSocket is shared by the sender and reader threads; whichever sees the socket
 * die sets it back to null, and a null mSocket is what makes the next send connect. Command
 * results travel back to each app as a broadcast limited to its package.
 */
package cn.dradaria.neopush.commons;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.http.RequestParam;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.Ticket;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.sdk.PushMessageReceiver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The client's connection to the push server. Frames go out one at a time on a sender thread,
 * which first connects when needed: it asks the server setting's host for a ticket, opens the
 * socket the ticket names and sends Connect. A reader thread reads the server's frames and hands
 * each to the main thread, which answers and dispatches it. Heartbeats (Ping) follow the
 * configured strategy, by alarm.
 */
public enum NeoPushSocketManager {
    INSTANCE;

    /** The types of the server's frames: each answer is the type of its request plus one. */
    public static final int PONG = 4;
    public static final int SET_DEVICE_ACK = 6;
    public static final int PUBLISH = 7;
    public static final int PUB_REL = 10;
    public static final int GET_SUB_ACK = 13;
    public static final int SUB_ACK = 15;
    public static final int UN_SUB_ACK = 17;
    public static final int SET_ALIAS_ACK = 19;
    public static final int REG_ACK = 21;
    public static final int UN_REG_ACK = 23;

    private static final String TAG = "NeoPushSocketManager";
    private static final int PROTOCOL_VERSION = 1;

    /**
     * One thread runs every connect, write and close in turn, so frames never interleave on the
     * socket and mStream is only touched here. It is a daemon, so it does not keep the process
     * alive.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "neopush-sender");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * One encoding buffer for every outgoing frame: write encodes the message into it and sends
     * its bytes from position to limit.
     */
    private final ByteBufferOutputStream mStream = new ByteBufferOutputStream();
    /**
     * Null until fetched in connect or set through changeTicket. send clears it after a failure,
     * so the next connect asks for a new one.
     */
    private Ticket mTicket;
    /**
     * Volatile because the sender thread sets it and the reader thread clears it. Null means the
     * next frame must connect first.
     */
    private volatile Socket mSocket;
    private int mRequestId;

    public void changeTicket(Ticket ticket) {
        // Takes effect at the next connect only. An open socket stays on the old ticket until it
        // is dropped, as reconnect does.
        mTicket = ticket;
    }

    /** Drops the connection; the next frame sent connects again (with the ticket in force). */
    public void reconnect(Context context) {
        // The close is queued on the sender thread ahead of the Ping, so the Ping is the frame
        // that opens the new connection.
        disconnect();
        send(context, new Ping(NetworkUtils.getNetworkType(context)));
    }

    /** Drops the connection (keeping the ticket); the next frame sent connects again. */
    public void disconnect() {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /** A new request id for the commands that carry one (one byte on the wire). */
    public synchronized int nextRequestId() {
        // Stays within one byte: after 255 the next id is (256 & 0xff) = 0, so ids repeat every
        // 256 requests. Synchronized because callers on different threads share the counter.
        mRequestId = (mRequestId + 1) & 0xff;
        return mRequestId;
    }

    public void send(final Context context, final ClientMessage message) {
        // Only the application context is held by the queued task.
        final Context appContext = context.getApplicationContext();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSocket == null) {
                        connect(appContext);
                    }
                    write(message);
                } catch (Exception e) {
                    // Any failure, a missing ticket or a refused socket included, loses this frame
                    // without a retry. The socket is closed and the ticket dropped, so the next
                    // frame fetches a new ticket.
                    NeoLog.e(TAG, "send failed: " + e);
                    close();
                    mTicket = null;
                }
            }
        });
    }

    private void connect(Context context) throws Exception {
        if (mTicket == null) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new RequestParam("package_name", context.getPackageName()));
            params.add(new RequestParam("device_id", AppUtil.getDeviceId(context)));
            // Posts the package name and device id to server_url plus PUSH_TICKET_URL. A null
            // reply ends the attempt with an IOException, which send's catch handles.
            String reply = HttpUtils.post(BuildConfig.serverUrl(context, BuildConfig.PUSH_TICKET_URL), params);
            if (reply == null) {
                throw new IOException("no ticket");
            }
            mTicket = new Ticket(reply);
        }
        final Socket socket = new Socket(mTicket.getHost(), mTicket.getPort());
        // Set before Connect is written, because write sends through mSocket.
        mSocket = socket;
        Connect.Builder builder = new Connect.Builder().setProtocolVersion(PROTOCOL_VERSION)
                .setPackageName(context.getPackageName()).setTicket(mTicket.getTicket())
                .setDeviceId(AppUtil.getDeviceId(context)).setNetwork(NetworkUtils.getNetworkType(context));
        // Connect is the first frame on each new socket, written before the reader starts and
        // before the frame that send was asked to deliver.
        write(builder.builder());
        startReader(context, socket);
    }

    private void write(ClientMessage message) throws Exception {
        message.writeBuffer(mStream);
        ByteBuffer frame = mStream.getBuffer();
        OutputStream out = mSocket.getOutputStream();
        out.write(frame.array(), frame.position(), frame.remaining());
        out.flush();
    }

    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                NeoLog.e(TAG, "close: " + e);
            }
            mSocket = null;
        }
    }

    private void startReader(final Context context, final Socket socket) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread reader = new Thread("neopush-reader") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] head = new byte[MessageHeader.LENGTH];
                    while (true) {
                        in.readFully(head);
                        // The header gives the whole frame's length, header included. The header
                        // bytes are copied to the front and only the rest is read: with an h-byte
                        // header and a length of n, n − h more bytes are read.
                        final byte[] frame = new byte[MessageHeader.lengthOf(head)];
                        System.arraycopy(head, 0, frame, 0, head.length);
                        in.readFully(frame, head.length, frame.length - head.length);
                        // Each frame is posted to the main thread, so onFrame never runs on the
                        // reader and the reader goes straight back to the next header.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onFrame(context, MessageHeader.typeOf(frame), ByteBuffer.wrap(frame));
                            }
                        });
                    }
                } catch (IOException e) {
                    // End of stream, or a close issued by the sender thread, lands here and ends
                    // the loop.
                    NeoLog.i(TAG, "connection closed: " + e);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    NeoLog.e(TAG, "close: " + e);
                }
                // The next frame sent connects again.
                if (mSocket == socket) {
                    // Cleared only while mSocket is still this reader's socket, so a newer
                    // connection the sender opened meanwhile stays in use.
                    mSocket = null;
                }
            }
        };
        // A daemon like the sender, so a read blocked on the socket does not keep the process
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Answers and hands on one frame of the server (on the main thread). */
    void onFrame(Context context, int type, ByteBuffer frame) {
        switch (type) {
            case PUBLISH: {
                PublishMsg.Publish publish = new PublishMsg.Publish(frame);
                publish.parser();
                ArrayList<MessageContent> msgs = publish.getMsgs();
                // Every message in the frame is acknowledged in one PubAck, with ids and packages
                // matched by index. The ack is queued before the messages are handed to
                // PublishMessageHandler.
                long[] ids = new long[msgs.size()];
                String[] packages = new String[msgs.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = msgs.get(i).messageId;
                    packages[i] = msgs.get(i).packageName;
                }
                send(context, new PublishMsg.PubAck(0, ids.length, ids, packages));
                PublishMessageHandler.handlePublishMessage(context, publish);
                break;
            }
            case PUB_REL: {
                PublishMsg.PubRel rel = new PublishMsg.PubRel(frame);
                rel.parser();
                // A PubRel is answered at once with a PubComp for the same message id.
                send(context, new PublishMsg.PubComp(0, rel.getMessageId()));
                break;
            }
            case REG_ACK: {
                RegisterMsg.RegAck ack = new RegisterMsg.RegAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "register_app", ack.getReturnCode());
                break;
            }
            case UN_REG_ACK: {
                RegisterMsg.UnRegAck ack = new RegisterMsg.UnRegAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "unregister_app", ack.getReturnCode());
                break;
            }
            case SET_ALIAS_ACK: {
                SettingMsg.SetAliasAck ack = new SettingMsg.SetAliasAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "set_alias", ack.getReturnCode());
                break;
            }
            case SUB_ACK: {
                SubScribeMsg.SubAck ack = new SubScribeMsg.SubAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "set_topic", ack.getReturnCode());
                break;
            }
            case UN_SUB_ACK: {
                SubScribeMsg.UnSubAck ack = new SubScribeMsg.UnSubAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "unset_topic", ack.getReturnCode());
                break;
            }
            case GET_SUB_ACK: {
                SubScribeMsg.GetSubAck ack = new SubScribeMsg.GetSubAck(frame);
                ack.parser();
                deliverResult(context, ack.getPackageName(), "getTopics", ack.getReturnCode());
                break;
            }
            default:
                // Pong and SetDeviceAck only tell that the server is there.
                NeoLog.i(TAG, "frame " + type);
        }
    }

    private static void deliverResult(Context context, String packageName, String command, int returnCode) {
        // The broadcast reaches only packageName. Return code 0 becomes result true and any other
        // code false: a SetAliasAck with code 3 arrives as command "set_alias", result false.
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(packageName);
        intent.putExtra(PushMessageReceiver.TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra("command", command);
        intent.putExtra("result", returnCode == 0);
        context.sendBroadcast(intent);
    }

    /** Sends a heartbeat and sets the alarm for the next. */
    public void ping(Context context) {
        // The Ping is only queued, so the next alarm is set whether or not it reaches the server.
        send(context, new Ping(NetworkUtils.getNetworkType(context)));
        scheduleHeartbeat(context);
    }

    /**
     * Sets the alarm that sends the next heartbeat after the strategy's next interval (seconds);
     * with the alarm switched off (interval 0) there is none.
     */
    public void scheduleHeartbeat(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("send_ping").setComponent(AppUtil.getPushServiceComponentName(context));
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time. Each set
        // therefore replaces the pending alarm instead of adding another, and cancel removes it.
        PendingIntent ping = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = Configuration.getInstance().getStrategy().getNextWakeupInterval();
        if (interval > 0) {
            // The interval is in seconds: 240 sets the alarm at now + 240000 ms. RTC_WAKEUP fires
            // it even while the device sleeps.
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000, ping);
        } else {
            alarms.cancel(ping);
        }
    }
}
