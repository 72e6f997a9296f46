/*
 * Builds and drives the two ranking tabs. In mode 0, createView loads a catalog page, and
 * renderRankGroups draws each section as a header plus a grid of FocusBorderLayout cards.
 * FocusMoveAction links each grid to its neighbors for up and down key moves, and clicking a card
 * loads that section into the same container. Other modes start a period load through loadRanking,
 * and renderVideoList draws one selected ranking as numbered poster cards, or an empty message.
 * The scroll view's two refresh tags are state shared with RankContentView and
 * RankLoadClickListener.
 */
package app.ranking;

import app.layout.LayoutFactory;

import app.model.CatalogPage;
import app.model.ClickAction;
import app.model.RankResult;
import app.model.RankSection;
import app.model.SearchItem;
import models.RankItem;

import com.peldevia.tvbox.R;
import app.api.ApiClient;
import app.api.CatalogLoader;
import app.api.HomeSectionTask;
import app.api.RankLoader;
import app.focus.ErrorMessageTask;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;
import app.image.TvUtils;
import app.player.VisibilityTask;
import app.ui.MediaHelper;
import app.text.TextFactory;
import audio.table.SampleTable;
import ui.ViewUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the ranking tabs: mode 0 shows the global chart,
 * any other mode shows the period ranking.
 */
public final class RankTab implements ItemPresenter {

    /**
     * moveFocusBetweenGrids runs this after scrolling to the top, when the user moves up from the
     * first grid.
     */
    public final Runnable focusFallback;
    public final int mode; // 0=global chart, 1=popular ranking

    public RankTab(ScreenTask focusFallback, int mode) {
        this.focusFallback = focusFallback;
        this.mode = mode;
    }

