package qrcode;

/*
 * Stands in for the barcode library's format enum under the name the login panel imports; the
 * encoding itself is ZXing's (com.google.zxing:core), see app.ui.CodeEncoder.
 */
public enum CodeFormat {
    QR_CODE
}
