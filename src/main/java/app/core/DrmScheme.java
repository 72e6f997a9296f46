package app.core;

import java.util.UUID;

/**
 * The DRM scheme a session without protection reports. The project plays only clear content, so
 * its uuid is the nil UUID, the one no DRM system claims.
 */
public final class DrmScheme {
    public static final UUID uuid = new UUID(0L, 0L);

    private DrmScheme() {
    }
}
