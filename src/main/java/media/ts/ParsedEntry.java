package media.ts;

/**
 * One subtitle service from a program map's subtitling descriptor: its language and the four
 * bytes that carry the subtitling type and page ids.
 */
public final class ParsedEntry {
    public final String language;
    public final byte[] initializationData;

    public ParsedEntry(String language, byte[] initializationData) {
        this.language = language;
        this.initializationData = initializationData;
    }
}
