package master.flame.danmaku.controller;

import android.view.View;

/**
 * Stand-in for the danmaku engine's (DanmakuFlameMaster's) view interface: the view a DrawHandler
 * draws into.
 */
public interface IDanmakuView {
    View getView();
}
