/*
 * Plain JVM tests of the API transport and reply handling and of the protobuf field reader.
 * DataHolder sends a Request through a SecureSessionClient to the backend started by AppHarness. A
 * passed-in Response collects the last HTTP status, and ApiClient.checkResponse maps reply codes
 * and messages onto exception types. The reader tests write fields with ProtoFieldHandler into its
 * ByteArrayOutputStream, mix in raw bytes, and parse the result with MessageParser or ProtoBuffer.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.api.ApiClient;
import app.api.AuthException;
import app.api.PermissionDeniedException;
import app.catalog.MessageParser;
import app.danmaku.DataHolder;
import app.media.SecureSessionClient;
import app.model.SearchItem;
import app.net.ApiResponse;
import app.net.Response;
import app.rpc.Request;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import media.ProtoBuffer;
import media.ProtoFieldHandler;
import org.junit.Test;

/** The secure session's retry and failures, the reply checks and the protobuf reader. */
public class NetworkRulesTest {
    /**
     * One boot request, shared by the transport tests.
     */
    private static final Request BOOT = new Request(1, 0, "AppBootRequest", "AppBootResponse", false);

    @Test
    public void aClockSkewReplyIsRetriedOnceWithTheServersClock() throws Exception {
        AppHarness.startBackend();
        SecureSessionClient client = new SecureSessionClient(new Response());
        DataHolder transport = new DataHolder(client, "device".getBytes(StandardCharsets.UTF_8));
        // The local clock as far behind as it goes: the stand-in answers 10002 to the first send.
        SecureSessionClient.syncClockFromServer(1L);
        // A code of 0 shows that the single retry, sent with the server's clock, succeeded.
        ApiResponse response = transport.executeRequest(BOOT, null);
        assertEquals(response.message, 0, response.code);
        assertTrue(response.body().length > 0);
    }

    @Test
    public void anHttpFailureNamesItsStatus() throws Exception {
        AppHarness.startBackend();
        Response last = new Response();
        // The client records the last HTTP status into last, which the test reads below.
        SecureSessionClient client = new SecureSessionClient(last);
        // A session the server never opened: the keys are taken as set up, so no handshake runs.
        client.started = true;
        client.cache = new byte[32];
        client.extra = "no-such-session";
        DataHolder transport = new DataHolder(client, new byte[0]);
        // The request goes out on the preset session, and the server's 401 surfaces as an
        // exception.
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> transport.executeRequest(BOOT, new byte[0]));
        assertTrue(error.getMessage(), error.getMessage().contains("status 401"));
        assertEquals(401, last.status);
    }

    @Test
    public void aReplyWithoutPayloadIsAFailingCode() {
        // An empty payload becomes a failing reply object rather than an exception, and
        // checkResponse then rejects it.
        ApiResponse response = SecureSessionClient.decryptPayload(new byte[0], new byte[32]);
        assertEquals(-1, response.code);
        assertEquals("empty response", response.message);
        assertThrows(IllegalStateException.class, () -> ApiClient.checkResponse(response));
    }

    @Test
    public void checkResponseTellsLoginPermissionAndOtherFailuresApart() {
        ApiResponse ok = reply(0, "");
        // A success returns the same object, not a copy.
        assertSame(ok, ApiClient.checkResponse(ok));
        assertThrows(AuthException.class, () -> ApiClient.checkResponse(reply(1, "需要登录")));
        // Codes 1 and 500 both become AuthException when the message asks for login, so the
        // message selects this case as well as the code.
        assertThrows(AuthException.class, () -> ApiClient.checkResponse(reply(500, "请先登录")));
        PermissionDeniedException denied = assertThrows(PermissionDeniedException.class, () -> ApiClient.checkResponse(reply(403, " VIP only ")));
        // The denial message is trimmed of surrounding spaces.
        assertEquals("VIP only", denied.getMessage());
        IllegalStateException other = assertThrows(IllegalStateException.class, () -> ApiClient.checkResponse(reply(500, "boom")));
        // Any other failure carries the code and the message together in its text.
        assertTrue(other.getMessage().contains("500 boom"));
    }

    @Test
    public void theReaderSkipsUnknownFieldsAndKeepsRepeatedOnesByTheirRule() {
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        writer.writeInt32Field(1, 42);
        writer.writeStringField("unknown", 99);
        writer.writeStringField("Old title", 5);
        // Raw bytes written to out land between the writer's own fields, in the order written.
        ByteArrayOutputStream out = (ByteArrayOutputStream) writer.target;
        // Wire type 1 is a fixed 8-byte value for unknown field 98. The reader must skip exactly 8
        // bytes, whatever their content.
        writer.writeTag(98, 1);
        out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, (byte) 0x88}, 0, 8);
        // Field 52 is the score, a little-endian float.
        writer.writeTag(52, 5);
        int score = Float.floatToIntBits(8.5f);
        for (int i = 0; i < 4; i++) {
            out.write(score >>> (8 * i));
        }
        writer.writeStringField("New title", 5);
        // Unknown fields 97, 98 and 99 cover varint, fixed 64-bit and length-delimited values, and
        // every one must be skipped.
        writer.writeInt32Field(97, 7);
        writer.writeStringField("Ann", 12);
        writer.writeStringField(" ", 12);
        writer.writeStringField("Bob", 12);
        SearchItem item = MessageParser.parseItem(out.toByteArray());
        assertEquals("42", item.id);
        assertEquals("8.5", item.score);
        // The last title wins, cast entries accumulate and blank ones are dropped.
        assertEquals("New title", item.title);
        assertEquals("Ann,Bob", item.actors);
    }

    @Test
    public void theReaderRejectsGroupsAndTruncatedValues() {
        // 0x0B is field 1 with wire type 3, a group start, which is rejected. The next inputs each
        // stop short: a varint with its continuation bit set and no following byte, a fixed32 with
        // 2 of its 4 bytes, a fixed64 with 3 of its 8, and a length of 5 with 1 byte after it.
        assertThrows(IllegalArgumentException.class, () -> new ProtoBuffer(new byte[] {(byte) 0x0B}).parseFields(new ProtoFieldHandler(14, new response.ServerResponse())));
        assertThrows(IllegalArgumentException.class, () -> new ProtoBuffer(new byte[] {0x08, (byte) 0x80}).parseFields(new ProtoFieldHandler(14, new response.ServerResponse())));
        assertThrows(IllegalArgumentException.class, () -> new ProtoBuffer(new byte[] {0x0D, 1, 2}).parseFields(new ProtoFieldHandler(14, new response.ServerResponse())));
        assertThrows(IllegalArgumentException.class, () -> new ProtoBuffer(new byte[] {0x09, 1, 2, 3}).parseFields(new ProtoFieldHandler(14, new response.ServerResponse())));
        assertThrows(IllegalArgumentException.class, () -> new ProtoBuffer(new byte[] {0x0A, 5, 1}).parseFields(new ProtoFieldHandler(14, new response.ServerResponse())));
    }

    /**
     * Builds a bare reply with only the code and message set, which is all checkResponse looks at
     * in these cases.
     */
    private static ApiResponse reply(int code, String message) {
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.message = message;
        return response;
    }
}
