package player.live;

import app.image.FocusBoundary;

/**
 * Edge handlers of the live page's two columns, picked by kind: 0 is the group column's right
 * edge, which moves focus to the channel rows; 1 is the channel column's left edge, which moves it
 * back to the group rows.
 */
public final class PlayerUtils implements FocusBoundary {
    public final LiveModuleView view;
    public final int kind;

    public PlayerUtils(LiveModuleView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean isAtEdge() {
        switch (kind) {
            case 0:
                return view.focusChannelList();
            default:
                return view.focusGroupList();
        }
    }
}
