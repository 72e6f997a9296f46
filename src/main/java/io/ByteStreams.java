/*
 * Reads an input stream fully into one byte array. toByteArray fills a queue of chunk buffers that
 * grow as reading goes on, then drainToArray joins the first given number of bytes from those
 * chunks into an array of exactly that length. The total is capped at 2147483639 bytes, and a
 * longer input fails with OutOfMemoryError.
 */
package io;

import app.image.TvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {
    static {
        new ByteStreamsStub();
    }

    /**
     * Takes chunks in queue order. If the first chunk already holds exactly i bytes, it is
     * returned without copying. Otherwise it is resized to i and the rest is filled from later
     * chunks, taking only as many bytes from each as are still missing. An empty queue gives an
     * empty array whatever i is. For example, chunks of 128 and 512 bytes with i = 300 copy the
     * first chunk into 300 bytes, then 172 bytes of the second at offset 128.
     */
    public static byte[] drainToArray(ArrayDeque arrayDeque, int i) {
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] bArr = (byte[]) arrayDeque.remove();
        if (bArr.length == i) {
            return bArr;
        }
        int length = i - bArr.length;
        byte[] copyOf = Arrays.copyOf(bArr, i);
        while (length > 0) {
            byte[] bArr2 = (byte[]) arrayDeque.remove();
            int min = Math.min(length, bArr2.length);
            System.arraycopy(bArr2, 0, copyOf, i - length, min);
            length -= min;
        }
        return copyOf;
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ArrayDeque arrayDeque = new ArrayDeque(20);
        // Integer.highestOneBit(0) is 0, so this picks 128 bytes for the first buffer.
        int min = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int i2 = 0;
        while (i2 < 2147483639) {
            // The last buffer shrinks so the running total can never pass the cap.
            byte[] bArr = new byte[Math.min(min, 2147483639 - i2)];
            arrayDeque.add(bArr);
            int i3 = 0;
            while (i3 < bArr.length) {
                int read = inputStream.read(bArr, i3, bArr.length - i3);
                if (read == -1) {
                    // i2 counts the bytes read across all buffers, and the last buffer is usually
                    // only partly filled, so the result is trimmed to i2.
                    return drainToArray(arrayDeque, i2);
                }
                i3 += read;
                i2 += read;
            }
            // Grow the next buffer: quadruple while small, then double.
            if (min < 4096) {
                // Starting from 128, the sizes go 512, 2048, then 8192, after which each buffer is
                // twice the one before.
                min = TvUtils.clampToInt((long) min * 4);
            } else {
                min = TvUtils.clampToInt((long) min * 2);
            }
        }
        // With exactly the cap read, any further byte means the input cannot fit.
        if (inputStream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return drainToArray(arrayDeque, 2147483639);
    }
}
