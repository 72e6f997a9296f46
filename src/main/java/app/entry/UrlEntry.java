/*
 * Immutable value pairing a name, kept by the NamedItem superclass, with a title and a URL, and
 * comparing and hashing on all three.
 */
package app.entry;

import java.util.Objects;

public final class UrlEntry extends NamedItem {
    public final String title;
    public final String url;

    public UrlEntry(String str, String str2, String str3) {
        super(str);
        this.title = str2;
        this.url = str3;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact-class check means a plain NamedItem, or any other subclass, never equals a
        // UrlEntry even with the same name.
        if (obj == null || UrlEntry.class != obj.getClass()) {
            return false;
        }
        UrlEntry urlEntry = (UrlEntry) obj;
        // The name is dereferenced directly, while title and url go through Objects.equals, so
        // only those two may be null here.
        if (this.name.equals(urlEntry.name) && Objects.equals(this.title, urlEntry.title) && Objects.equals(this.url, urlEntry.url)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The seed 527 is 17*31, and null fields add 0. For example, name "a" (97) with null title
        // and url gives 624, then 19344, then 599664.
        int iHashCode = this.name.hashCode() + 527;
        String str = this.title;
        int iHashCode2 = (iHashCode * 31) + (str != null ? str.hashCode() : 0);
        String str2 = this.url;
        return (iHashCode2 * 31) + (str2 != null ? str2.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The title is left out of this text even though it takes part in equality.
        return this.name + ": url=" + this.url;
    }
}
