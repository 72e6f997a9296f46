package qrcode;

/*
 * Stands in for the barcode library's encode failure under the name the login panel catches; it
 * carries ZXing's WriterException as its cause.
 */
public final class EncodeException extends Exception {
    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
