/*
 * Runnable that does one of seven jobs chosen by kind, with its inputs stored in untyped slots
 * that run casts back. Most kinds do their work where they run and then post the outcome to a
 * view, handler or executor. Those jobs are a username and password login, running a result
 * supplier, renaming a stored archive entry, checking whether live playback needs login, and
 * releasing an AudioTrack. Kind 2 applies a loaded image only if the target view still wants it.
 * Kind 3 builds the prompt or status shown when playback details fail.
 */
package app.account.ui;

import com.peldevia.tvbox.R;

import app.layout.LayoutFactory;

import app.ui.UiActionTask;

import app.playback.BackgroundTask;

import app.image.ImageLoader;

import app.image.GifMovieDrawable;

import app.image.ResultSupplier;

import app.image.LoadErrorListener;

import app.image.TvUtils;

import app.image.TextChip;

import app.player.ArchiveLoadTask;

import app.player.PlayerModuleView;

import app.player.ActionRunnable;

import app.player.ClickHandler;

import app.player.VodParser;

import app.api.ApiClient;

import app.api.CatalogLoader;

import app.api.DeferredCall;

import app.api.AuthException;

import app.api.PermissionDeniedException;

import app.home2.LiveAuthTask;

import app.home2.HandlerExecutor;

import app.home2.AuthPresenter;

import app.home2.PresenterTask;

import app.catalog.PlayerBridge;

import app.audio.ReleaseSignal;

import app.audio.PlayerPool;

import ui.ViewUtils;

