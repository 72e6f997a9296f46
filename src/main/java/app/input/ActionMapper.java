package app.input;

/**
 * Turns the 1-based codes that the key, focus and layout code passes around into the 0-based case
 * numbers its switches test: directions 1 to 4 (left, right, up, down) become 0 to 3, as do focus
 * targets, player actions, menu types and module layout types. 0, the code for nothing, becomes
 * -1, which every switch leaves to its default branch.
 */
public final class ActionMapper {

    public static int ordinal(int code) {
        return code - 1;
    }

    public static int toMode(int direction) {
        return ordinal(direction);
    }

    public static int toAction(int action) {
        return ordinal(action);
    }

    public static int menuOrdinal(int menuType) {
        return ordinal(menuType);
    }

    /** Row height strategy of a home module: 1 for landscape cards, 2 for wide cards. */
    public static int mapLayoutType(int layoutType) {
        return ordinal(layoutType);
    }

    /** FocusMove hashes its boundary through this, so equal boundaries hash alike. */
    public static int toHash(int boundary) {
        return Integer.hashCode(boundary);
    }
}
