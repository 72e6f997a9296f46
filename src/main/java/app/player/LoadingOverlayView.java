/*
 * An overlay that stacks a spinner above a single-line caption and appears only while the current
 * status text, after VodParser.cleanStatus, contains one of two fixed markers. The setters and
 * seek methods all end in applyStatus, which sets the loading flag, overlay visibility, spinner
 * and caption together. setMessageText later swaps only the caption while loading.
 * setFullscreenSuppressed keeps a loading overlay laid out but invisible.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import ui.ViewUtils;

public final class LoadingOverlayView extends FrameLayout {

	public final LoadingView spinner;
	public final ShimmerTextView localShimmerTextView;
	/**
	 * True while the last applied status contained a loading marker. It gates setMessageText and
	 * the restart in onAttachedToWindow.
	 */
	public boolean loading;
	/**
	 * When set, a loading overlay becomes INVISIBLE instead of VISIBLE, so it keeps its layout
	 * space.
	 */
	public boolean fullscreenSuppressed;
	public String statusText = "";
	public String loadingStatus = "";
	/**
	 * True only when loading and the caption has text.
	 */
	public boolean localShimmerVisible;

	public LoadingOverlayView(Context context) {
		super(context);
		setFocusable(false);
		setClickable(false);
		setVisibility(GONE);
		spinner = new LoadingView(context);
		// The spinner's top offset in design units. The caption margin is derived from it (20 + 94
		// = 114), so changing it moves both views.
		int spinTop = 0 + 20;
		LayoutParams spinLp = new LayoutParams(ViewUtils.scaleToScreenWidth(context, 108f), ViewUtils.scaleToScreenWidth(context, 84f), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		spinLp.topMargin = ViewUtils.scaleToScreenWidth(context, (float)spinTop);
		addView(spinner, spinLp);
		localShimmerTextView = new ShimmerTextView(context);
		localShimmerTextView.setGravity(Gravity.CENTER);
		localShimmerTextView.setIncludeFontPadding(false);
		localShimmerTextView.setSingleLine(true);
		localShimmerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleToScreenWidth(context, 29f));
		localShimmerTextView.setTextColor(Color.WHITE);
		LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(context, 42f), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textLp.topMargin = ViewUtils.scaleToScreenWidth(context, spinTop + 94f);
		addView(localShimmerTextView, textLp);
	}

	public void applyStatus(String text, String marqueeText, boolean realStatusVisible) {
		statusText = text != null ? text : "";
		String shimmerText = marqueeText != null ? marqueeText.trim() : "";
		// The caption counts as static when the caller does not mark a real status and there is no
		// caption text. A static caption keeps its shader while the shimmer runs; otherwise the
		// layer, colour and shader are reset so the text draws plain.
		boolean static_ = !realStatusVisible && shimmerText.isEmpty();
		ShimmerTextView tv = localShimmerTextView;
		if(static_) {
			tv.setTextColor(Color.WHITE);
			if(!tv.running) tv.getPaint().setShader(null);
		} else {
			tv.setLayerType(LAYER_TYPE_NONE, null);
			tv.setTextColor(Color.WHITE);
			tv.getPaint().setShader(null);
			tv.invalidate();
		}
		tv.setText(shimmerText);
		String cleaned = VodParser.cleanStatus(statusText);
		// Loading is decided solely by these two markers in the cleaned status, not by which
		// setter was called.
		boolean realLoading = cleaned.contains("\u52a0\u8f7d") || cleaned.contains("\u7f13\u51b2");
		loading = realLoading;
		localShimmerVisible = realLoading && !shimmerText.isEmpty();
		// A marked status with fullscreenSuppressed true gives INVISIBLE. Any status without a
		// marker gives GONE, whatever the suppression.
		setVisibility(realLoading ? (fullscreenSuppressed ? INVISIBLE : VISIBLE) : GONE);
		spinner.setSpinning(realLoading);
		tv.setVisibility(shimmerText.isEmpty() ? GONE : VISIBLE);
		tv.setShimmering(localShimmerVisible && static_ && !realStatusVisible);
	}

	public void setPlayerLoadingStatus(String text) {
		loadingStatus = text != null ? text : "";
		// An empty caption with realStatusVisible false hides the caption text and leaves only the
		// spinner, if the status is loading.
		applyStatus(loadingStatus, "", false);
	}

	public void setSeekLoadingStatus(String seekText) {
		// Passes a fixed status with the seek text as caption. Because realStatusVisible is true,
		// setShimmering receives false and the caption draws plain.
		applyStatus("\u7f13\u51b2\u4e2d", seekText, true);
	}

	/**
	 * After a committed seek the overlay shows buffering with the target time over the duration,
	 * led by the hint when there is one, for example "01:05 / 45:00".
	 */
	public void updateSeek(long positionMs, long durationMs, String hint) {
		String time = TimeFormatter.formatTime(positionMs) + " / " + TimeFormatter.formatTime(durationMs);
		// A blank or null hint leaves only the time, for example "01:05 / 45:00".
		String lead = hint == null ? "" : hint.trim();
		setSeekLoadingStatus(lead.isEmpty() ? time : lead + " " + time);
	}

	public void setLoadingStatus(String text) {
		loadingStatus = text != null ? text : "";
		applyStatus(loadingStatus, "", false);
	}

	public void setMessageText(String text) {
		// Ignored unless the last status was loading. The text must be non-null because trim is
		// called on it directly.
		if(!loading) return;
		String message = text.trim();
		boolean hasMessage = !message.isEmpty();
		boolean hidden = !hasMessage;
		int visibility = hidden ? GONE : VISIBLE;
		ShimmerTextView tv = localShimmerTextView;
		boolean textSame = message.contentEquals(tv.getText());
		boolean visibleSame = localShimmerVisible == hasMessage;
		boolean hiddenSame = tv.getVisibility() == visibility;
		// Returns early when the text, the shown flag and the visibility already match, which
		// avoids a redundant reset and invalidate.
		if(textSame && visibleSame && hiddenSame) return;
		tv.setLayerType(LAYER_TYPE_NONE, null);
		tv.setTextColor(Color.WHITE);
		tv.getPaint().setShader(null);
		tv.invalidate();
		tv.setText(message);
		localShimmerVisible = hasMessage;
		tv.setVisibility(visibility);
		tv.setShimmering(false);
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The spinner restarts on attach only if the overlay is visible or loading.
		if(getVisibility() != VISIBLE && !loading) return;
		spinner.setSpinning(loading);
		localShimmerTextView.setShimmering(false);
	}

	@Override public void onDetachedFromWindow() {
		// Animations are stopped before detaching so nothing keeps running off-window.
		spinner.setSpinning(false);
		localShimmerTextView.setShimmering(false);
		super.onDetachedFromWindow();
	}

	public void setFullscreenSuppressed(boolean suppressed) {
		fullscreenSuppressed = suppressed;
		// Shown by the same rule as applyStatus: the status says it is loading.
		String cleaned = VodParser.cleanStatus(statusText);
		boolean realLoading = cleaned.contains("\u52a0\u8f7d") || cleaned.contains("\u7f13\u51b2");
		setVisibility(realLoading ? (suppressed ? INVISIBLE : VISIBLE) : GONE);
	}
}
