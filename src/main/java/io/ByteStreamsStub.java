package io;

import java.io.OutputStream;

/** An output stream that discards every byte, made once when ByteStreams loads. */
public final class ByteStreamsStub extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