import app.text.TextFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewUpdater implements Runnable {
    public final int kind;
    public final Object holder;
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * Fixes kind 2. The bytes are stored in first and the tag in second, the same slots that case
     * 2 reads them from.
     */
    public ViewUpdater(ImageView imageView, String tag, byte[] bytes, Bitmap bitmap) {
        this.kind = 2;
        this.holder = imageView;
        this.second = tag;
        this.first = bytes;
        this.third = bitmap;
    }

    /**
     * General constructor for the other kinds. Slots are stored in parameter order.
     */
    public ViewUpdater(Object holder, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AuthPanel authPanel = (AuthPanel) this.holder;
                ApiClient loginClient = (ApiClient) this.first;
                String username = (String) this.second;
                String password = (String) this.third;
                try {
                    // Any RuntimeException from login shows the same failure message, and the
                    // exception text is not shown.
                    loginClient.login(username, password);
                    if (authPanel.errorText != null) {
                        authPanel.errorText.post(new DeferredCall(authPanel, "登录成功", true, 1));
                    }
                    if (authPanel.host != null && authPanel.errorText != null) {
                        // Posted after the success message on the same view, so the host task runs
                        // once that message has been handled.
                        authPanel.errorText.post(new PostedAction(authPanel, 2));
                        return;
                    }
                    return;
                } catch (RuntimeException e) {
                    if (authPanel.errorText != null) {
                        authPanel.errorText.post(new DeferredCall(authPanel, "登录失败", false, 1));
                        return;
                    }
                    return;
                }
            case 1:
                ResultSupplier supplier = (ResultSupplier) this.holder;
                View view = (View) this.first;
                LoadErrorListener listener = (LoadErrorListener) this.second;
                Runnable runnable = (Runnable) this.third;
                try {
                    // The supplier runs on the current thread. Only the result, or on failure the
                    // fallback runnable, is posted to the view.
                    view.post(new BackgroundTask(view, listener, supplier.run(), 3));
                    return;
                } catch (RuntimeException e) {
                    view.post(new UiActionTask(view, runnable, 14));
                    return;
                }
            case 2:
                ImageView imageView = (ImageView) this.holder;
                String tag = (String) this.second;
                byte[] bytes = (byte[]) this.first;
                Bitmap bitmap = (Bitmap) this.third;
                // The tag is compared first, so a view whose tag has changed since the load began,
                // such as one reused for another image, is left alone.
                if (tag.equals(imageView.getTag())) {
                    // Clears the background colour (0 is transparent) before the image is set.
                    imageView.setBackgroundColor(0);
                    // GIF bytes get an animated drawable built from the raw bytes. Anything else
                    // uses the decoded bitmap.
                    if (ImageLoader.isGif(bytes)) {
                        imageView.setImageDrawable(new GifMovieDrawable(bytes));
                        return;
                    } else {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                }
                return;
            case 3:
                PlayerModuleView playerModuleView = (PlayerModuleView) this.holder;
                LinearLayout linearLayout = (LinearLayout) this.first;
                RuntimeException runtimeException = (RuntimeException) this.second;
                Context context = (Context) this.third;
                // Nothing is built once the layout has left the window.
                if (linearLayout.isAttachedToWindow()) {
                    if (runtimeException instanceof AuthException) {
                        String message = runtimeException.getMessage();
                        // A null or blank message falls back to a default prompt.
                        if (message == null || message.trim().isEmpty()) {
                            message = "请先登录后观看视频";
                        } else {
                            message = message.trim();
                        }
                        linearLayout.removeAllViews();
                        int height = linearLayout.getHeight();
                        if (height <= 0) {
                            height = 0;
                        }
                        View rootView = linearLayout.getRootView();
                        int contentHeight = height;
                        if (rootView != null && rootView.getHeight() > 0) {
                            contentHeight = Math.max(height, rootView.getHeight());
                        }
                        int screenHeight = linearLayout.getResources().getDisplayMetrics().heightPixels;
                        // The minimum height is the largest of 260 px, the layout or root height,
                        // and the screen height. Example: layout 0, root 1080 and screen 1080 give
                        // 1080. With no measured sizes and a 200 px screen the result is 260.
                        linearLayout.setMinimumHeight(Math.max(260, Math.max(contentHeight, screenHeight)));
                        // Gravity 17 centres the card in the layout.
                        linearLayout.setGravity(17);
                        LinearLayout card = LayoutFactory.createLinearLayout(context, 1, 17);
                        card.setPadding(ViewUtils.dpToPx(context, 32.0f), ViewUtils.dpToPx(context, 30.0f), ViewUtils.dpToPx(context, 32.0f), ViewUtils.dpToPx(context, 30.0f));
                        card.setBackgroundResource(R.drawable.card_background);
                        TextView titleView = TextFactory.createText(context, "需要登录", 34.0f, -1, 1);
                        // Size unit 0 is pixels, so the dp value is converted once here and
                        // replaces any size set at creation.
                        titleView.setTextSize(0, (float) ViewUtils.dpToPx(context, 34.0f));
                        titleView.setGravity(17);
                        card.addView(titleView, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 56.0f)));
                        TextView messageView = TextFactory.createText(context, message, 24.0f, -4601894, 0);
                        messageView.setTextSize(0, (float) ViewUtils.dpToPx(context, 24.0f));
                        messageView.setGravity(17);
                        card.addView(messageView, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 60.0f)));
                        TextChip loginButton = TextFactory.createChip(context, "去登录", 20);
                        loginButton.setTextSize(0, (float) ViewUtils.dpToPx(context, 22.0f));
                        loginButton.setTag("first_content_focus");
                        loginButton.setOnClickListener(new ClickHandler(playerModuleView, 1));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 56.0f));
                        layoutParams.topMargin = ViewUtils.dpToPx(context, 22.0f);
                        card.addView(loginButton, layoutParams);
                        // The card is a fixed 640 by 260 dp. In the child params, -1 means match
                        // parent and -2 means wrap content.
                        linearLayout.addView(card, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 640.0f), ViewUtils.dpToPx(context, 260.0f)));
                        // Focus goes to the login chip so the remote's centre key acts on it right
                        // away.
                        loginButton.requestFocus();
                        return;
                    }
                    if (runtimeException instanceof PermissionDeniedException) {
                        TvUtils.showStatus(context, linearLayout, PlayerModuleView.permissionMessage(runtimeException));
                        return;
                    } else {
                        TvUtils.showStatus(context, linearLayout, "播放详情加载失败");
                        return;
                    }
                }
                return;
            case 4:
                PlayerModuleView playerModuleView2 = (PlayerModuleView) this.holder;
                ApiClient archiveClient = (ApiClient) this.first;
                String oldName = (String) this.second;
                String newName = (String) this.third;
                try {
                    // The renamed data is stamped with the current time and uploaded. It is posted
                    // for reload only after the upload returns without throwing.
                    String clientData = VodParser.renameEntry(archiveClient.fetchClientData(), oldName, newName, System.currentTimeMillis());
                    archiveClient.uploadClientData(clientData);
                    playerModuleView2.postToHandler(new ArchiveLoadTask(playerModuleView2, clientData, 1));
                    return;
                } catch (RuntimeException e) {
                    // A failure in fetch, rename or upload is logged and handed to the kind 0
                    // action instead.
                    Log.w("PlayerModuleView", "Failed to rename custom aspect archive: " + e.getMessage());
                    playerModuleView2.postToHandler(new ActionRunnable(playerModuleView2, 0));
                    return;
                }
            case 5:
                CatalogLoader loader = (CatalogLoader) this.holder;
                HandlerExecutor executor = (HandlerExecutor) this.first;
                AuthPresenter authPresenter = (AuthPresenter) this.second;
                CatalogLoader userLoader = (CatalogLoader) this.third;
                try {
                    // Kind 0 is posted when auth is not required or the user is authorized, and
                    // kind 1 otherwise. The TV login config's loginRequired says whether the site
                    // asks for login.
                    if (!loader.repository.tvLoginConfig().loginRequired) {
                        executor.execute(new LiveAuthTask(authPresenter, 0));
                        return;
                    } else if (userLoader.repository.fetchUserInfo().loggedIn) {
                        executor.execute(new LiveAuthTask(authPresenter, 0));
                        return;
                    } else {
                        executor.execute(new LiveAuthTask(authPresenter, 1));
                        return;
                    }
                } catch (RuntimeException e) {
                    // Auth failures and other failures reach the presenter as separate
                    // UiActionTask kinds.
                    if (e instanceof AuthException) {
                        executor.execute(new UiActionTask(authPresenter, (AuthException) e, 24));
                        return;
                    } else {
                        executor.execute(new UiActionTask(authPresenter, e, 25));
                        return;
                    }
                }
            default:
                AudioTrack audioTrack = (AudioTrack) this.holder;
                PlayerBridge bridge = (PlayerBridge) this.first;
                Handler handler = (Handler) this.second;
                ReleaseSignal signal = (ReleaseSignal) this.third;
                try {
                    // The return still runs the finally block, so the bridge notice and the count
                    // update happen even when flush or release throws.
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The bridge is told only while the handler's looper thread is alive, since a
                    // post to a dead looper would go nowhere.
                    if (bridge != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new PresenterTask(bridge, signal, 13));
                    }
                    synchronized (PlayerPool.releaseLock) {
                        // The shared count is changed under the lock. The release that brings it
                        // to zero shuts down the shared executor and clears the reference.
                        if (--PlayerPool.pendingReleaseCount == 0) {
                            PlayerPool.releaseExecutor.shutdown();
                            PlayerPool.releaseExecutor = null;
                        }
                    }
                }
        }
    }
}
