/*
 * Home-page presenter: createView stacks a gradient background, a hidden hero image, two gradient
 * overlays and a scrolling content column, then starts the module load whose tasks fill that
 * column. The static helpers serve the row callbacks. fillRow builds a row of poster cards,
 * bindRow wires a row's keys to its neighbours, requestFocusAtIndex keeps the column position when
 * focus changes rows, and the schedule methods queue layout passes. The content column carries the
 * hero ImageView as its tag, which RowLoadCallback finds by walking up from a row.
 */
package app.home;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.text.TextFactory;

import app.model.SearchItem;

import app.api.ApiClient;
import app.api.HomeSectionTask;
import app.focus.ErrorMessageTask;
import app.focus2.PairFocusRequester;
import app.home2.ItemPresenter;
import app.image.LayoutScrollTask;
import app.image.PosterCardView;
import app.image.TextChip;
import app.image.TvUtils;
import app.nav.RowUpAction;
import app.ui.MediaHelper;
import app.ui2.BackKeyHandler;

import ui.ViewUtils;

import app.input.ActionMapper;

public final class HomePage implements ItemPresenter {

	/**
	 * A null or blank title falls back to a fixed default label; any other title is kept with
	 * surrounding whitespace removed.
	 */
	public HomePage(String str, Runnable runnable, Runnable refreshAction) {
		String trimmed;
		if (str == null || str.trim().isEmpty()) {
			trimmed = "\u63a8\u8350";
		} else {
			trimmed = str.trim();
		}
		this.title = trimmed;
		this.focusTabs = runnable;
		this.refreshAction = refreshAction;
	}

	@Override
	public final String getLabel() {
		return "\u9996\u9875";
	}

	@Override
	public final String getSubtitle() {
		return "home";
	}

