/*
 * Builds the profile tab of a TV home screen as an ItemPresenter. createView wraps an empty
 * vertical container in a Page and shows a loading status in it. It then hands that container to
 * TvUtils.startModuleLoad together with a catalog loader, a HomeSectionTask holding this presenter
 * and the page, and an error task. buildContent fills the same container from an AccountInfo: a
 * header row with avatar, name and an account card, a row of quick-entry cards, and a horizontal
 * row of recent-watch cards. isVipLabel picks colors and texts from the membership label, and
 * bindMenuClick turns a card title into a route for its click listener.
 */
package app.profile;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account.ui.ActionClickListener;
import app.api.CatalogLoader;
import app.api.HomeSectionTask;
import app.api.ApiClient;
import app.focus.ErrorMessageTask;
import app.focus2.LinearFocusRequester;
import app.home.KeyNavigationListener;
import app.home2.AuthPresenter;
import app.home2.DetailFocusListener;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;
import app.image.TextChip;
import app.image.TvUtils;
import app.layout.LayoutFactory;
import app.model.AccountInfo;
import app.model.AudioTrackInfo;
import app.model.SearchItem;
import app.playback.PlayerPanel;
import app.playback.cache.PlaybackCacheManager;
import app.text.TextFactory;
import app.ui.MediaHelper;
import app.ui.UiActionTask;
import ui.ViewUtils;

public final class ProfilePage implements ItemPresenter {
    public final DetailFocusListener resolver;
    public final AuthPresenter repository;
    /**
     * Passed into each Page that createView builds.
     */
    public final ScreenTask imageLoader;
    public final ScreenTask navigator;

    public ProfilePage(DetailFocusListener resolver, AuthPresenter repository, ScreenTask imageLoader, ScreenTask navigator) {
        this.resolver = resolver;
        this.repository = repository;
        this.imageLoader = imageLoader;
        this.navigator = navigator;
    }

    @Override
    public String getLabel() {
        // Fixed tab label; getSubtitle below returns the fixed key "profile".
        return "\u6211\u7684";
    }

    @Override
    public String getSubtitle() {
        return "profile";
    }

    @Override
    public View createView(final Context context, final ApiClient dataSource) {
        // A new Page, panel and content container are made on every call, so each returned view
        // has its own state.
        Page page = new Page(context, imageLoader);
        page.setFillViewport(false);
        page.setClipToPadding(false);
        // Uses dp here (4 top, 24 bottom), while the rows inside are sized with
        // scaleToScreenWidth.
        page.setPadding(0, ViewUtils.dpToPx(context, 4), 0, ViewUtils.dpToPx(context, 24));
        ViewGroup panel = LayoutFactory.createGroup(
                context,
                1,
                3
        );
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the panel fills the page's width and grows
        // with its content.
        page.addView(panel, new FrameLayout.LayoutParams(-1, -2));

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        panel.addView(content, new LinearLayout.LayoutParams(-1, -2));
        // Lets the Page reach the container that the load tasks fill.
        page.content = content;
        // buildContent begins with removeAllViews, so this status view is dropped once content is
        // built into the same container.
        TvUtils.showStatus(context, content, "\u52a0\u8f7d\u4e2d");
        // The same content container goes to both the success task and the error task, so
        // whichever runs writes into the view the page shows.
        TvUtils.startModuleLoad(
                content,
                new CatalogLoader(dataSource, 5),
                new HomeSectionTask(this, context, content, dataSource, page),
                new ErrorMessageTask(context, content, 8)
        );
        return page;
    }

