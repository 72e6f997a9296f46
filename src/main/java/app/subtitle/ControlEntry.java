/*
 * Value holding one parsed application entry: its control code and the URL joined from a base and
 * a path. As a metadata entry it adds nothing to a builder and wraps no format or bytes. toString
 * prints both fields.
 */
package app.subtitle;

import app.core.CodecFormat;
import app.core.MetadataBuilder;
import app.core.MetadataWriter;

public final class ControlEntry implements MetadataWriter {
    public final int controlCode;
    public final String url;

    public ControlEntry(String url, int controlCode) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final void populateMetadata(MetadataBuilder builder) {
    }

    @Override
    public final CodecFormat getWrappedFormat() {
        return null;
    }

    @Override
    public final byte[] getWrappedBytes() {
        return null;
    }

    @Override
    public final String toString() {
        return "Ait(controlCode=" + this.controlCode + ",url=" + this.url + ")";
    }
}
