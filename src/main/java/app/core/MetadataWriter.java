package app.core;

/**
 * One entry of decoded metadata: it can fill in the media's metadata and may wrap a format and
 * its bytes. Callers call populateMetadata, getWrappedFormat and getWrappedBytes. The entries
 * name these methods differently (apply, writeTo, write; getPayload, getFormat; getBytes,
 * getData, getRawMetadata); the defaults lead each call to the one an entry overrides, and an
 * entry that overrides none adds nothing and wraps nothing.
 */
public interface MetadataWriter {
    default void populateMetadata(MetadataBuilder builder) {
        apply(builder);
    }

    default void apply(MetadataBuilder builder) {
        writeTo(builder);
    }

    default void writeTo(MetadataBuilder builder) {
        write(builder);
    }

    default void write(MetadataBuilder builder) {
    }

    default CodecFormat getWrappedFormat() {
        return getPayload();
    }

    default CodecFormat getPayload() {
        return getFormat();
    }

    default CodecFormat getFormat() {
        return null;
    }

    default byte[] getWrappedBytes() {
        return getBytes();
    }

    default byte[] getBytes() {
        return getData();
    }

    default byte[] getData() {
        return getRawMetadata();
    }

    default byte[] getRawMetadata() {
        return null;
    }
}
