/*
 * Listens to a view group and wires the home layout's listeners onto each child added to it.
 */
package app.home2;

import android.view.View;
import android.view.ViewGroup;

public final class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final int id;
    public final HomeLayout tab_id;

    public HierarchyListener(HomeLayout homeLayout, int i) {
        this.id = i;
        this.tab_id = homeLayout;
    }

    @Override
    public final void onChildViewAdded(View view, View view2) {
        // Both branches do the same thing, so the id does not change behaviour.
        switch (id) {
            case 0:
                tab_id.wireListeners(view2);
                return;
            default:
                tab_id.wireListeners(view2);
        }
    }

    @Override
    public final void onChildViewRemoved(View view, View view2) {
    }
}
