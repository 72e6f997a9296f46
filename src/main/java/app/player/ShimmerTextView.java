/*
 * A TextView that can sweep a four-colour LinearGradient across its text. setShimmering builds an
 * endless 1.6 s linear ValueAnimator with a ShimmerUpdateListener attached and posts a
 * DelayedAction. updateShader turns progress, view width and measured text width into a gradient
 * on the paint, and clears the shader whenever it is not running or the text is empty. Stopping or
 * detaching cancels the animator, removes the stop task and drops the shader.
 */
package app.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import timing.DanmakuTimer;
import l1.ShimmerUpdateListener;
import ui.ViewUtils;

public final class ShimmerTextView extends TextView {

	/**
	 * Clamped to 0..1 in updateShader before use.
	 */
	public float progress;
	/**
	 * Set only on the first start. It is reset to 0 on stop or detach, so a restart takes a fresh
	 * time.
	 */
	public long startTime;
	public boolean running;
	public ValueAnimator animator;
	public final DanmakuTimer stopTask = new DanmakuTimer(1, this);

	public final int[] gradientColors = {
		0xFFFF5FA2, 0xFF4A95EA, 0xFFFFFFFF, 0xFFFF5FA2
	};

	public ShimmerTextView(Context context) {
		super(context);
	}

	public void initAnimator() {
		// Built once; later calls reuse the same animator.
		if(animator != null) return;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1600L);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ShimmerUpdateListener(this, 2));
	}

	public void setShimmering(boolean shimmering) {
		running = shimmering;
		if(shimmering) {
			initAnimator();
			// Keeps the original start time and avoids restarting an animator that is already
			// started when shimmering is requested again.
			if(startTime == 0L) startTime = SystemClock.uptimeMillis();
			if(!animator.isStarted()) animator.start();
			post(new DelayedAction(this, 0));
			return;
		}
		removeCallbacks(stopTask);
		if(animator != null) animator.cancel();
		startTime = 0L;
		getPaint().setShader(null);
		invalidate();
	}

	public void updateShader() {
		int width = getWidth();
		if(!running) {
			getPaint().setShader(null);
			return;
		}
		if(getText() == null || getText().length() == 0) {
			getPaint().setShader(null);
			return;
		}
		float textWidth = Math.max(1f, getPaint().measureText(getText().toString()));
		// The gradient width is the text width plus a scaled margin, capped at the view width and
		// never below 1.
		float shaderWidth = Math.min(Math.max(1, width), textWidth + ViewUtils.scaleToScreenWidth(getContext(), 132f));
		// Centres the sweep on the text; with no width yet it starts at 0.
		float startX = width > 0 ? (width - textWidth) / 2f : 0f;
		int textWidthPx = Math.round(textWidth);
		int layoutWidthPx = Math.max(1, Math.round(shaderWidth));
		// The gradient sweeps from left of the text to well past its right edge as progress goes 0 -> 1.
		float passDistance = Math.max(layoutWidthPx * 2, textWidthPx);
		float travelDistance = layoutWidthPx * 4f + passDistance;
		float shaderProgress = Math.max(0f, Math.min(1f, progress));
		// For example, layoutWidthPx 200 and text width 150 give passDistance 400 and
		// travelDistance 1200. Progress 0 shifts by -200, 0.5 by 400, and 1 by 1000.
		float totalShift = travelDistance * shaderProgress + -layoutWidthPx;
		float gradientStart = startX + Math.round(totalShift);
		float gradientHeight = Math.max(1, getHeight());
		Paint paint = getPaint();
		// The gradient runs diagonally to the view height and is clamped at both ends, so pixels
		// outside it take the end colours.
		LinearGradient shader = new LinearGradient(gradientStart, 0, gradientStart + shaderWidth, gradientHeight, gradientColors, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		updateShader();
		// After a resize, a running shimmer restarts its animator if it had stopped.
		if(running) {
			if(animator != null && !animator.isStarted()) animator.start();
			invalidate();
		}
	}

	@Override public void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		post(new DelayedAction(this, 1));
	}

	@Override public void onDetachedFromWindow() {
		if(animator != null) animator.cancel();
		removeCallbacks(stopTask);
		running = false;
		startTime = 0L;
		getPaint().setShader(null);
		super.onDetachedFromWindow();
	}

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
