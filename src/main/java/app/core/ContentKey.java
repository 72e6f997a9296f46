/*
 * Immutable composite key that combines a file name with five typed key parts and compares them
 * field by field. Instances are intended for hash-based lookup, so equals and hashCode are kept
 * consistent. Equal keys always agree on every field, which covers every field used in the hash.
 */
package app.core;

import app.collect.IndexList;
import app.collect.ValueSequence;
import app.collect.ValueSequences;
import app.collect.ValueTable;
import app.media.ConfigBuilder;
import app.util.Support;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ContentKey {
    public final String fileName;
    public final LoadingSpinner itemKey;
    public final ImageLayoutListener libraryKey;
    public final ViewState pageKey;
    public final FileModifiedKey paneKey;
    public final ShimmerTask cacheKey;

    /**
     * Stores the references as given, without copies or null checks; the parameter order differs
     * from the field order, with paneKey passed second.
     */
    public ContentKey(String fileName, FileModifiedKey paneKey, LoadingSpinner itemKey, ImageLayoutListener libraryKey, ViewState pageKey, ShimmerTask cacheKey) {
        this.fileName = fileName;
        this.itemKey = itemKey;
        this.libraryKey = libraryKey;
        this.pageKey = pageKey;
        this.paneKey = paneKey;
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj instanceof ContentKey) {
                ContentKey other = (ContentKey) obj;
                // fileName, itemKey, pageKey and cacheKey are compared null-tolerantly, while
                // paneKey and libraryKey are dereferenced on this side, so those two must be
                // non-null before a key is compared.
                return Objects.equals(this.fileName, other.fileName) && this.paneKey.equals(other.paneKey) && Objects.equals(this.itemKey, other.itemKey) && this.libraryKey.equals(other.libraryKey) && Objects.equals(this.pageKey, other.pageKey) && Objects.equals(this.cacheKey, other.cacheKey);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // fileName must be non-null here, even though equals tolerates a null file name.
        int result = this.fileName.hashCode();
        // The usual 31-multiplier chain; a null itemKey contributes 0, so keys differing only by a
        // null versus a zero-hash item collide but still compare unequal.
        result = result * 31 + (this.itemKey != null ? this.itemKey.hashCode() : 0);
        result = result * 31 + this.libraryKey.hashCode();
        result = result * 31 + this.paneKey.hashCode();
        result = result * 31 + this.pageKey.hashCode();
        // The cache key does not contribute to the hash.
        return result * 31;
    }

    static {
        ConfigBuilder configBuilder = new ConfigBuilder();
        ValueSequence emptySequence = ValueSequences.EMPTY;
        ValueTable emptyTable = ValueTable.EMPTY;
        List<?> emptyList = Collections.EMPTY_LIST;
        ValueTable emptyTable2 = ValueTable.EMPTY;
        SettingsBuilder settingsBuilder = new SettingsBuilder();
        ShimmerTask defaultCacheKey = ShimmerTask.DEFAULT;
        configBuilder.build();
        settingsBuilder.build();
        ViewState emptyPage = ViewState.EMPTY;
        IndexList.of(0, 1, 2, 3, 4);
        Support.indexKey(5);
    }
}
