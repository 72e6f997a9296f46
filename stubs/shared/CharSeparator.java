package shared;

/**
 * Stand-in for the string-splitting library's single-character separator matcher.
 */
public final class CharSeparator {
    public final char separator;

    public CharSeparator(char separator) {
        this.separator = separator;
    }
}
