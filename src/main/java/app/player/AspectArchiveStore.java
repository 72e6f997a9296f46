package app.player;

/**
 * Edits the custom picture-size archives kept in the account's client data.
 */
public final class AspectArchiveStore {
    /**
     * Marks the archive with the id deleted at nowMs and returns the client data to upload; the
     * entries are kept in VodParser's format.
     */
    public static String remove(String clientData, String id, long nowMs) {
        return VodParser.deleteEntry(clientData, id, nowMs);
    }
}
