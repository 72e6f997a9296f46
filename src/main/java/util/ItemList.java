package util;

import java.util.ArrayList;

/**
 * The loaded items of a page window. The window reads it as an ArrayList, so it is one.
 */
public final class ItemList extends ArrayList {
}
