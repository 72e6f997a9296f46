package app.ui;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.EnumMap;
import java.util.Map;

import qrcode.CodeFormat;
import qrcode.EncodeException;
import qrcode.matrix.ModuleMatrix;

/**
 * Draws the TV login QR code: encodes the session's verification url into a matrix of the
 * requested pixel size with ZXing. kind 9 is the login panel's writer, the only one built.
 */
public final class CodeEncoder {
    public final int kind;

    public CodeEncoder(int kind) {
        this.kind = kind;
    }

    public final ModuleMatrix encode(String contents, CodeFormat format, int width, int height) throws EncodeException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Urls may carry non-ASCII query values; phones decode the code as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new ModuleMatrix(new MultiFormatWriter().encode(contents, BarcodeFormat.valueOf(format.name()), width, height, hints));
        } catch (WriterException e) {
            throw new EncodeException("QR encode failed: " + e.getMessage(), e);
        }
    }
}
