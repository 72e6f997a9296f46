/*
 * Runs the failed-image display for a key, passing showFailed the view and the callback from the
 * request's CallbackTarget. Every kind value takes the same path.
 */
package app.image;

import android.widget.ImageView;

public final class ImageViewTask implements Runnable {
	public final int kind;
	public final ImageView view;
	public final String key;
	public final CallbackTarget holder;

	public ImageViewTask(ImageView view, String key, CallbackTarget holder, int kind) {
		this.kind = kind;
		this.view = view;
		this.key = key;
		this.holder = holder;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
			ImageView v = view;
			String key = this.key;
				Runnable callback = holder.callback;
				ImageLoader.showFailed(v, key, callback);
				break;
			}
			default: {
			ImageView v = view;
			String key = this.key;
				Runnable callback = holder.callback;
				ImageLoader.showFailed(v, key, callback);
				break;
			}
		}
	}
}
