/*
 * An abstract, empty subclass of ViewUtils that adds no members of its own.
 */
package json.tree;

import ui.ViewUtils;

public abstract class JsonDefaults extends ViewUtils {
	
}
