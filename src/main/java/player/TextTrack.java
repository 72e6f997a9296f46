/*
 * Immutable description of one text track whose constructor normalizes its input. The id is
 * trimmed and must not be empty, and the other strings are trimmed with null turned into an empty
 * string. equals and hashCode cover all seven fields.
 */
package player;

import java.util.Objects;

public final class TextTrack {

    public final String id;
    public final String language;
    public final String label;
    public final String mimeType;
    public final boolean isDefault;
    public final boolean isForced;
    public final boolean isSelected;

    public TextTrack(
            String id,
            String language,
            String label,
            String mimeType,
            boolean isDefault,
            boolean isForced,
            boolean isSelected) {
        // Example: id " 3 " is stored as "3", while null or "   " becomes empty and throws
        // IllegalArgumentException.
        String normalizedId = id == null ? "" : id.trim();
        if (normalizedId.isEmpty()) {
            throw new IllegalArgumentException("Text track id must not be empty");
        }
        this.id = normalizedId;
        // Null strings become empty, so equals can compare them without null checks.
        this.language = language == null ? "" : language.trim();
        this.label = label == null ? "" : label.trim();
        this.mimeType = mimeType == null ? "" : mimeType.trim();
        this.isDefault = isDefault;
        this.isForced = isForced;
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextTrack)) return false;
        TextTrack track = (TextTrack) other;
        return isDefault == track.isDefault && isForced == track.isForced && isSelected == track.isSelected
                && id.equals(track.id) && language.equals(track.language) && label.equals(track.label)
                && mimeType.equals(track.mimeType);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal tracks always get equal hash codes.
        return Objects.hash(id, language, label, mimeType, isDefault, isForced, isSelected);
    }
}