	@Override
	public final View createView(Context context, ApiClient apiClient) {
		FocusableFrameLayout focusableFrameLayout = new FocusableFrameLayout(context);
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-16314082, -16116699, -16447216});
		// Shape 0 is a rectangle, so the gradient fills the whole frame.
		gradientDrawable.setShape(0);
		focusableFrameLayout.setBackground(gradientDrawable);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setTag("home_hero_background");
		imageView.setAlpha(1.0f);
		// INVISIBLE (4) keeps the hero image in layout but undrawn.
		imageView.setVisibility(4);
		// A FrameLayout draws its children in the order they were added. The hero image therefore
		// sits under both overlays, and the scroll content, added last, sits on top.
		focusableFrameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
		View horizontalOverlay = createGradientOverlay(context, true);
		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(-1, -1);
		focusableFrameLayout.addView(horizontalOverlay, fillParent);
		View verticalOverlay = createGradientOverlay(context, false);
		FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-1, -1);
		focusableFrameLayout.addView(verticalOverlay, overlayParams);
		ScrollView scrollView = ViewUtils.createScrollWithTitle(context, "");
		scrollView.setTag("home_scroll");
		scrollView.setBackgroundColor(0);
		// Padding is screen-scaled: 28 on each side, 160 at the top and 24 at the bottom, so the
		// first row starts well below the top edge.
		scrollView.setPadding(ViewUtils.scaleToScreenWidth(context, 28.0f), ViewUtils.scaleToScreenWidth(context, 160.0f), ViewUtils.scaleToScreenWidth(context, 28.0f), ViewUtils.scaleToScreenWidth(context, 24.0f));
		// The scroll view's first child must be a LinearLayout, or this cast throws
		// ClassCastException.
		LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
		ImageView heroImage = imageView;
		// The hero ImageView is stored as the column's tag. RowLoadCallback walks up from a row to
		// the first ancestor whose tag is an ImageView to reach it.
		linearLayout.setTag(heroImage);
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(-1, -1);
		focusableFrameLayout.addView(scrollView, scrollParams);
		ScrollView contentScroll = scrollView;
		TvUtils.showStatus(context, linearLayout, "\u52a0\u8f7d\u4e2d");
		BackKeyHandler homeLoader = new BackKeyHandler(this, apiClient, 4);
		HomeSectionTask homeSectionTask = new HomeSectionTask(this, context, contentScroll, linearLayout, apiClient);
		ErrorMessageTask errorMessageTask = new ErrorMessageTask(context, linearLayout, 7);
		LinearLayout contentColumn = linearLayout;
		// The loader, HomeSectionTask and ErrorMessageTask go to startModuleLoad in the same
		// argument order LoadClickListener uses for its loader, RowLoadCallback and UiActionTask.
		TvUtils.startModuleLoad(contentColumn, homeLoader, homeSectionTask, errorMessageTask);
		return focusableFrameLayout;
	}

	@Override
	public final boolean isVisible() {
		return false;
	}

	/**
	 * Walks from the given view up through its parents and returns the first ScrollView tagged
	 * "home_scroll". It returns null when the view is null or the chain ends at a parent that is
	 * not a View.
	 */
	public static ScrollView findHomeScroll(View view) {
		while (view != null) {
			if ("home_scroll".equals(view.getTag()) && view instanceof ScrollView) {
				return (ScrollView) view;
			}
			ViewParent parent = view.getParent();
			if (parent instanceof View) {
				view = (View) parent;
			} else {
				view = null;
			}
		}
		return null;
	}

	/**
	 * Builds a new full-size view: a left-to-right four-colour gradient when horizontal is true,
	 * otherwise a top-to-bottom three-colour gradient. createView adds one of each above the hero
	 * image.
	 */
	public static View createGradientOverlay(Context context, boolean horizontal) {
		View view = new View(context);
		GradientDrawable gradient = horizontal
				? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-1207629552, 1376061712, 330000, 637864208})
				: new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{330000, 772081936, -872085232});
		view.setBackground(gradient);
		return view;
	}

	@Override
	public final boolean isFocused() {
		return false;
	}

	@Override
	public final void release() {
	}

	/**
	 * Installs the row's key listener. RowUpAction gets the load chip, the previous row and
	 * whether this is the first row; PairFocusRequester gets the next row, which RowLoadCallback
	 * passes as null for the last row.
	 */
	public final void bindRow(LinearLayout row, LinearLayout previousRow, LinearLayout nextRow, boolean firstRow, TextChip loadButton) {
		ViewUtils.setRowKeyListener(row,
				new RowUpAction(this, loadButton, previousRow, firstRow, row),
				new PairFocusRequester(this, nextRow, row),
				new MediaHelper(18),
				new MediaHelper(18));
	}

	/**
	 * Clears the container and adds one card per item, capped at 48; a null or empty list leaves
	 * the row empty. For example, 60 items yield 48 cards and 3 items yield 3.
	 */
	public static void fillRow(Context context, LinearLayout container, int type, List<SearchItem> items) {
		container.removeAllViews();
		int count = items == null ? 0 : items.size();
		int limit = Math.min(Math.max(0, count), 48);
		for (int i = 0; i < limit; i++) {
			SearchItem item = items.get(i);
			PosterCardView card;
			LinearLayout.LayoutParams params;
			// ActionMapper.ordinal picks the card width: case 1 is 460, case 2 is 624, and
			// anything else is 235 with 1 instead of 2 as the third PosterCardView argument. Every
			// card fills the row height and has a right margin of 16, all screen-scaled.
			switch (ActionMapper.ordinal(type)) {
				case 1:
					card = new PosterCardView(context, item, 2, 0);
					params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 460), -1);
					params.rightMargin = ViewUtils.scaleToScreenWidth(context, 16);
					container.addView(card, params);
					break;
				case 2:
					card = new PosterCardView(context, item, 2, 0);
					params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 624), -1);
					params.rightMargin = ViewUtils.scaleToScreenWidth(context, 16);
					container.addView(card, params);
					break;
				default:
					card = new PosterCardView(context, item, 1, 0);
					params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 235), -1);
					params.rightMargin = ViewUtils.scaleToScreenWidth(context, 16);
					container.addView(card, params);
					break;
			}
		}
	}

	/**
	 * Focuses the child of container at the same position as the focused child of previousRow,
	 * falling back to position 0. Returns false for a null or empty container, or when the target
	 * refuses focus.
	 */
	public static boolean requestFocusAtIndex(LinearLayout container, LinearLayout previousRow) {
		if (container == null || container.getChildCount() == 0) {
			return false;
		}
		int index = -1;
		if (previousRow != null) {
			View focused = previousRow.findFocus();
			if (focused != null) {
				// Find the direct child of previousRow that contains the focused view
				View child = focused;
				while (child != null) {
					ViewParent parent = child.getParent();
					if (parent == previousRow) {
						break;
					}
					if (parent instanceof View) child = (View) parent;
					else child = null;
				}
				// If the walk never meets previousRow, indexOfChild gets the focused view itself
				// and returns -1, which the range check below turns into 0.
				index = previousRow.indexOfChild(child == null ? focused : child);
			}
		}
		// For example, focus on position 3 of the previous row moves to position 3 here if this
		// row has at least 4 children, otherwise to position 0.
		if (index < 0 || index >= container.getChildCount()) {
			index = 0;
		}
		View target = container.getChildAt(index);
		return target != null && target.requestFocus();
	}

	/**
	 * For each non-null row, prepares it, then queues LayoutScrollTask mode 3 for the next
	 * message-loop pass and mode 4 for the next animation frame. Every element must be a
	 * LinearLayout, or the cast throws.
	 */
	public static void scheduleAllLayouts(ArrayList arrayList) {
		if (arrayList.isEmpty()) {
			return;
		}
		int n = arrayList.size();
		for (int i = 0; i < n; i++) {
			LinearLayout linearLayout = (LinearLayout) arrayList.get(i);
			if (linearLayout != null) {
				TextFactory.prepareLayout(linearLayout);
				linearLayout.post(new LayoutScrollTask(linearLayout, 3));
				linearLayout.postOnAnimation(new LayoutScrollTask(linearLayout, 4));
			}
		}
	}

	/**
	 * Same sequence for a single row, using LayoutScrollTask modes 1 and 2; RowLoadCallback calls
	 * it right after fillRow.
	 */
	public static void scheduleLayout(LinearLayout container) {
		TextFactory.prepareLayout(container);
		container.post(new LayoutScrollTask(container, 1));
		container.postOnAnimation(new LayoutScrollTask(container, 2));
	}

	public final String title;
	// Up from a row with no row above it goes back to the header tabs.
	public final Runnable focusTabs;
	public final Runnable refreshAction;

}
