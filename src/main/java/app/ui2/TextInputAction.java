package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.function.Consumer;

import app.account.ui.ShowKeyboardTask;
import app.player.FocusChangeHandler;
import app.player.PlayerModuleView;
import app.player.SubmitActionListener;
import app.player.ViewFactory;
import ui.ViewUtils;

/**
 * Body of a player name prompt (renaming an aspect or a saved entry): kind 5 builds a one-line text
 * field that starts with the current name and hands the trimmed, non-empty text to the consumer on
 * Done or a confirm key (SubmitActionListener mode 0).
 */
public final class TextInputAction implements ViewFactory {
    public final PlayerModuleView host;
    public final String initialText;
    public final Consumer consumer;
    public final int kind;

    public TextInputAction(PlayerModuleView host, String initialText, Consumer consumer, int kind) {
        this.host = host;
        this.initialText = initialText;
        this.consumer = consumer;
        this.kind = kind;
    }

    @Override
    public View createView(Context context, LinearLayout box) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(initialText == null ? "" : initialText);
        input.setSelectAllOnFocus(true);
        // Plain text with a Done action, drawn like the other player panel fields.
        input.setInputType(1);
        input.setImeOptions(6);
        input.setTextColor(-1);
        input.setHintTextColor(-8417627);
        input.setBackground(PlayerModuleView.createPanelBackground(context));
        input.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22.0F));
        input.setOnEditorActionListener(new SubmitActionListener(host, input, consumer, 0));
        input.setOnFocusChangeListener(new FocusChangeHandler(host, input, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64.0F));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 18.0F);
        box.addView(input, params);
        // Focus and the keyboard come once the field is attached.
        input.post(new ShowKeyboardTask(host, input, 1));
        return input;
    }
}
