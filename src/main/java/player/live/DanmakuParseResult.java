package player.live;

import android.content.Context;
import android.view.View;

import model.LiveChannel;

/**
 * Click handlers of the live page's rows, picked by kind: 1 is a channel row (value is its
 * LiveChannel), 0 a group row (value is the Context the lists are rebuilt with).
 */
public final class DanmakuParseResult implements View.OnClickListener {
    public final LiveModuleView view;
    public final int index;
    public final Object value;
    public final int kind;

    public DanmakuParseResult(LiveModuleView view, int index, Object value, int kind) {
        this.view = view;
        this.index = index;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
                view.selection.threshold = index;
                view.playChannel((LiveChannel) value);
                // The rows are rebuilt to move the highlight; updateVisibility puts focus back on
                // the playing row.
                view.buildChannelList(view.getContext());
                view.updateVisibility();
                break;
            default: {
                // A new group shows its channels from the top; the playing channel keeps playing.
                Context context = (Context) value;
                view.selection.size = index;
                view.selection.threshold = 0;
                view.buildGroupList(context);
                view.buildChannelList(context);
                view.focusChannelList();
                break;
            }
        }
    }
}
