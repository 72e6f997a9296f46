/*
 * Reacts to focus changes in one of six ways chosen by kind. It restyles a login input, scrolls a
 * container toward a focused row, records a focused grid index in a page window, or stores the
 * focused search item or track in a one-element array. It can also keep a focused view inside a
 * scroll view with padding. The one-element arrays are mutable slots shared with whoever built the
 * listener. The four-argument constructor ignores its presenter.
 */
package app.account.ui;

import com.peldevia.tvbox.R;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.danmaku.DataHolder;
import app.focus.PageWindow;
import app.home2.ItemPresenter;
import app.keypad.SearchTab;
import app.model.AudioTrackInfo;
import app.model.SearchItem;
import app.playback.BackgroundTask;
import ui.ViewUtils;

public final class FocusHandler2 implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public FocusHandler2(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public FocusHandler2(ItemPresenter builder, Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                FocusEditText editText = (FocusEditText) this.target;
                // The background is rebuilt on both gain and loss. On loss the tag is cleared and
                // soft input is turned off, so later D-pad focus does not open the keyboard until
                // ClickHandler kind 0 turns it on again.
                editText.setBackground(AuthPanel.createInputBackground((Context) this.argument, hasFocus));
                if (!hasFocus) {
                    editText.setTag(R.id.focus_tagged, Boolean.FALSE);
                    editText.setShowSoftInputOnFocus(false);
                }
                break;
            case 1:
                ScrollView scrollView = (ScrollView) this.target;
                LinearLayout body = (LinearLayout) this.argument;
                if (hasFocus) {
                    // The scroll is posted so that it runs after this callback has returned.
                    scrollView.post(new BackgroundTask(scrollView, body, v, 2));
                }
                break;
            case 2:
                GridLayout grid = (GridLayout) this.target;
                PageWindow window = (PageWindow) this.argument;
                if (hasFocus) {
                    // indexOfChild gives -1 when v is not a direct child of the grid, and then the
                    // window is left unchanged.
                    int child = grid.indexOfChild(v);
                    if (child >= 0) {
                        window.getClass();
                        window.setTargetIndex(child);
                    }
                }
                break;
            case 3:
                SearchItem[] focusedItems = (SearchItem[]) this.target;
                SearchItem item = (SearchItem) this.argument;
                if (hasFocus) {
                    // Only gains are recorded. Losing focus leaves the value in place, so the slot
                    // holds the most recently focused item.
                    focusedItems[0] = item;
                }
                break;
            case 4:
                AudioTrackInfo[] focusedCategories = (AudioTrackInfo[]) this.target;
                AudioTrackInfo category = (AudioTrackInfo) this.argument;
                if (hasFocus) {
                    focusedCategories[0] = category;
                }
                break;
            default:
                DataHolder store = (DataHolder) this.target;
                View container = (View) this.argument;
                // Invalidated on both gain and loss, so the view is redrawn after every focus
                // change.
                v.invalidate();
                if (hasFocus) {
                    store.updateVisibility(3);
                    ScrollView scrollView2 = SearchTab.findScrollView(container);
                    if (scrollView2 != null) {
                        // Scroll so the focused view stays inside the viewport, keeping some padding above and below.
                        int[] scrollLocation = new int[2];
                        int[] viewLocation = new int[2];
                        scrollView2.getLocationOnScreen(scrollLocation);
                        v.getLocationOnScreen(viewLocation);
                        // Converts the view's top from screen coordinates to scroll-content
                        // coordinates: its offset from the scroll view plus the current scroll.
                        int viewTop = viewLocation[1] - scrollLocation[1] + scrollView2.getScrollY();
                        int viewBottom = viewTop + v.getHeight();
                        int oldScrollY = scrollView2.getScrollY();
                        int visibleHeight = scrollView2.getHeight();
                        int topPadding = ViewUtils.scaleToScreenWidth(scrollView2.getContext(), 160.0f);
                        int bottomPadding = ViewUtils.scaleToScreenWidth(scrollView2.getContext(), 140.0f);
                        int scrollY = Math.max(0, oldScrollY);
                        // Take a 1000 px viewport with paddings of 160 and 140. A view at 900 to
                        // 1000 with scroll 0 gives 1000 - 860 = 140 > 0, so the scroll becomes
                        // 140. A view at 100 to 200 with scroll 300 scrolls to max(0, 100 - 160) =
                        // 0.
                        if (scrollY >= viewBottom - Math.max(0, visibleHeight - bottomPadding)) {
                            if (scrollY > viewTop - Math.max(0, topPadding)) {
                                scrollY = Math.max(0, viewTop - Math.max(0, topPadding));
                            }
                        } else {
                            scrollY = Math.max(0, viewBottom - Math.max(0, visibleHeight - bottomPadding));
                        }
                        // scrollTo is called only when the target differs from the current scroll.
                        if (scrollY != scrollView2.getScrollY()) {
                            scrollView2.scrollTo(0, scrollY);
                        }
                    }
                }
                break;
        }
    }
}
