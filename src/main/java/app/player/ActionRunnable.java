/*
 * Dispatches on a fixed code to one of several deferred UI steps on the host player view, so the
 * host can post a single Runnable type for status messages, focus requests, layout refreshes and
 * panel closing. Each run executes exactly one branch. A code outside 0 to 12 falls to the default
 * branch, which shows a fixed message on both status lines and schedules the controls to hide.
 */
package app.player;

import android.view.View;

import app.image.TextChip;
import ui.ViewUtils;

public final class ActionRunnable implements Runnable {

	/**
	 * Selects the branch in run. Any value other than 0 to 12 takes the default case.
	 */
	public final int code;
	public final PlayerModuleView host;

	public ActionRunnable(PlayerModuleView host, int code) {
		this.code = code;
		this.host = host;
	}

	@Override public void run() {
		switch(code) {
			case 0: {
				host.setStatusText("\u91cd\u547d\u540d\u5931\u8d25");
				host.applyCustomAspect(false);
				break;
			}
			case 1: {
				host.setStatusText("\u753b\u9762\u5c3a\u5bf8\u5df2\u4fdd\u5b58\uff0c\u540c\u6b65\u5931\u8d25");
				host.setStatusText2("\u753b\u9762\u5c3a\u5bf8\u5df2\u4fdd\u5b58\uff0c\u540c\u6b65\u5931\u8d25");
				host.scheduleHideControls();
				break;
			}
			case 2: {
				// The container may not exist yet when this runs, so the focus request is skipped
				// rather than failing.
				if(host.containerLayout != null) ViewUtils.requestFirstFocus(host.containerLayout);
				break;
			}
			case 3: {
				// The controller is reset before it is started, so playback restarts from the
				// reset state; without a controller nothing happens.
				if(host.controller != null) {
					host.controller.reset();
					host.controller.start();
				}
				break;
			}
			case 4: {
				if(host.gestureLayer != null && host.gestureLayer.getChildCount() > 0) {
					View first = host.gestureLayer.getChildAt(0);
					// The focus state is refreshed only when the first child actually took focus
					// and is a TextChip.
					if(first.requestFocus() && first instanceof TextChip) ((TextChip)first).refreshFocusState();
				}
				break;
			}
			case 5: {
				host.updateLayout();
				host.fitVideoLayout();
				break;
			}
			case 6: {
				host.dirty = false;
				host.updateLayout();
				break;
			}
			case 7: {
				host.closeFullscreenPanel();
				break;
			}
			case 8: {
				host.updateLayout();
				if(host.fullscreenPanel != null) {
					boolean contentVisible = host.contentLayout != null && host.contentLayout.getVisibility() == View.VISIBLE;
					// Focus is forced onto the fullscreen panel unless the content layout is
					// visible and the track panel already holds focus.
					if(!contentVisible || !host.isTrackPanelFocused()) {
						if(host.fullscreenPanel != null) PlayerModuleView.forceFocus(host.fullscreenPanel);
					}
				}
				break;
			}
			case 9: {
				host.refreshOverlayOrder();
				break;
			}
			case 10: {
				host.hideCustomPanel();
				break;
			}
			case 11: {
				host.hideAllPanels();
				break;
			}
			case 12: {
				host.setStatusText("\u753b\u9762\u5c3a\u5bf8\u5df2\u5220\u9664");
				host.setStatusText2("\u753b\u9762\u5c3a\u5bf8\u5df2\u5220\u9664");
				host.scheduleHideControls();
				// The custom aspect is reapplied with true only when the controls layer exists.
				if(host.controlsLayer != null) host.applyCustomAspect(true);
				break;
			}
			default: {
				host.setStatusText("\u5220\u9664\u5931\u8d25");
				host.setStatusText2("\u5220\u9664\u5931\u8d25");
				host.scheduleHideControls();
				break;
			}
		}
	}
}
