/*
 * Searches a view subtree depth first, limited to views that are keys in the weak parents map; it
 * checks a view's children before the view's own tag list.
 */
package keys;

import com.peldevia.tvbox.R;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ViewTagFinder {
    public static final ArrayList pending_modifiers = new ArrayList<>();
    public WeakHashMap parents;
    public SparseArray tags;
    public WeakReference tagRef;

    public final View findTaggedView(View view) {
        WeakHashMap parents = this.parents;
        // A null map or an absent view ends the search with null at once, so descendants of an
        // absent view are never visited even if they are in the map.
        if (parents != null && parents.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are tried from the last index down, and the first non-null result ends
                // the loop.
                for (int index = group.getChildCount() - 1; index >= 0; index--) {
                    View found = findTaggedView(group.getChildAt(index));
                    if (found != null) {
                        return found;
                    }
                }
            }
            ArrayList tagged = (ArrayList) view.getTag(R.id.brick_id_tag);
            if (tagged != null) {
                int last = tagged.size() - 1;
                if (last >= 0) {
                    tagged.get(last).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return null;
    }
}
