/*
 * Holder of an ICY metadata block: the raw bytes together with a title and a url string. As a
 * MetadataWriter it copies a non-null title into a MetadataBuilder and reports no wrapped format
 * or bytes. Equality and hashing look only at the raw bytes, so two instances with the same bytes
 * are equal even if their title or url differ.
 */
package app.icy;

import java.util.Arrays;

import app.core.CodecFormat;
import app.core.MetadataBuilder;
import app.core.MetadataWriter;

public final class IcyMetadata implements MetadataWriter {
    public final byte[] rawMetadata;
    public final String title;
    public final String url;

    public IcyMetadata(byte[] rawMetadata, String title, String url) {
        this.rawMetadata = rawMetadata;
        this.title = title;
        this.url = url;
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
    public final void populateMetadata(MetadataBuilder metadataBuilder) {
        String str = this.title;
        if (str != null) {
            metadataBuilder.title = str;
        }
    }

    @Override
    public final String toString() {
        // toString throws on a null rawMetadata, whereas Arrays.equals and Arrays.hashCode accept
        // null.
        int length = this.rawMetadata.length;
        return "ICY: title=\"" + this.title + "\", url=\"" + this.url + "\", rawMetadata.length=\"" + length + "\"";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IcyMetadata.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.rawMetadata, ((IcyMetadata) obj).rawMetadata);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.rawMetadata);
    }
}
