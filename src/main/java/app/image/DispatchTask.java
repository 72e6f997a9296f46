/*
 * Runnable that puts several deferred jobs behind one class: kind picks the branch, and target,
 * index and data are cast to that branch's types. Some branches do blocking work and post the next
 * step back as another task. Those tasks carry index as a request id or counter, so the receiver
 * can drop results from requests that have been replaced. Kinds 3 and 4 work as a pair: 3 fetches
 * and parses a list, then posts 4 to apply it.
 */
package app.image;

import com.peldevia.tvbox.R;
import android.util.Log;
import android.widget.ImageView;

import media.CacheCleanupTask;
import app.model.EpisodeInfo;
import model.LiveChannel;
import player.live.LiveModuleView;
import app.api.ApiClient;
import app.playback.cache.CacheTask;
import app.player.PlayerModuleView;
import app.player.VodParser;
import app.player.ViewFocusTask;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DispatchTask implements Runnable {
	public final int kind;
	public final Object target;
	public final int index;
	public final Object data;

	/**
	 * The two constructors differ only in argument order, so index and data must go in the
	 * matching slots.
	 */
	public DispatchTask(Object target, int index, Object data, int kind) {
		this.kind = kind;
		this.target = target;
		this.index = index;
		this.data = data;
	}

	public DispatchTask(Object target, Object data, int index, int kind) {
		this.kind = kind;
		this.target = target;
		this.data = data;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
			DispatchTask task = this;
			CacheCleanupTask callback = (CacheCleanupTask) task.target;
			ImageView view = (ImageView) task.data;
			int attempt = task.index;
			// The callback runs before the retry check, so each retry follows one finished
			// attempt, and attempt counts up from the index given.
			callback.run();
				// Retry while the view still waits for a pending image URL
				Object pendingKey = view.getTag(R.id.tv_staff_role_pending_url);
				if (pendingKey instanceof String && !((String) pendingKey).isEmpty()) {
					ImageLoader.scheduleRetry(view, callback, attempt + 1);
				}
				break;
			}
			case 1: {
			DispatchTask task = this;
			LiveChannel channel = (LiveChannel) task.data;
			LiveModuleView liveModule = (LiveModuleView) task.target;
			int requestId = task.index;
			// Parsing runs on the current thread, and its result is sent back through post.
			// Success goes as CacheTask kind 2 and failure as kind 3 carrying the exception, both
			// tagged with the request id.
			try {
					liveModule.post(new CacheTask(liveModule, requestId, channel,
							liveModule.source.parseSource(channel.sourceKey,
									new EpisodeInfo(channel.lineIndex + 1, channel.groupIndex, channel.channelIndex,
											channel.lineIndex, channel.name, channel.url)), 2));
				} catch (RuntimeException error) {
					Log.e("LiveModuleView", "Live parse failed channel=" + LiveModuleView.channelName(channel)
							+ " url=" + LiveModuleView.sanitizeUrl(channel == null ? "" : channel.url)
							+ " message=" + (error.getMessage() == null ? "" : error.getMessage()), error);
					liveModule.post(new CacheTask(liveModule, requestId, channel, error, 3));
				}
				break;
			}
			case 2: {
			DispatchTask task = this;
			PlayerModuleView view = (PlayerModuleView) task.target;
			int requestId = task.index;
			String url = (String) task.data;
			// currentUrl is cleared only when both the serial and the URL still match, so a task
			// from an older request cannot wipe a newer URL.
			if (requestId == view.danmakuSerial && url != null && url.equals(view.currentUrl)) view.currentUrl = "";
				break;
			}
			case 3: {
			DispatchTask task = this;
			ApiClient source = (ApiClient) task.data;
			PlayerModuleView view = (PlayerModuleView) task.target;
			int requestId = task.index;
			try {
					ArrayList list = VodParser.parseEntries(source.fetchClientData());
					view.postToHandler(new DispatchTask(view, requestId, list, 4));
				} catch (RuntimeException error) {
					// Failure also posts a follow-up with the same request id, so the view gets a
					// reply either way.
					Log.w("PlayerModuleView", "Failed to load custom aspect archives: " + error.getMessage());
					view.postToHandler(new ViewFocusTask(view, requestId, 5));
				}
				break;
			}
			case 4: {
			DispatchTask task = this;
			PlayerModuleView view = (PlayerModuleView) task.target;
			int loadCounter = task.index;
			ArrayList list = (ArrayList) task.data;
			// Only the latest load applies: a result started at counter 3 is dropped if
			// aspectLoadCounter has since moved to 4.
			if (loadCounter == view.aspectLoadCounter) {
					view.aspectLoadPending = false;
					view.danmakuList = list;
					if (view.isFullscreenCustomPanel()) view.applyCustomAspect(false);
				}
				break;
			}
			default: {
			DispatchTask task = this;
			CopyOnWriteArraySet<n.n_2> listeners = (CopyOnWriteArraySet<n.n_2>) task.target;
			int event = task.index;
			n.l_2 emitter = (n.l_2) task.data;
			// Iterating a CopyOnWriteArraySet walks a snapshot, so adding or removing listeners
			// meanwhile does not break the loop. An event of -1 skips the per-entry forwarding
			// call.
			for (n.n_2 entry : listeners) {
					if (entry.d) continue;
					if (event != -1) entry.b.a(event);
					entry.c = true;
					emitter.c(entry.a);
				}
				break;
			}
		}
	}
}
