/*
 * Represents an embedded picture block: type, MIME type, description, dimensions, color depth,
 * color count and raw image bytes. read parses it from a packet buffer field by field. Equality
 * and hashing cover every field, comparing the bytes by content. As a metadata entry it returns
 * null for format and data, and writes only its bytes and picture type to a builder.
 */
package app.picture;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.core.MetadataWriter;
import app.core.CodecUtils;
import app.core.CodecFormat;
import app.core.MetadataBuilder;

import util.PacketBuffer;

public final class Picture implements MetadataWriter {
    public final int pictureType;
    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int colorDepth;
    public final int colorCount;
    public final byte[] data;

    public Picture(int pictureType, String mimeType, String description, int width, int height, int colorDepth,
                   int colorCount, byte[] data) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.data = data;
    }

    /**
     * Reads in fixed order: type, MIME length and ASCII text, description length and UTF-8 text,
     * width, height, depth, color count, then data length and bytes. Each length is read just
     * before its contents, so the reads must follow this exact order.
     */
    public static Picture read(PacketBuffer packetBuffer) {
        int pictureType = packetBuffer.readInt();
        // The MIME type is normalized before it is stored, so equals and hashCode compare the
        // normalized value.
        String mimeType = CodecUtils.normalize(packetBuffer.readString(packetBuffer.readInt(),
                StandardCharsets.US_ASCII));
        String description = packetBuffer.readString(packetBuffer.readInt(), StandardCharsets.UTF_8);
        int width = packetBuffer.readInt();
        int height = packetBuffer.readInt();
        int colorDepth = packetBuffer.readInt();
        int colorCount = packetBuffer.readInt();
        // The array size comes straight from the buffer's length field, and readBytes fills the
        // whole array.
        byte[] data = new byte[packetBuffer.readInt()];
        packetBuffer.readBytes(data, 0, data.length);
        return new Picture(pictureType, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class check, so only Picture instances can compare equal.
        if (other == null || Picture.class != other.getClass()) {
            return false;
        }
        Picture picture = (Picture) other;
        return pictureType == picture.pictureType
                && mimeType.equals(picture.mimeType)
                && description.equals(picture.description)
                && width == picture.width
                && height == picture.height
                && colorDepth == picture.colorDepth
                && colorCount == picture.colorCount
                && Arrays.equals(data, picture.data);
    }

    @Override
    public int hashCode() {
        // Combines fields with the 17 and 31 scheme in the same order as equals, hashing the bytes
        // by content so equal pictures hash alike.
        int result = 17;
        result = 31 * result + pictureType;
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + colorDepth;
        result = 31 * result + colorCount;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public CodecFormat getFormat() {
        return null;
    }

    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public void writeTo(MetadataBuilder metadataBuilder) {
        // Only the bytes and picture type reach the builder; MIME type, description and dimensions
        // are not passed.
        metadataBuilder.write(data, pictureType);
    }

    @Override
    public String toString() {
        // Shows only MIME type and description, leaving out the image bytes.
        return "Picture: mimeType=" + mimeType + ", description=" + description;
    }
}