    /**
     * Populates a container with a header and a poster grid.
     */
    public static void populateSection(Context context, LinearLayout container, String title, List items) {
        // Every earlier child, including any status text, is removed, so the section fully
        // replaces what was shown.
        container.removeAllViews();
        
        container.addView(TextFactory.createHeader(context, title), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52)));

        GridLayout grid = TextFactory.createGrid(context, 8);
        
        // A null list gives 0 cards, and the count is capped at 48. For example, 60 items show
        // only the first 48.
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = Math.max(0, items.size());
        }
        count = Math.min(count, 48);
        
        for (int i = 0; i < count; i++) {
            // Each element must be a SearchItem, or the cast throws.
            SearchItem item = (SearchItem) items.get(i);
            PosterCardView card = new PosterCardView(context, item, 1, 0);
            card.setSearchOrigin(false);
            
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            TextFactory.applyGridParams(context, grid, params, 1864);
            grid.addView(card, params);
        }

        if (grid.getChildCount() > 0) {
            // The first card gets the same first_content_focus tag that renderVideoList and
            // renderRankGroups place on their first focusable view.
            grid.getChildAt(0).setTag("first_content_focus");
        }
        ViewUtils.setGridKeyListener(grid, 8, new MediaHelper(15), null, new MediaHelper(15), new MediaHelper(15));
        container.addView(grid, new LinearLayout.LayoutParams(-1, -2));
        
        // Focus is requested only after the grid has been added to the container. An empty list
        // leaves focus unchanged.
        if (grid.getChildCount() > 0) {
            grid.getChildAt(0).requestFocus();
        }
    }

    /**
     * Requests focus on the child at the given index, clamped to the container's children.
     */
    public static boolean requestFocusAt(LinearLayout container, int index) {
        // An empty container returns false, so the caller knows focus did not move.
        if (container.getChildCount() <= 0) return false;
        
        // The index is clamped into range. For example, index 7 with 3 children picks child 2, and
        // index -1 picks child 0.
        int safeIndex = Math.max(0, Math.min(index, container.getChildCount() - 1));
        View child = container.getChildAt(safeIndex);
        
        if (child == null) return false;
        return child.requestFocus();
    }

    // ========== PopularRankingPanel (mode 1) ==========

    public void loadRanking(Context context, ApiClient loader, LinearLayout container, int period) {
        // The status text shows until one of the two handlers replaces it. The period reaches both
        // the loader and the RankingPanel success handler.
        TvUtils.showStatus(context, container, "加载中");
        TvUtils.startModuleLoad(container, 
                new RankLoader(loader, period, 2), 
                new RankingPanel(this, context, loader, container, period), 
                new ErrorMessageTask(context, container, 10));
    }

    /**
     * buffer.data must hold a RankResult, and buffer.size is read as the index of the ranking to
     * show. retryTarget and fallbackFocus are where focus goes when it leaves the poster grid at
     * its upper edge.
     */
    public void renderVideoList(Context context, ApiClient loader, LinearLayout focusGroup, LinearLayout container, SampleTable buffer, int period, LinearLayout retryTarget, int fallbackFocus) {
        container.removeAllViews();
        RankResult tab = (RankResult) buffer.data;
        int selected = buffer.size;
        List lists = tab.items;
        RankItem tableData;
        if (lists.isEmpty()) {
            tableData = null;
        } else {
            // The selected index is clamped into the list. For example, selected 5 with 3 rankings
            // shows ranking 2.
            tableData = (RankItem) lists.get(Math.max(0, Math.min(selected, lists.size() - 1)));
        }
        
        // With no rankings at all, an empty message and a retry button are shown. The retry
        // reloads the same period into focusGroup, not into this container.
        if (tableData == null) {
            TextView empty = TextFactory.createText(context, "暂无视频", 18, -4601894, 0);
            empty.setSingleLine(false);
            empty.setMaxLines(2);
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 72));
            emptyParams.topMargin = ViewUtils.scaleToScreenWidth(context, 8);
            container.addView(empty, emptyParams);
            
            View retry = TextFactory.createButton(context, "重新加载", 20);
            retry.setTag("first_content_focus");
            retry.setOnClickListener(new RetryClickListener(this, context, loader, focusGroup, period, 0));
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 150), ViewUtils.scaleToScreenWidth(context, 44));
            retryParams.topMargin = ViewUtils.scaleToScreenWidth(context, 12);
            container.addView(retry, retryParams);
            return;
        }
        
        // The title falls back in order: the trimmed title, then the trimmed subtitle, then
        // periodTitle for the period.
        String entrySubtitle = tableData.subtitle;
        String title = tableData.title.trim();
        if (title.isEmpty()) title = entrySubtitle.trim();
        if (title.isEmpty()) title = TextFactory.periodTitle(period);
        
        // A title that lacks the ranking word gets a period prefix and a ranking suffix. For
        // example, period 10 with title A becomes the weekly prefix, then A, then the suffix.
        // Periods other than 8, 9, 10 and 11 get only the suffix.
        if (!title.contains("排行")) {
            String prefix = "";
            if (period == 10) prefix = "本周";
            else if (period == 11) prefix = "本月";
            else if (period == 9) prefix = "今日";
            else if (period == 8) prefix = "总";
            title = prefix + title + "排行榜";
        }
        
        String subtitle = entrySubtitle.trim();
        // The subtitle is dropped when it is empty or repeats the final title, so no second line
        // shows.
        if (subtitle.isEmpty() || subtitle.equals(title)) {
            subtitle = "";
        }
        
        TextView titleView = TextFactory.createHeader(context, title);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so this pixel size, scaled to screen width,
        // replaces the size set by createHeader.
        titleView.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 26));
        container.addView(titleView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52)));
        
        if (!subtitle.isEmpty()) {
            TextView subtitleView = TextFactory.createText(context, subtitle, 17, -4601894, 0);
            subtitleView.setSingleLine(false);
            subtitleView.setMaxLines(2);
            LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
            subtitleParams.topMargin = ViewUtils.scaleToScreenWidth(context, 4);
            container.addView(subtitleView, subtitleParams);
        }
        
        List items = tableData.items;
        // A ranking with no videos shows only the empty message. Unlike the case with no rankings,
        // there is no retry button.
        if (items.isEmpty()) {
            TextView emptyView = TextFactory.createText(context, "暂无视频", 18, -4601894, 0);
            emptyView.setSingleLine(false);
            emptyView.setMaxLines(2);
            LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 72));
            emptyViewParams.topMargin = ViewUtils.scaleToScreenWidth(context, 8);
            container.addView(emptyView, emptyViewParams);
            return;
        }
        
        GridLayout grid = TextFactory.createGrid(context, 8);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            SearchItem video = (SearchItem) items.get(i);
            PosterCardView card = new PosterCardView(context, video, 1, 0);
            
            // Badges count from 1, so the first card reads #1.
            TextView rankBadge = TextFactory.createText(context, LayoutFactory.concat("#", i + 1), 21, -1, 1);
            rankBadge.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 21));
            rankBadge.setGravity(17);
            rankBadge.setSingleLine(true);
            rankBadge.setIncludeFontPadding(false);
            rankBadge.setPadding(ViewUtils.scaleToScreenWidth(context, 10), 0, ViewUtils.scaleToScreenWidth(context, 10), 0);
            
            GradientDrawable badgeBg = new GradientDrawable();
            int bgColor;
            int rank = i + 1;
            // Ranks 1, 2 and 3 each get their own background color, and every later rank shares
            // one color.
            switch (rank) {
                case 1:  bgColor = -1529565; break;
                case 2:  bgColor = -7428932; break;
                case 3:  bgColor = -4756675; break;
                default: bgColor = -433606401; break;
            }
            badgeBg.setColor(bgColor);
            badgeBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 5));
            rankBadge.setBackground(badgeBg);
            
            // Gravity 51 is TOP | LEFT, so the badge sits over the card's top-left corner, inset
            // by 14 scaled pixels on each side.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 32), 51);
            badgeParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 14);
            badgeParams.topMargin = ViewUtils.scaleToScreenWidth(context, 14);
            rankBadge.setLayoutParams(badgeParams);
            card.addView(rankBadge);
            
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            TextFactory.applyGridParams(context, grid, gridParams, 1864);
            grid.addView(card, gridParams);
        }
        
        if (grid.getChildCount() > 0) {
            grid.getChildAt(0).setTag("first_content_focus");
        }
        // The first key action is a FocusRetryAction in mode 0. When the grid hands it focus, it
        // moves focus to the child of retryTarget at fallbackFocus, clamped by requestFocusAt.
        ViewUtils.setGridKeyListener(grid, 8, new FocusRetryAction(fallbackFocus, 0, retryTarget), null, new MediaHelper(15), new MediaHelper(15));
        
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        gridLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(context, 8);
        container.addView(grid, gridLayoutParams);
    }

    // ========== GlobalRankingPanel (mode 0) ==========

    public void renderRankGroups(Context context, ApiClient loader, ScrollView scrollView, LinearLayout container, CatalogPage tableData) {
        // grids collects one GridLayout per section, in display order, so that the loop after
        // drawing can link each grid to its neighbors.
        container.removeAllViews();
        List sections = tableData.sections;
        ArrayList grids = new ArrayList();
        
        for (RankSection data : (List<RankSection>) sections) {
            // isFirst is true only while drawing the first section, so only that section's first
            // card gets the initial-focus tag.
            boolean isFirst = grids.isEmpty();
            int columns = data.columns;
            List items = data.items;
            
            TextView header = TextFactory.createHeader(context, data.title);
            container.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52)));
            
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(columns);
            grid.setClipToPadding(false);
            int itemCount = items.size();
            
            for (int j = 0; j < itemCount; j++) {
                ClickAction alias = (ClickAction) items.get(j);
                // More than 5 columns makes a card dense: the image is 142 instead of 170, the
                // video font is 29 instead of 26, and the row is 340 instead of 390.
                boolean dense = columns > 5;
                boolean firstFocus = isFirst && j == 0;
                
                FocusBorderLayout card = new FocusBorderLayout(context);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setBackgroundResource(R.drawable.sources_item_bg);
                card.setPadding(
                        ViewUtils.scaleToScreenWidth(context, 8),
                        ViewUtils.scaleToScreenWidth(context, 6),
                        ViewUtils.scaleToScreenWidth(context, 8),
                        ViewUtils.scaleToScreenWidth(context, 6)
                );
                card.setFocusable(true);
                if (firstFocus) {
                    card.setTag("first_content_focus");
                }
                
                FrameLayout imageFrame = new FrameLayout(context);
                imageFrame.setBackgroundColor(-15260614);
                
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                
                // The image URL comes from the cover URL of the card's first video, normalized to
                // https. If that is empty, the video's imageUrl is used instead. It stays empty
                // when the action is null or has no videos.
                String imageUrl = "";
                if (alias != null) {
                    List videos = alias.items;
                    if (!videos.isEmpty()) {
                        SearchItem video = (SearchItem) videos.get(0);
                        String coverUrl = video.coverUrl();
                        imageUrl = ImageLoader.normalizeUrl(coverUrl, "https");
                        if (imageUrl.isEmpty()) {
                            imageUrl = ImageLoader.normalizeUrl(video.imageUrl, "https");
                        }
                    }
                }
                
                TextView fallback = TextFactory.createText(context, "暂无图片", 16, -8417627, 0);
                fallback.setGravity(17);
                // Visibility 0 is VISIBLE and 8 is GONE, so the fallback text starts visible only
                // when there is no URL to load.
                fallback.setVisibility(imageUrl.trim().isEmpty() ? 0 : 8);
                
                ImageLoader.display(imageView, imageUrl, new VisibilityTask(fallback, 2), ImageKind.COVER, 420, 640);
                imageFrame.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                imageFrame.addView(fallback, new FrameLayout.LayoutParams(-1, -1));
                
                card.addView(imageFrame, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, dense ? 142 : 170)));
                
                String alias_title = alias.title;
                List videos = alias.items;
                String section_title = data.title.trim();
                String alias_title_processed;
                if (alias_title == null) alias_title_processed = "";
                else alias_title_processed = alias_title.trim();
                
                // A title line is shown only when the trimmed title is non-empty, differs from the
                // section title, and either the card is dense or the title contains the weekly or
                // ranking-list word.
                if (!alias_title_processed.isEmpty() && !alias_title_processed.equals(section_title) && (dense || alias_title_processed.contains("本周") || alias_title_processed.contains("排行榜"))) {
                    TextView titleView = TextFactory.createText(context, alias.title, 20, -1, 1);
                    titleView.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 20));
                    titleView.setSingleLine(true);
                    card.addView(titleView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 34)));
                }
                
                int videoCount = videos.size();
                // At most 5 videos are listed per card, and the first is bold. For example, the
                // first line reads "1", two spaces, then the video's title.
                for (int k = 0; k < videoCount; k++) {
                    if (k >= 5) break;
                    
                    int rank = k + 1;
                    boolean bold = k == 0;
                    SearchItem video = (SearchItem) videos.get(k);
                    StringBuilder sb = new StringBuilder();
                    sb.append(rank);
                    sb.append("  ");
                    sb.append(video.title);
                    String label = sb.toString();
                    float fontSize = dense ? 29 : 26;
                    TextView videoTitleView = TextFactory.createText(context, label, fontSize, -4601894, bold ? 1 : 0);
                    videoTitleView.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, fontSize));
                    videoTitleView.setSingleLine(true);
                    card.addView(videoTitleView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 34)));
                }
                
                // Every card shares the same container, so a click replaces the whole chart with
                // this card's section.
                card.setOnClickListener(new RankLoadClickListener(this, context, loader, scrollView, container, alias));
                
                GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
                int safeCol = Math.max(1, columns);
                // Width is the 1864 design width minus the 12-pixel gaps, split evenly across
                // columns. For example, 4 columns give (1864 - 3 × 12) / 4 = 457. With 0 columns,
                // safeCol and the gap term keep the result at 1864.
                int columnWidth = Math.round((float) (1864 - Math.max(0, columns - 1) * 12) / (float) safeCol);
                int rowHeight = columns > 5 ? 340 : 390;
                gridParams.width = ViewUtils.scaleToScreenWidth(context, columnWidth);
                gridParams.height = ViewUtils.scaleToScreenWidth(context, rowHeight);
                // The right and bottom margins of 12 supply the gaps that the width formula
                // subtracts.
                gridParams.setMargins(0, 0, ViewUtils.scaleToScreenWidth(context, 12), ViewUtils.scaleToScreenWidth(context, 12));
                grid.addView(card, gridParams);
            }

            LinearLayout.LayoutParams gridMainParams = new LinearLayout.LayoutParams(-1, -2);
            container.addView(grid, gridMainParams);
            grids.add(grid);
        }
        
        int gridCount = grids.size();
        // The first grid has no grid above it and the last has none below, so
        // moveFocusBetweenGrids receives null at those edges.
        for (int i = 0; i < gridCount; i++) {
            GridLayout current = (GridLayout) grids.get(i);
            GridLayout above = (i > 0) ? (GridLayout) grids.get(i - 1) : null;
            GridLayout below = (i + 1 < gridCount) ? (GridLayout) grids.get(i + 1) : null;
            
            int columnCount = current.getColumnCount();
            FocusMoveAction upAction = new FocusMoveAction(this, scrollView, current, above, 0);
            FocusMoveAction downAction = new FocusMoveAction(this, scrollView, current, below, 1);
            
            ViewUtils.setGridKeyListener(current, columnCount, upAction, downAction, new MediaHelper(15), new MediaHelper(15));
        }
        
        // Clearing the flag and storing the page lets RankContentView.isActive redraw this page
        // later, after a card click has replaced it.
        scrollView.setTag(R.id.ranking_refresh_pending, Boolean.FALSE);
        scrollView.setTag(R.id.ranking_refresh_pending_page, tableData);
    }

    public boolean moveFocusBetweenGrids(ScrollView scrollView, GridLayout currentGrid, GridLayout neighborGrid, boolean movingDown) {
        // When there is no neighbor, or the neighbor is empty, moving up scrolls to the top, runs
        // the fallback and reports success. Moving down reports false.
        if (neighborGrid == null || neighborGrid.getChildCount() <= 0) {
            if (!movingDown) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
                focusFallback.run();
                return true;
            }
            return false;
        }
        
        // Only a direct child of the grid matches the focused view. If focus sits deeper or
        // elsewhere, index stays 0.
        View focusedChild = currentGrid.findFocus();
        int index = 0;
        int totalChildren = currentGrid.getChildCount();
        
        for (int i = 0; i < totalChildren; i++) {
            if (currentGrid.getChildAt(i) == focusedChild) {
                index = i;
                break;
            }
        }
        
        int targetIndex = -1;
        // The flat child index, not the column, is carried over and then clamped to the neighbor's
        // size. For example, focus on child 6 with a neighbor of 4 cards targets card 3, and the
        // same clamp applies when moving up.
        if (movingDown) {
            int column = Math.max(0, index);
            int columnCount = currentGrid.getChildCount();
            int neighborCount = neighborGrid.getChildCount();
            if (neighborCount > 0) {
                int lastElementIndex = Math.max(0, columnCount - 1);
                targetIndex = Math.min(Math.max(0, Math.min(lastElementIndex, column)), neighborCount - 1);
            }
        } else {
            int neighborCount = neighborGrid.getChildCount();
            if (neighborCount > 0) {
                targetIndex = Math.min(Math.max(0, index), neighborCount - 1);
            }
        }
        
        // This check covers the case where no target was chosen and the index stayed -1.
        if (targetIndex >= 0 && targetIndex < neighborGrid.getChildCount()) {
            return neighborGrid.getChildAt(targetIndex).requestFocus();
        }
        return false;
    }

    @Override
    public String getLabel() {
        String label;
        // The label and subtitle both depend only on mode. Mode 0 is the global chart, and every
        // other mode is the period ranking.
        if (mode == 0) {
            label = "全球榜";
        } else {
            label = "排行榜";
        }
        return label;
    }

    @Override
    public String getSubtitle() {
        String subtitle;
        if (mode == 0) {
            subtitle = "global_rank";
        } else {
            subtitle = "rank";
        }
        return subtitle;
    }

    @Override
    public View createView(Context context, ApiClient loader) {
        View view;
        // Only mode 0 wraps the scroll view in RankContentView, which is what lets activation
        // rebuild the chart after a section click. Other modes return the bare scroll view.
        if (mode == 0) {
            ScrollView scroll = ViewUtils.createScrollWithTitle(context, "全球新片榜");
            LinearLayout container = (LinearLayout) scroll.getChildAt(0);
            TvUtils.showStatus(context, container, "加载中");
            TvUtils.startModuleLoad(container, 
                    new CatalogLoader(loader, 6), 
                    new HomeSectionTask(this, context, loader, scroll, container), 
                    new ErrorMessageTask(context, container, 9));
            view = new RankContentView(this, context, loader, scroll, container);
        } else {
            ScrollView scroll = ViewUtils.createScrollWithTitle(context, "");
            LinearLayout container = (LinearLayout) scroll.getChildAt(0);
            TvUtils.showStatus(context, container, "加载中");
            // The first load uses period 10, the period that renderVideoList titles with the
            // weekly prefix.
            loadRanking(context, loader, container, 10);
            view = scroll;
        }
        return view;
    }

    @Override
    public boolean isVisible() {
        boolean flag;
        // Both branches return false, so the result is false in every mode.
        if (mode == 0) {
            flag = false;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean isFocused() {
        boolean flag;
        // As with isVisible, both branches return false for every mode.
        if (mode == 0) {
            flag = false;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void release() {
        // Nothing to release.
    }
}
