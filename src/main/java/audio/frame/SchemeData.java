package audio.frame;

/**
 * How a track's samples are encrypted: the cipher mode, the encrypted and clear block counts of a
 * pattern, and the key id.
 */
public final class SchemeData {
    public final int mode;
    public final int encryptedBlocks;
    public final int clearBlocks;
    public final byte[] keyId;

    public SchemeData(int mode, int encryptedBlocks, int clearBlocks, byte[] keyId) {
        this.mode = mode;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;
        this.keyId = keyId;
    }
}