    /**
     * Nothing is held that needs freeing; isVisible and isFocused below always return false.
     */
    @Override
    public void release() {
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    /**
     * Clears content and rebuilds it from viewModel in a fixed order: header row, quick-entry
     * section, recent-watch section, hidden footer, bottom spacer. It creates and attaches views,
     * so it must run on the UI thread. viewModel.membership and viewModel.recentWatch must be
     * non-null, because membership is trimmed in isVipLabel and recentWatch.isEmpty() is called.
     */
    public final void buildContent(
            final Context context,
            final LinearLayout content,
            final ApiClient dataSource,
            final AccountInfo viewModel
    ) {
        // Removing old children first means a second call replaces the page rather than appending
        // a copy.
        content.removeAllViews();

        LinearLayout quickEntryRow = new LinearLayout(context);
        quickEntryRow.setOrientation(LinearLayout.HORIZONTAL);
        quickEntryRow.setPadding(
                ViewUtils.scaleToScreenWidth(context,34),
                ViewUtils.scaleToScreenWidth(context,32),
                ViewUtils.scaleToScreenWidth(context,34),
                ViewUtils.scaleToScreenWidth(context,32)
        );
        quickEntryRow.setBackgroundResource(R.drawable.home_featured_card_bg);

        // Despite its name, name holds viewModel.avatarUrl and is only used as the avatar image
        // source.
        final String name = viewModel.avatarUrl;
        final List<AudioTrackInfo> recentWatch = viewModel.recentWatch;
        final boolean loggedIn = viewModel.loggedIn;
        final String membershipBadge = viewModel.membership;
        FrameLayout avatarSlot = new FrameLayout(context);
        avatarSlot.setFocusable(false);
        avatarSlot.setFocusableInTouchMode(false);
        // Three-way status color, shared by the ring and the badge stroke. For example, membership
        // "vip plus" uppercases to contain VIP, so the ring starts at 0xFFE7C875; a logged-in
        // non-VIP gets 0xFF27B0FF, a guest 0xFFB9C7DA.
        int avatarSurfaceColor = isVipLabel(membershipBadge) ? 0xFFE7C875
                : loggedIn ? 0xFF27B0FF
                : 0xFFB9C7DA;
        // Diagonal gradient from the status color to faint white. The slot is 154 scaled units and
        // the well inside is 146, centered, so 4 units of this ring show on each side.
        GradientDrawable avatarStroke = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{avatarSurfaceColor, 0x66FFFFFF, 0x1AFFFFFF}
        );
        avatarStroke.setShape(GradientDrawable.OVAL);
        avatarStroke.setStroke(ViewUtils.scaleToScreenWidth(context,1), 0x33FFFFFF);
        avatarSlot.setBackground(avatarStroke);
        // The slot is not clipped, so the badge in its corner can draw over the ring; the well
        // below is clipped to the outline its provider gives.
        avatarSlot.setClipToOutline(false);

        FrameLayout avatarWell = new FrameLayout(context);
        avatarWell.setOutlineProvider(new ClipOutlineProvider(0));
        GradientDrawable avatarWellBg = new GradientDrawable();
        avatarWellBg.setShape(GradientDrawable.OVAL);
        avatarWellBg.setColor(0xFF17233A);
        avatarWell.setBackground(avatarWellBg);
        avatarWell.setClipToOutline(true);
        avatarSlot.addView(
                avatarWell,
                new FrameLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context,146),
                        ViewUtils.scaleToScreenWidth(context,146),
                        Gravity.CENTER
                )
        );

        ImageView avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setOutlineProvider(new ClipOutlineProvider(1));
        avatarView.setClipToOutline(true);
        avatarWell.addView(avatarView, new FrameLayout.LayoutParams(-1, -1));
        // Guests always get an empty URL and the placeholder. A logged-in user whose normalized
        // URL comes back empty also falls into the placeholder branch.
        String avatarUrl = loggedIn ? ImageLoader.normalizeUrl(name, "https") : "";
        if (avatarUrl.isEmpty()) {
            // The 34-unit inset plus FIT_CENTER shrinks the placeholder icon inside the circle
            // instead of cropping it.
            int placeholderPadding = ViewUtils.scaleToScreenWidth(context,34);
            avatarView.setPadding(
                    placeholderPadding,
                    placeholderPadding,
                    placeholderPadding,
                    placeholderPadding
            );
            avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            avatarView.setBackgroundColor(0x00000000);
            avatarView.setImageResource(R.drawable.ic_profile_avatar);
        } else {
            // Both branches set padding, scale type and background explicitly, so the view ends in
            // a known state whichever branch runs.
            avatarView.setPadding(0, 0, 0, 0);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarView.setBackgroundColor(0x00000000);
            ImageLoader.display(
                    avatarView,
                    avatarUrl,
                    new UiActionTask(context, avatarView, 20),
                    ImageKind.COVER,
                    420,
                    640
            );
        }

        // "VIP" for VIP labels, otherwise one of two fixed strings depending on loggedIn.
        String displayMembership = isVipLabel(membershipBadge) ? "VIP" : loggedIn ? "\u666e\u901a" : "\u6e38\u5ba2\u6a21\u5f0f";
        TextView membershipTextView = TextFactory.createText(
                context,
                displayMembership,
                13,
                isVipLabel(membershipBadge) ? 0xFFFFE9A6 : 0xFFFFFFFF,
                Typeface.BOLD
        );
        // TextFactory gets the design size 13, which is then replaced by a pixel size scaled to
        // screen width; COMPLEX_UNIT_PX makes the value raw pixels. The other text views below
        // follow the same pattern.
        membershipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,13));
        membershipTextView.setGravity(Gravity.CENTER);
        membershipTextView.setMinWidth(ViewUtils.scaleToScreenWidth(context,50));
        membershipTextView.setMaxWidth(ViewUtils.scaleToScreenWidth(context,110));
        membershipTextView.setSingleLine(true);
        // Same three-way choice as avatarSurfaceColor; change both together to keep ring and badge
        // matching.
        int badgeStroke = isVipLabel(membershipBadge) ? 0xFFE7C875 : loggedIn ? 0xFF27B0FF : 0xFFB9C7DA;
        GradientDrawable membershipBg = new GradientDrawable();
        membershipBg.setColor(0xF5101722);
        membershipBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context,4));
        membershipBg.setStroke(ViewUtils.scaleToScreenWidth(context,1), badgeStroke);
        membershipTextView.setBackground(membershipBg);
        // Anchored to the slot's bottom-right corner with a 5-unit inset, 26 units high, and as
        // wide as its text within the 50 to 110 limits set above.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context,26), Gravity.RIGHT | Gravity.BOTTOM);
        badgeParams.rightMargin = ViewUtils.scaleToScreenWidth(context,5);
        badgeParams.bottomMargin = ViewUtils.scaleToScreenWidth(context,5);
        avatarSlot.addView(membershipTextView, badgeParams);
        quickEntryRow.addView(
                avatarSlot,
                new LinearLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context,154),
                        ViewUtils.scaleToScreenWidth(context,154)
                )
        );

        // The fixed heights in this column add up to the avatar size: 52 + 12 + 34 + 8 + 48 = 154.
        LinearLayout profileInfo = new LinearLayout(context);
        profileInfo.setOrientation(LinearLayout.VERTICAL);
        profileInfo.setPadding(ViewUtils.scaleToScreenWidth(context,30), 0, 0, 0);
        TextView nameTextView = TextFactory.createText(context, viewModel.nickname, 42, 0xFFFFFFFF, Typeface.BOLD);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,42));
        profileInfo.addView(nameTextView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,52)));
        View nameSpacer = new View(context);
        profileInfo.addView(nameSpacer, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,12)));
        // Shows the raw membership label; its color depends only on loggedIn, not on VIP status.
        TextView membershipDetail = TextFactory.createText(context, membershipBadge, 22, loggedIn ? 0xFFFFE9A6 : 0xFFB9C7DA, Typeface.BOLD);
        membershipDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,22));
        profileInfo.addView(membershipDetail, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,34)));
        View detailSpacer = new View(context);
        profileInfo.addView(detailSpacer, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,8)));
        TextView supportTextView = TextFactory.createText(context, viewModel.summary, 17, 0xFF7F8EA5, Typeface.NORMAL);
        supportTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,17));
        supportTextView.setSingleLine(false);
        supportTextView.setMaxLines(2);
        profileInfo.addView(supportTextView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,48)));
        quickEntryRow.addView(
                profileInfo,
                new LinearLayout.LayoutParams(0, -1, 1)
        );

        LinearLayout membershipCard = new LinearLayout(context);
        membershipCard.setOrientation(LinearLayout.VERTICAL);
        membershipCard.setPadding(
                ViewUtils.scaleToScreenWidth(context,22),
                ViewUtils.scaleToScreenWidth(context,22),
                ViewUtils.scaleToScreenWidth(context,22),
                ViewUtils.scaleToScreenWidth(context,22)
        );
        boolean vip = isVipLabel(membershipBadge);
        GradientDrawable membershipCardBg;
        // A logged-in non-VIP gets a flat fill with a 4-unit radius. VIP users and guests get a
        // diagonal gradient with a 24-unit radius, tinted by status. For a guest the gradient
        // starts at 0x1F97A6C4 and the stroke is 0x6197A6C4.
        if (loggedIn && !vip) {
            membershipCardBg = new GradientDrawable();
            membershipCardBg.setColor(0x8037A8FF);
            membershipCardBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context,4));
            membershipCardBg.setStroke(ViewUtils.scaleToScreenWidth(context,1), 0x33FFFFFF);
        } else {
            membershipCardBg = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{vip ? 0x33E7C875 : loggedIn ? 0x3327B0FF : 0x1F97A6C4, 0x24101D31}
            );
            membershipCardBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context,24));
            membershipCardBg.setStroke(ViewUtils.scaleToScreenWidth(context,1), vip ? 0x61E7C875 : loggedIn ? 0x6127B0FF : 0x6197A6C4);
        }
        membershipCard.setBackground(membershipCardBg);
        // Focusable for D-pad navigation but not in touch mode, so it can hold focus without
        // taking it on touch.
        membershipCard.setFocusable(true);
        membershipCard.setFocusableInTouchMode(false);
        membershipCard.setOnKeyListener(new DanmakuParseResult(0));

        LinearLayout membershipHead = new LinearLayout(context);
        membershipHead.setOrientation(LinearLayout.HORIZONTAL);
        membershipHead.setGravity(Gravity.CENTER_VERTICAL);
        // One of two glyphs, chosen only by VIP status, in gold for VIP and blue otherwise.
        TextView starMark = TextFactory.createText(
                context,
                vip ? "\u25C6" : "\u2605",
                30,
                vip ? 0xFFFFE9A6 : 0xFF27B0FF,
                Typeface.BOLD
        );
        starMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,30));
        starMark.setGravity(Gravity.CENTER);
        membershipHead.addView(
                starMark,
                new LinearLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context,36),
                        ViewUtils.scaleToScreenWidth(context,34)
                )
        );
        // Title text has three variants: VIP, logged in, or guest.
        TextView membershipTitle = TextFactory.createText(
                context,
                vip ? "\u4F1A\u5458\u6743\u76CA" : loggedIn ? "\u8D26\u53F7\u6743\u76CA" : "\u767B\u5F55\u540C\u6B65",
                21,
                0xFFFFFFFF,
                Typeface.BOLD
        );
        membershipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,21));
        LinearLayout.LayoutParams membershipTitleParams = new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context,34), 1);
        membershipTitleParams.leftMargin = ViewUtils.scaleToScreenWidth(context,10);
        membershipHead.addView(membershipTitle, membershipTitleParams);
        membershipCard.addView(membershipHead, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,34)));

        TextView membershipDesc = TextFactory.createText(
                context,
                vip ? "\u4E13\u5C5E\u5185\u5BB9\u548C\u4F1A\u5458\u6743\u76CA\u5DF2\u5728\u5F53\u524D\u8D26\u53F7\u751F\u6548" : loggedIn ? "\u8D26\u53F7\u5DF2\u540C\u6B65\uFF0C\u53EF\u7EE7\u7EED\u7BA1\u7406\u4E2A\u4EBA\u8D44\u6599\u4E0E\u89C2\u770B\u8BB0\u5F55" : "\u767B\u5F55\u4F1A\u5458\u8D26\u53F7\u540E\uFF0C\u53EF\u5728\u7535\u89C6\u7AEF\u540C\u6B65\u4E13\u5C5E\u6743\u76CA",
                16,
                0xFFB9C7DA,
                Typeface.NORMAL
        );
        membershipDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,16));
        membershipDesc.setSingleLine(false);
        // At most three lines inside a 64-unit-high slot.
        membershipDesc.setMaxLines(3);
        membershipCard.addView(
                membershipDesc,
                new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,64))
        );

        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        // One of two labels chosen by loggedIn; bindMenuClick below receives this label for
        // guests.
        String actionLabel = !loggedIn
                ? "\u53BB\u767B\u5F55"
                : "\u9000\u51FA\u767B\u5f55";
        TextChip actionButton = TextFactory.createChip(context, actionLabel, 20);
        // renderAndFocus looks up this tag to give the chip the first focus after a rebuild.
        actionButton.setTag("first_content_focus");
        actionButton.setDesignTextSize(18);
        actionButton.setMinSizeDp(0, 54);
        View profileAction = actionButton;
        LinearLayout profileActionRow = actionRow;
        // One ParseState is shared by the button and the card; the two PlayerUtils wrappers differ
        // only in their integer argument.
        ParseState actionRunnable = new ParseState(this, content, context, dataSource, viewModel, 1);
        if (loggedIn) {
            profileAction.setOnClickListener(new PlayerUtils(actionRunnable, 0));
            membershipCard.setOnClickListener(new PlayerUtils(actionRunnable, 1));
        } else {
            bindMenuClick(profileAction, actionLabel);
            bindMenuClick(membershipCard, actionLabel);
        }
        profileActionRow.addView(
                profileAction,
                new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context,54), 1)
        );
        ViewUtils.setRowKeyListener(profileActionRow, new MediaHelper(15), new LinearFocusRequester(content, 5), new MediaHelper(15), new MediaHelper(15));
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,54));
        actionRowParams.topMargin = ViewUtils.scaleToScreenWidth(context,10);
        membershipCard.addView(profileActionRow, actionRowParams);
        // The card has a fixed 400-unit width and fills the header row's height.
        LinearLayout.LayoutParams membershipCardParams = new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context,400),
                -1
        );
        membershipCardParams.leftMargin = ViewUtils.scaleToScreenWidth(context,30);
        quickEntryRow.addView(membershipCard, membershipCardParams);
        // The row itself never takes focus; only its focusable children do, and the row's key
        // listener sees keys passed up from them.
        quickEntryRow.setFocusable(false);
        quickEntryRow.setOnKeyListener(new KeyNavigationListener(content, 1));
        // Header row is 288 units tall; with 32 units of padding top and bottom, 224 units are
        // left for the 154-unit avatar slot and the card.
        content.addView(
                quickEntryRow,
                new LinearLayout.LayoutParams(
                        -1,
                        ViewUtils.scaleToScreenWidth(context,288)
                )
        );

        addSectionHeader(context, content, "\u6211\u7684\u5185\u5bb9", "\u96c6\u4e2d\u7ba1\u7406\u89c2\u770b\u5386\u53f2\u4e0e\u6536\u85cf");
        LinearLayout centerRow = new LinearLayout(context);
        centerRow.setOrientation(LinearLayout.HORIZONTAL);
        // Copies into a new list so viewModel.quickEntries is never changed; a null list is
        // treated as empty.
        List<String> accounts = viewModel.quickEntries;
        List<String> filtered = new ArrayList<String>();
        if (accounts != null) {
            filtered.addAll(accounts);
        }
        // Exact-string check: the cache entry is appended unless that exact string is already
        // present. For example, null entries give a list holding only the cache entry. An entry
        // that merely contains the cache substring does not stop the append.
        if (!filtered.contains("\u6e05\u7406\u7f13\u5b58")) {
            filtered.add("\u6e05\u7406\u7f13\u5b58");
        }
        for (final String access : filtered) {
            // Cache detection is a substring match, and null entries are allowed; they act as
            // empty text below.
            boolean cacheAccess = access != null && access.contains("\u7f13\u5b58");
            String safeAccess = access == null ? "" : access;
            // Despite its name, action holds the accent color for the badge: cyan for cache, red
            // for favorites, blue for the rest.
            int action = cacheAccess
                    ? 0xFF6BE3FF
                    : safeAccess.contains("\u6536\u85cf") ? 0xFFE01B5D : 0xFF27B0FF;
            int leftColor = cacheAccess
                    ? 0x55203D52
                    : safeAccess.contains("\u6536\u85cf") ? 0x553A0B2B : 0x55274878;

            LinearLayout accessCard = new LinearLayout(context);
            accessCard.setOrientation(LinearLayout.VERTICAL);
            accessCard.setFocusable(true);
            accessCard.setFocusableInTouchMode(false);
            accessCard.setPadding(
                    ViewUtils.scaleToScreenWidth(context,16),
                    ViewUtils.scaleToScreenWidth(context,16),
                    ViewUtils.scaleToScreenWidth(context,16),
                    ViewUtils.scaleToScreenWidth(context,14)
            );
            // The focused-state entry must be added before the empty state set, because a
            // StateListDrawable uses the first entry that matches and an empty set matches every
            // state. Despite their names, the drawable called focused is the unfocused look, and
            // the one called normal is the inner ring of the focused look.
            StateListDrawable lift = new StateListDrawable();
            GradientDrawable normal = new GradientDrawable();
            normal.setColor(0x00000000);
            normal.setCornerRadius(ViewUtils.scaleToScreenWidth(context,4));
            normal.setStroke(ViewUtils.dpToPx(context, 1), 0xFFFFFFFF);
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(leftColor);
            focused.setCornerRadius(ViewUtils.scaleToScreenWidth(context,4));
            focused.setStroke(ViewUtils.scaleToScreenWidth(context,1), 0x334E6687);
            int[] shadowState = new int[]{android.R.attr.state_focused};
            GradientDrawable scale = new GradientDrawable();
            scale.setColor(0x00000000);
            scale.setCornerRadius(ViewUtils.scaleToScreenWidth(context,4));
            scale.setStroke(ViewUtils.dpToPx(context, 1), 0x3327B0FF);
            Drawable[] layerDrawable = new Drawable[]{scale, normal};
            LayerDrawable ring = new LayerDrawable(layerDrawable);
            int cardRingInset = ViewUtils.scaleToScreenWidth(context,2);
            // Insets the inner white stroke by 2 units inside the outer blue stroke, giving a
            // double ring on focus.
            ring.setLayerInset(1, cardRingInset, cardRingInset, cardRingInset, cardRingInset);
            lift.addState(shadowState, ring);
            lift.addState(new int[]{}, focused);
            accessCard.setBackground(lift);

            // The title defaults to the history text and is replaced below for cache, favorite or
            // settings entries. The badge uses the same priority: cache first, then favorite, then
            // settings, otherwise history.
            String access2 = "\u5386\u53f2";
            TextView accessBadge = TextFactory.createText(
                    context,
                    cacheAccess ? "\u7F13\u5B58" : safeAccess.contains("\u6536\u85cf") ? "\u6536\u85cf" : safeAccess.contains("\u8bbe\u7f6e") ? "\u8bbe\u7f6e" : "\u5386\u53f2",
                    20,
                    action,
                    Typeface.BOLD
            );
            accessBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,20));
            accessBadge.setGravity(Gravity.CENTER);
            accessBadge.setBackgroundColor(0x00000000);
            accessCard.addView(
                    accessBadge,
                    new LinearLayout.LayoutParams(
                            ViewUtils.scaleToScreenWidth(context,56),
                            ViewUtils.scaleToScreenWidth(context,56)
                    )
            );

            View accessSpacer = new View(context);
            accessCard.addView(accessSpacer, new LinearLayout.LayoutParams(-1, 0, 1));
            String accessTextView = access == null ? "" : access.trim();
            if (accessTextView.contains("\u7F13\u5B58")) {
                access2 = "\u6e05\u7406\u7f13\u5b58";
            } else if (accessTextView.contains("\u6536\u85cf")) {
                access2 = "\u6536\u85cf\u518C";
            } else if (accessTextView.contains("\u8bbe\u7f6e")) {
                access2 = "\u8bbe\u7f6e";
            }
            TextView accessTitle = TextFactory.createText(
                    context,
                    access2,
                    23,
                    0xFFFFFFFF,
                    Typeface.BOLD
            );
            accessTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,23));
            accessCard.addView(accessTitle, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,32)));

            // Cache sizes are measured for every entry, not only the cache card.
            long bytesUsed = PlaybackCacheManager.cacheSize(context);
            // Size of the image cache directory; formatCacheStats reads videoBytes and imageBytes
            // from the PlayerPanel built on the next line.
            long cacheBytes = TvUtils.computeSize(TvUtils.getImageCacheDir(context));
            PlayerPanel cacheStats = new PlayerPanel(1, bytesUsed, cacheBytes);
            String accessSubtitleTextView;
            // Cache cards show the two sizes; other cards get a fixed description chosen with the
            // same substring priority as the title.
            if (cacheAccess) {
                accessSubtitleTextView = formatCacheStats(cacheStats);
            } else {
                String entryAccess = access == null ? "" : access.trim();
                accessSubtitleTextView = entryAccess.contains("\u7F13\u5B58")
                        ? "\u70B9\u51FB\u7ACB\u5373\u6E05\u7406\u89C2\u770B\u7F13\u5B58"
                        : entryAccess.contains("\u6536\u85CF")
                        ? "\u67E5\u770B\u548C\u7BA1\u7406\u5DF2\u6536\u85CF\u7684\u89C6\u9891\u5185\u5BB9"
                        : entryAccess.contains("\u8bbe\u7f6e")
                        ? "\u64ad\u653e\u3001\u7f13\u5b58\u3001\u8bed\u8a00\u4e0e\u7248\u672c\u4fe1\u606f"
                        : "\u67E5\u770B\u5168\u90E8\u89C2\u770B\u8BB0\u5F55\uFF0C\u7EE7\u7EED\u64AD\u653E\u4E0A\u6B21\u8FDB\u5EA6";
            }
            TextView accessSubtitle = TextFactory.createText(
                    context,
                    accessSubtitleTextView,
                    15,
                    0xFFB9C7DA,
                    Typeface.NORMAL
            );
            accessSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,15));
            accessSubtitle.setSingleLine(false);
            accessSubtitle.setMaxLines(2);
            // Every quick-entry subtitle gets this same tag, so a tag lookup returns only the
            // first one it finds.
            accessSubtitle.setTag("profile_quick_subtitle");
            accessCard.addView(accessSubtitle, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,42)));

            // Cache cards get their own listener. All others go through bindMenuClick with the raw
            // entry, and an entry matching none of its keywords gets no click listener but stays
            // focusable.
            if (access != null && access.contains("\u7f13\u5b58")) {
                accessCard.setOnClickListener(new ActionClickListener(accessCard, context, 4));
            } else {
                bindMenuClick(accessCard, access);
            }

            // Checked before addView, so only the first card in the row gets this tag.
            if (centerRow.getChildCount() == 0) {
                accessCard.setTag("profile_quick_first");
            }

            // Each card is 318 by 166 units with a 16-unit gap; the row is 186 tall with a 22-unit
            // bottom margin.
            LinearLayout.LayoutParams entryParams = new LinearLayout.LayoutParams(
                    ViewUtils.scaleToScreenWidth(context,318),
                    ViewUtils.scaleToScreenWidth(context,166)
            );
            entryParams.rightMargin = ViewUtils.scaleToScreenWidth(context,16);
            centerRow.addView(accessCard, entryParams);
        }
        ViewUtils.setRowKeyListener(centerRow, new LinearFocusRequester(content, 6), new LinearFocusRequester(content, 3), new MediaHelper(15), new MediaHelper(15));
        LinearLayout.LayoutParams centerRowParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,186));
        centerRowParams.bottomMargin = ViewUtils.scaleToScreenWidth(context,22);
        content.addView(centerRow, centerRowParams);

        addSectionHeader(context, content, "\u6700\u8fd1\u89c2\u770b", "\u4fdd\u7559\u6700\u8fd1\u89c2\u770b\u8fdb\u5ea6\uff0c\u65b9\u4fbf\u4ece\u7535\u89c6\u7aef\u7ee7\u7eed\u64ad\u653e");
        // The returned view's tag must be the inner LinearLayout; any other tag would make the
        // cast throw ClassCastException.
        View historyScroll = TextFactory.createScrollRow(context, 270);
        LinearLayout historyContent = (LinearLayout) historyScroll.getTag();
        // An empty history shows one non-focusable centered message instead of cards, so the row
        // has nothing to focus.
        if (recentWatch.isEmpty()) {
            TextView emptyWatchTextView = TextFactory.createText(context, "\u6682\u65e0\u6700\u8fd1\u89c2\u770b", 18, 0xFF7F8EA5, Typeface.NORMAL);
            emptyWatchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,18));
            emptyWatchTextView.setGravity(Gravity.CENTER);
            emptyWatchTextView.setFocusable(false);
            historyContent.addView(
                    emptyWatchTextView,
                    new LinearLayout.LayoutParams(
                            ViewUtils.scaleToScreenWidth(context,420),
                            ViewUtils.scaleToScreenWidth(context,90)
                    )
            );
        } else {
            for (int index = 0; index < recentWatch.size(); index++) {
                AudioTrackInfo history = recentWatch.get(index);
                // Each history entry and its item must be non-null, since their fields are read
                // directly.
                SearchItem display = history.item;
                String titleText = display.title;
                String subtitleText = display.subtitle;
                String label = display.label;
                String note = history.note;
                String backdropUrl = PosterCardView.chooseImageUrl(display, 2);
                int positionSeconds = history.position;
                PosterCardView historyAction = new PosterCardView(context, titleText, subtitleText, label, note, backdropUrl, 2, positionSeconds);
                historyAction.setVodItem(history.item);
                historyAction.setOnClickListener(new ActionClickListener(this, history, 6));
                LinearLayout.LayoutParams historyActionParams = new LinearLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context,420),
                        ViewUtils.scaleToScreenWidth(context,260)
                );
                historyActionParams.rightMargin = ViewUtils.scaleToScreenWidth(context,16);
                historyContent.addView(historyAction, historyActionParams);
                // On the first pass the card just added is the last child, so getChildAt(count -
                // 1) tags exactly that card.
                if (index == 0 && historyContent.getChildCount() > 0) {
                    View firstWatchCard = historyContent.getChildAt(historyContent.getChildCount() - 1);
                    firstWatchCard.setTag("profile_recent_first");
                }
            }
        }
        ViewUtils.setRowKeyListener(historyContent, new LinearFocusRequester(centerRow, 4), new MediaHelper(15), new MediaHelper(15), new MediaHelper(15));
        // Height 270 matches the height passed to createScrollRow above.
        content.addView(historyScroll, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,270)));

        TextView footer = TextFactory.createText(context, "\u5df2\u5230\u5e95\u90e8", 16, 0xFF7F8EA5, Typeface.NORMAL);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,16));
        footer.setGravity(Gravity.CENTER);
        // Added as GONE, so it takes no space; the 72-unit spacer after it leaves room below the
        // last row when scrolling.
        footer.setVisibility(View.GONE);
        content.addView(footer, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,34)));
        View bottomSpacer = new View(context);
        content.addView(bottomSpacer, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,72)));
    }

    /**
     * Rebuilds the content, then focuses the action chip tagged in buildContent, but only if it is
     * found, focusable and VISIBLE; otherwise focus is left where it is.
     */
    public final void renderAndFocus(
            Context context,
            LinearLayout content,
            ApiClient dataSource,
            AccountInfo viewModel
    ) {
        buildContent(context, content, dataSource, viewModel);
        View firstFocus = content.findViewWithTag("first_content_focus");
        if (firstFocus != null && firstFocus.isFocusable() && firstFocus.getVisibility() == View.VISIBLE) {
            firstFocus.requestFocus();
        }
    }

    /**
     * Adds a title line (32 units tall) and a subtitle line (34 units tall) straight into content.
     * The title is sized through setScaledTextSize, while the subtitle sets a pixel size directly.
     */
    public static void addSectionHeader(Context context, LinearLayout content, String titleText, String subtitleText) {
        TextView title = TextFactory.createText(context, titleText, 23, 0xFFFFFFFF, Typeface.BOLD);
        ViewUtils.setScaledTextSize(context, title,23);
        content.addView(title, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,32)));
        TextView subtitle = TextFactory.createText(context, subtitleText, 17, 0xFFB9C7DA, Typeface.NORMAL);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context,17));
        content.addView(subtitle, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context,34)));
    }

    /**
     * Needs a non-null label, since it is trimmed first. Checks run in order: empty or the
     * not-logged-in text gives false. Any label containing the ordinary-member marker gives false,
     * even if it also contains VIP. Then "VIP" in any case gives true, and finally three validity
     * or expiry markers give true. Example: " vip " trims to "vip", uppercases to "VIP" and
     * returns true.
     */
    public static boolean isVipLabel(String membershipLabel) {
        String safeLabel = membershipLabel.trim();
        if (safeLabel.isEmpty() || "\u672A\u767B\u5F55".equals(safeLabel)) {
            return false;
        }
        if (safeLabel.contains("\u666E\u901A")) {
            return false;
        }
        String upper = safeLabel.toUpperCase(Locale.ROOT);
        if (upper.contains("VIP")) {
            return true;
        }
        return safeLabel.contains("\u4F1A\u5458\u6709\u6548")
                || safeLabel.contains("\u6709\u6548\u671F")
                || safeLabel.contains("\u5230\u671F");
    }

    /**
     * The first matching keyword group wins. Titles in the first group, or matching no group, end
     * with an empty route and return without setting a listener, so any listener already on the
     * view stays. A null title becomes empty and sets nothing. A title containing both the history
     * and favorite markers gets "history".
     */
    public final void bindMenuClick(View view, String title) {
        String route = "";
        String safeTitle = title == null ? "" : title.trim();
        if (safeTitle.contains("\u9000\u51FA\u767B\u5F55") || safeTitle.contains("\u7F16\u8F91\u8D44\u6599") || safeTitle.contains("\u8D44\u6599\u8BBE\u7F6E") || safeTitle.contains("\u8D26\u53F7\u6743\u76CA") || safeTitle.contains("\u4F1A\u5458\u6743\u76CA")) {
            route = "";
        } else if (safeTitle.contains("\u5386\u53F2")) {
            route = "history";
        } else if (safeTitle.contains("\u6536\u85CF")) {
            route = "favorite";
        } else if (safeTitle.contains("\u767B\u5F55\u540C\u6B65") || safeTitle.contains("\u767B\u5F55") || safeTitle.contains("\u8D26\u53F7")) {
            route = "auth";
        } else if (safeTitle.contains("\u8BBE\u7F6E") || safeTitle.contains("\u7F13\u5B58") || safeTitle.contains("\u8BED\u8A00") || safeTitle.contains("\u5173\u4E8E")) {
            route = "settings";
        }
        if (route.isEmpty()) {
            return;
        }
        view.setOnClickListener(new ActionClickListener(this, route, 5));
    }


    /**
     * A null argument is treated as zero bytes for both sizes. The result is two lines joined by a
     * newline, which fits the subtitle view's two-line limit.
     */
    public static String formatCacheStats(PlayerPanel profileCacheStats) {
        PlayerPanel safeStats = profileCacheStats != null
                ? profileCacheStats
                : new PlayerPanel(
                1,
                0L,
                0L
        );
        return "视频 " + TvUtils.formatBytes(safeStats.videoBytes)
                + "\n图片 " + TvUtils.formatBytes(safeStats.imageBytes);
    }
}
