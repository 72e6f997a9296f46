/*
 * Maps an absolute media URI, given as apply's input, to a string URL on the local proxy for the
 * source key held in source.first.
 */
package app.playback.cache;

import android.util.Base64;

import app.danmaku.DataHolder;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * Kind 0 delegates to server.buildLocalUrl. Any other kind builds the loopback URL directly from the
 * source key.
 */
public final class PlaybackUrlMapper implements Function {
    public final int kind;
    public final DanmakuSource server;
    public final DataHolder source;

    public PlaybackUrlMapper(DanmakuSource server, DataHolder source, int kind) {
        this.kind = kind;
        this.server = server;
        this.source = source;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {
            case 0:
                return server.buildLocalUrl(
                        (String) source.first, (URI) input);
            default:
                {
                    URI uri = (URI) input;
                    String key = (String) source.first;
                    String encoded = Base64.encodeToString(
                            uri.toString().getBytes(StandardCharsets.UTF_8),
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    return "http://127.0.0.1:" + ((ServerSocket) server.secondary).getLocalPort()
                            + "/vod/" + key + "/b/" + encoded + "/";
                }
        }
    }
}
