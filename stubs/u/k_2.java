package u;

import W0.s_2;

/**
 * Stand-in for the media engine's player id: b holds its metrics log session id. Callers lock the
 * id itself while they replace it.
 */
public final class k_2 {
    public final s_2 b = new s_2();
}
