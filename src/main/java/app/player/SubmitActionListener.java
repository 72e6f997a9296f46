/*
 * Handles editor actions for text fields and reacts only to the IME Done action or a key-down that
 * TextFactory treats as a confirm key. Mode 0 treats payload as a Consumer and hands it the
 * trimmed text, refusing empty input with a status message. Any other mode treats payload as a
 * LinearLayout, stores a parsed count in the owner's retryCount2 and rebuilds that layout. Both
 * paths hide the soft keyboard before acting and return true once they handle the event.
 */
package app.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

import app.image.TextChip;
import app.text.TextFactory;

public final class SubmitActionListener implements TextView.OnEditorActionListener {

	/**
	 * 0 selects the text-callback path; any other value selects the count path. Payload must have
	 * the type that the chosen path casts it to.
	 */
	public final int mode;
	public final PlayerModuleView owner;
	public final EditText editText;
	public final Object payload;

	public SubmitActionListener(PlayerModuleView owner, EditText editText, Object payload, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.editText = editText;
		this.payload = payload;
	}

	@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch(mode) {
			case 0: {
				Consumer<String> callback = (Consumer<String>)payload;
				boolean byAction = actionId == EditorInfo.IME_ACTION_DONE;
				boolean byKey = false;
				if(event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					byKey = TextFactory.isConfirmKey(event.getKeyCode());
				}
				if(!byAction && !byKey) {
					// Returning false leaves other actions and keys to default handling.
					return false;
				}

				EditText edit = editText;
				String text = edit.getText().toString().trim();
				if(text.isEmpty()) {
					owner.setStatusText("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
					// Returns true so the event counts as handled, though the callback is not
					// called.
					return true;
				}

				InputMethodManager inputManager = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputManager != null) inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				callback.accept(text);
				return true;
			}
			default: {
				PlayerModuleView dialog = owner;
				LinearLayout body = (LinearLayout)payload;
				boolean doneKey = actionId == EditorInfo.IME_ACTION_DONE;
				boolean enterKey = false;
				if(event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					enterKey = TextFactory.isConfirmKey(event.getKeyCode());
				}
				if(!doneKey && !enterKey) {
					return false;
				}
				EditText edit = editText;
				String raw = edit.getText().toString();
				String text = raw == null ? "" : raw.trim();
				int parsed;
				try {
					parsed = Integer.parseInt(text);
				} catch(NumberFormatException error) {
					// Non-numeric input keeps the current count.
					parsed = dialog.retryCount2;
				}
				int maxCount = Math.min(99, parsed);
				// Clamps the count to 1..99. "abc" keeps the old value, "150" gives 99, and "0" or
				// "-3" gives 1.
				int safeCount = Math.max(1, maxCount);
				dialog.retryCount2 = safeCount;
				InputMethodManager inputManager = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputManager != null) inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				// Rebuilds the panel with a title and the skip row. The attach task is posted on
				// the first row so it runs after layout, and then the cover is brought to the
				// front.
				body.removeAllViews();
				PlayerModuleView.addSectionTitle2(body.getContext(), body, "\u7247\u5934\u7247\u5c3e\u8bbe\u7f6e");
				TextChip firstRow = dialog.buildSkipRow(body.getContext(), body);
				firstRow.post(new PanelAttachTask(dialog, firstRow));
				dialog.bringCoverToFront();
				return true;
			}
		}
	}
}
