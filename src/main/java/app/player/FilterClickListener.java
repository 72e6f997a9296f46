/*
 * Handles clicks on skip and filter chips, with kind choosing the behaviour. Kinds 0 and 1 call
 * the player's skipTime for index with true and false respectively, refresh the intro/outro chip
 * texts and move focus to a third chip. Kind 2 replaces one field of a category key held in a
 * one-element array, marks the clicked chip as the only selected one in its row and runs the load
 * callback.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;

import app.image.TextChip;
import app.focus.LoadTask;
import model.CategoryKey;
import model.FilterGroup;
import app.text.TextFactory;

public final class FilterClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * These fields are typed Object because their meaning depends on kind: the player and chips
     * for kinds 0 and 1, and the key holder, filter group, row and load task for kind 2.
     */
    public final Object host;
    public final int index;
    public final Object source;
    public final View container;
    public final Object callback;

    public FilterClickListener(PlayerModuleView host, int index, TextChip source, TextChip container, TextChip callback, int kind) {
        this.kind = kind;
        this.host = host;
        this.index = index;
        this.source = source;
        this.container = container;
        this.callback = callback;
    }

    /**
     * This constructor always sets kind 2.
     */
    public FilterClickListener(CategoryKey[] host, FilterGroup source, int index, LinearLayout container, LoadTask callback) {
        this.kind = 2;
        this.host = host;
        this.source = source;
        this.index = index;
        this.container = container;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                PlayerModuleView host = (PlayerModuleView) this.host;
                TextChip source = (TextChip) this.source;
                TextChip container = (TextChip) this.container;
                TextChip callback = (TextChip) this.callback;
                int index = this.index;
                host.skipTime(index, true);
                host.updateIntroOutroText(index, source, container);
                PlayerModuleView.forceFocus(callback);
                return;
            }
            case 1: {
                PlayerModuleView host = (PlayerModuleView) this.host;
                TextChip source = (TextChip) this.source;
                TextChip container = (TextChip) this.container;
                TextChip callback = (TextChip) this.callback;
                int index = this.index;
                host.skipTime(index, false);
                host.updateIntroOutroText(index, source, container);
                PlayerModuleView.forceFocus(callback);
                return;
            }
            default: {
                // The array acts as a holder. A new key is written to element 0 in place of the
                // old one, which is never modified here.
                CategoryKey[] host = (CategoryKey[]) this.host;
                FilterGroup source = (FilterGroup) this.source;
                LinearLayout container = (LinearLayout) this.container;
                LoadTask callback = (LoadTask) this.callback;
                String key = source.name;
                String value = source.valueAt(index);
                CategoryKey current = host[0];
                // Picking a channel resets every other filter
                if ("\u9891\u9053".equals(key)) {
                    host[0] = new CategoryKey(value, "", "", "", "", "", current.sort);
                } else if ("\u7c7b\u578b".equals(key)) {
                    host[0] = new CategoryKey(current.channel, value, current.plot, current.area, current.year, current.language, current.sort);
                } else if ("\u5267\u60c5".equals(key)) {
                    host[0] = new CategoryKey(current.channel, current.type, value, current.area, current.year, current.language, current.sort);
                } else if ("\u5730\u533a".equals(key)) {
                    host[0] = new CategoryKey(current.channel, current.type, current.plot, value, current.year, current.language, current.sort);
                } else if ("\u5e74\u4efd".equals(key)) {
                    host[0] = new CategoryKey(current.channel, current.type, current.plot, current.area, value, current.language, current.sort);
                } else if ("\u8bed\u8a00".equals(key)) {
                    host[0] = new CategoryKey(current.channel, current.type, current.plot, current.area, current.year, value, current.sort);
                } else if ("\u6392\u5e8f".equals(key)) {
                    host[0] = new CategoryKey(current.channel, current.type, current.plot, current.area, current.year, current.language, value);
                }
                // Selection is recomputed for every child, so any previously selected chip in the
                // row is cleared.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    TextFactory.setChipSelected(child, child == view);
                }
                // The callback runs last, after the key and the selection have been updated.
                callback.run();
                return;
            }
        }
    }

}
