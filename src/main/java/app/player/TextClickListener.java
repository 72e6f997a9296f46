/*
 * Click listener that writes the owner's formatValue(false) in mode 0, or formatValue(true) in any
 * other mode, into textView. A null owner leaves the text unchanged.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

public final class TextClickListener implements View.OnClickListener {
    /**
     * Must be non-null whenever owner is non-null, since its text is set on each click.
     */
    public final TextView textView;
    public final ValueFormatter owner;
    public final int mode;

    public TextClickListener(ValueFormatter owner, TextView textView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ValueFormatter owner = this.owner;
                if (owner != null) {
                    String text = owner.formatValue(false);
                    this.textView.setText(text);
                }
                return;
            }

            default: {
                ValueFormatter owner = this.owner;
                if (owner != null) {
                    String text = owner.formatValue(true);
                    this.textView.setText(text);
                }
            }
        }
    }
}
