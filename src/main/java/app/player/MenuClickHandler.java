/*
 * Handles clicks in two modes. Mode 0 builds a scrollable details overlay from the playlist
 * detail: actors, plot, and an HTML description converted to text. It adds the overlay centered on
 * the Activity's decor view and stores it in overlayHost. Other modes flip the episode order,
 * rebuild the list, open the episode panel and queue focus onto the selected episode.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.text.TextFactory;
import ui.ViewUtils;

public final class MenuClickHandler implements android.view.View.OnClickListener {

    public final int mode;
    public final PlayerModuleView p;
    public final Context context;

    public MenuClickHandler(PlayerModuleView p, Context context, int mode) {
        this.mode = mode;
        this.p = p;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            // Nothing happens unless containerLayout and playlist both exist; any earlier side
            // overlay is removed first.
            if (p.containerLayout != null && p.playlist != null) {
                p.removeSideOverlay();
                Context context = this.context;
                // The stored context must be an Activity, because the overlay is added to its
                // window's decor view.
                FrameLayout root = (FrameLayout) ((Activity) context).getWindow().getDecorView();
                FocusLayout overlay = new FocusLayout(p, context, 0);
                overlay.setFocusable(true);
                overlay.setFocusableInTouchMode(false);
                overlay.setBackground(PlayerModuleView.createGradientBackground(context));
                // Padding and sizes are passed through ViewUtils.scaleToScreenWidth rather than
                // used as raw pixels.
                overlay.setPadding(ViewUtils.scaleToScreenWidth(context, 28f),
                        ViewUtils.scaleToScreenWidth(context, 24f),
                        ViewUtils.scaleToScreenWidth(context, 28f),
                        ViewUtils.scaleToScreenWidth(context, 24f));
                ScrollView scroll = new ScrollView(context);
                scroll.setFillViewport(true);
                scroll.setFocusable(true);
                scroll.setFocusableInTouchMode(false);
                scroll.setVerticalScrollBarEnabled(true);
                LinearLayout body = new LinearLayout(context);
                // Orientation 1 is VERTICAL, stacking the labeled lines above the description.
                body.setOrientation(1);
                PlayerModuleView.addLabeledText(context, body, "演员", p.playlist.detail.actors, 0);
                PlayerModuleView.addLabeledText(context, body, "剧情", p.playlist.detail.plot, 0);
                TextView description = TextFactory.createTextView(context,
                        PlayerModuleView.htmlToText(p.playlist.detail.description),
                        22f, Color.WHITE, 0);
                // Unit 0 is pixels, so the already scaled size is applied unchanged.
                description.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22f));
                description.setSingleLine(false);
                description.setLineSpacing(0f, 1.55f);
                // Full width (-1) and content height (-2); the top margin separates the
                // description from the labeled lines.
                LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
                descriptionParams.topMargin = ViewUtils.scaleToScreenWidth(context, 18f);
                body.addView(description, descriptionParams);
                scroll.addView(body, new FrameLayout.LayoutParams(-1, -2));
                overlay.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
                // A fixed scaled size of 980 by 420, centered by gravity 17 (CENTER).
                root.addView(overlay, new FrameLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context, 980f),
                        ViewUtils.scaleToScreenWidth(context, 420f), 17));
                p.overlayHost = overlay;
                // Focus goes to the scroll view so D-pad keys scroll the text.
                scroll.requestFocus();
            }
            break;
        default:
            // Same order flip as ClickHandler kind 0, but the context falls back to this handler's
            // own, and the episode panel is opened afterwards.
            p.episodeDescending = !p.episodeDescending;
            p.episodePage = p.computePage(p.selectedIndex);
            Context c0 = p.secondaryItem == null ? this.context : p.secondaryItem.getContext();
            p.refreshList(c0);
            p.showEpisodePanel();
            // indexInPage converts selectedIndex into its position within episodePage for the
            // current order and list size, and focus is queued for that position.
            p.requestFocusLater(VodParser.indexInPage(p.selectedIndex, p.episodePage, p.getItems().size(), p.episodeDescending));
        }
    }
}
