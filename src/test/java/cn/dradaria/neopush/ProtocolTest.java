/*
 * Runs under Robolectric and checks the byte layout of the push frames in both directions. Client
 * messages are written with writeBuffer and read back field by field by the stub server's reader.
 * Server frames are built with PushServer.Frame and fed to the client parsers. Each assertion
 * fixes one field's order and width.
 */
package cn.dradaria.neopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.message.Click;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PushServer;

/** The push frames, written by one side and read by the other. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** The client's frame as the server reads it: its header's length must be its size. */
    private static PushServer.Reader serverReads(ClientMessage message, int type) throws Exception {
        ByteBufferOutputStream stream = new ByteBufferOutputStream();
        message.writeBuffer(stream);
        ByteBuffer buffer = stream.getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        // readFrame trusts the length in the header, so equal lengths show the header counts the
        // whole frame, with nothing cut off and nothing left over.
        byte[] frame = PushServer.readFrame(in);
        assertEquals("frame length", bytes.length, frame.length);
        // The first byte is the type, compared as an unsigned value.
        assertEquals(type, frame[0] & 0xff);
        return new PushServer.Reader(frame);
    }

    @Test
    public void clientFramesReachTheServerWhole() throws Exception {
        // Register, type 20, holds four strings in an order that differs from the constructor's
        // arguments, and the last of them is empty. "id" and "key" are not in the frame, since the
        // reader is at the end after four strings. The non-ASCII name goes through the string
        // encoding in both directions.
        PushServer.Reader r = serverReads(new RegisterMsg.Register("a.b", "用户7", null, "reg1", "id", "key"), 20);
        assertEquals("a.b", r.string());
        assertEquals("reg1", r.string());
        assertEquals("用户7", r.string());
        assertEquals("", r.string());
        assertTrue(r.atEnd());

        // SetAlias, type 18, starts with the request id as a single byte.
        r = serverReads(new SettingMsg.SetAlias(9, "a.b", "reg1", "20001"), 18);
        assertEquals(9, r.u8());
        assertEquals("a.b", r.string());
        assertEquals("reg1", r.string());
        assertEquals("20001", r.string());
        assertTrue(r.atEnd());

        // SetDevice, type 5, writes the number 7 as an i64 before "ui", even though the
        // constructor takes them in the other order. Only these two leading fields are checked.
        r = serverReads(new SettingMsg.SetDevice("ui", 7, "make", "model", Arrays.asList("imei1", "imei2"), "meid",
                "9.0", null), 5);
        assertEquals(7, r.i64());
        assertEquals("ui", r.string());

        // The first byte of Connect is skipped without a check. The first address byte read is
        // 127, so the IP's high byte comes first.
        r = serverReads(new Connect.Builder().setProtocolVersion(1).setPackageName("a.b").setTicket("t")
                .setDeviceId("d").setIp(0x7f000001).setNetwork(1).builder(), 1);
        r.u8();
        assertEquals(1, r.u8());
        assertEquals("a.b", r.string());
        assertEquals("t", r.string());
        assertEquals("d", r.string());
        assertEquals(127, r.u8());

        // 300 does not fit in one byte, and it arrives as 44 followed by 1, which is low byte
        // first.
        r = serverReads(new Click(300, 5L << 40), 26);
        assertEquals(300 & 0xff, r.u8());
        assertEquals(1, r.u8());
        assertEquals(5L << 40, r.i64());

        // PubAck checks the two leading bytes and both i64 ids; the strings after them are not
        // checked.
        r = serverReads(new PublishMsg.PubAck(0, 2, new long[]{7, 8}, new String[]{"a", "b"}), 8);
        assertEquals(0, r.u8());
        assertEquals(2, r.u8());
        assertEquals(7, r.i64());
        assertEquals(8, r.i64());
    }

    @Test
    public void serverFramesParseOnTheClient() {
        PushServer.Frame frame = new PushServer.Frame(7);
        // A Publish frame holds a count byte followed by that many messages, each with the fields
        // below in this order.
        frame.u8(2);
        for (int i = 0; i < 2; i++) {
            frame.u8(1);
            frame.i64(1000 + i);
            frame.string("a.b");
            frame.u8(i + 1);
            frame.string("标题" + i);
            frame.string("desc");
            // a string longer than 255 bytes, so the length's low byte has its top bit set
            frame.string(new String(new char[200]).replace('\0', 'x') + "内容");
            frame.u8(3);
            frame.u8(0x12);
            frame.u8(0);
            frame.i64(1700000000L);
            frame.i64(0);
            frame.i64(60);
            frame.string("{\"uri\":\"shopapp://x\"}");
        }
        PublishMsg.Publish publish = new PublishMsg.Publish(ByteBuffer.wrap(frame.toBytes()));
        publish.parser();
        assertEquals(2, publish.getMessageNum());
        MessageContent second = publish.getMsgs().get(1);
        assertEquals(1001, second.messageId);
        assertEquals("a.b", second.packageName);
        assertEquals(2, second.type);
        assertEquals("标题1", second.title);
        // The long content decodes whole, through to its non-ASCII end.
        assertTrue(second.content.endsWith("xx内容"));
        assertEquals(3, second.notifyId);
        assertEquals(0x12, second.notifyType);
        assertEquals(1700000000L, second.showtime);
        assertEquals(60, second.randomTime);
        assertEquals("{\"uri\":\"shopapp://x\"}", second.extra);

        frame = new PushServer.Frame(21);
        frame.u8(0xff);
        frame.string("a.b");
        RegisterMsg.RegAck ack = new RegisterMsg.RegAck(ByteBuffer.wrap(frame.toBytes()));
        ack.parser();
        // A byte of 0xff comes back as -1, so the return code is read as a signed byte.
        assertEquals(-1, ack.getReturnCode());
        assertEquals("a.b", ack.getPackageName());

        frame = new PushServer.Frame(19);
        frame.u8(0);
        frame.u8(9);
        frame.string("a.b");
        SettingMsg.SetAliasAck aliasAck = new SettingMsg.SetAliasAck(ByteBuffer.wrap(frame.toBytes()));
        aliasAck.parser();
        assertEquals(9, aliasAck.getRequestId());
        assertEquals("a.b", aliasAck.getPackageName());
        // In SetAliasAck the return code byte comes before the request id.
        assertFalse(aliasAck.getReturnCode() != 0);
    }
}
