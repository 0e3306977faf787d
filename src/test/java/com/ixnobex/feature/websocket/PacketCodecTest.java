/*
 * Checks that a text message encoded by TextEncoder survives PacketCodec framing unchanged. The
 * message body is encoded to bytes and wrapped in a request frame with id 0x12345678 and shorts 5
 * and 6. The test then checks the compression flag, the header pair, and that decodeResponse
 * returns the same bytes. Finally the bytes are parsed as ImMsg.SyncData to check the text,
 * sender, receiver and type.
 */
package com.ixnobex.feature.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixnobex.feature.privatemessage.data.UserInfo;
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity;
import com.ixnobex.feature.privatemessage.core.request.message.encoder.MessageHeaderFactory;
import com.ixnobex.feature.privatemessage.core.request.message.encoder.TextEncoder;
import com.ixnobex.feature.privatemessage.proto.ImMsg;
import com.ixnobex.feature.websocket.connect.PacketCodec;
import com.ixnobex.feature.websocket.model.RequestParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketCodecTest {

    @Test
    public void textMessageSurvivesFramingWithGzip() throws Exception {
        StringBuilder text = new StringBuilder();
        // 40 repeats of "hello " make 240 characters, which keeps the body above the 128-byte
        // threshold named in the assertion below.
        for (int i = 0; i < 40; i++) text.append("hello ");
        TextMessageEntity entity = new TextMessageEntity(new UserInfo("u1", null, null, 0, 0, 0), new UserInfo("u2", null, null, 0, 0, 0), text.toString());
        byte[] body = new TextEncoder(new MessageHeaderFactory()).encode(entity);

        PacketCodec codec = new PacketCodec();
        // Only the int and the first short are read back. The second short, 6, is not checked.
        ByteString frame = codec.encodeRequest(new RequestParam(0x12345678, (short) 5, (short) 6, body));

        assertEquals(1, frame.getByte(0));   // bodies over 128 bytes are gzipped
        // The pair's first value is the short given as 5, and its second value is the int id.
        Pair<Short, Integer> header = codec.decodeHeader(frame);
        assertEquals(5, (short) header.getFirst());
        assertEquals(0x12345678, (int) header.getSecond());
        // The request frame itself is decoded, so this checks that decompressing returns the exact
        // body bytes.
        byte[] decoded = codec.decodeResponse(frame);
        assertArrayEquals(body, decoded);

        // The encoder's output parses as a SyncData whose first entry holds the message.
        ImMsg.SyncData.DataEntry entry = ImMsg.SyncData.parseFrom(decoded).getData(0);
        assertEquals(text.toString(), entry.getTextMessage().getText());
        assertEquals("u1", entry.getHeader().getFrom());
        assertEquals("u2", entry.getHeader().getTo());
        assertEquals(ImMsg.IMMsgType.Text, entry.getImMsgType());
    }
}
