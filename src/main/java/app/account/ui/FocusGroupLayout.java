/*
 * A LinearLayout panel that draws a rounded border which changes with whether focus is anywhere
 * inside it, and that hard-wires D-pad up and down between an AuthPanel's account field, password
 * field and login button. The border is rebuilt by refreshBorder, which runs on attach, on every
 * child focus gain or loss, and through focusListener, a window-wide focus listener added on
 * attach and removed on detach. Key routing only happens once navigator is set.
 */
package app.account.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import ui.ViewUtils;

public final class FocusGroupLayout extends LinearLayout {
    public final GlobalFocusListener focusListener;
    public FocusHandler navigator;
    public boolean focused;
    public boolean darkTheme;

    public FocusGroupLayout(Context context) {
        super(context);
        // Created once in the constructor so the same instance can be removed in
        // onDetachedFromWindow.
        this.focusListener = new GlobalFocusListener(0, this);
        this.setWillNotDraw(false);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Pure static search. Works even when this ViewGroup itself lacks focus. */
    public static boolean hasFocusWithin(android.view.View root) {
        if (root == null) return false;
        if (root.hasFocus()) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasFocusWithin(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * Works out whether focus is in this panel, then swaps the background only when that state
     * differs from the last one stored in focused.
     */
    public final void refreshBorder() {
        boolean anyFocused = this.hasFocus() || hasFocusWithin(this);
        // The background null check makes the first call build a border even when focused already
        // matches its default false.
        if (this.focused == anyFocused && this.getBackground() != null) return;
        Context context = this.getContext();
        this.focused = anyFocused;
        Drawable background;
        if (anyFocused) {
            int fillColor = this.darkTheme ? 0xE5172234 : 0xCC172132;
            GradientDrawable glowLayer = new GradientDrawable();
            glowLayer.setColor(Color.TRANSPARENT);
            glowLayer.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 26.0f));
            glowLayer.setStroke(ViewUtils.scaleToScreenWidth(context, 3.0f), 0x442E8BFF);

            GradientDrawable body = new GradientDrawable();
            body.setColor(fillColor);
            body.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 24.0f));
            body.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 0xFF4078D8);
            // The first layer is a wider, thicker outline; the second is the filled body, inset by
            // one scaled unit per side so the outer layer shows around it.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{glowLayer, body});
            int glowPadding = ViewUtils.scaleToScreenWidth(context, 1.0f);
            layerDrawable.setLayerInset(1, glowPadding, glowPadding, glowPadding, glowPadding);
            background = layerDrawable;
        } else {
            int color = this.darkTheme ? 0xE5172234 : 0xCC172132;
            GradientDrawable border = new GradientDrawable();
            border.setColor(color);
            border.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 24.0f));
            border.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 0xFF2C3B53);
            background = border;
        }
        this.setBackground(background);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening to the whole window lets the border follow focus changes that never go through
        // this panel's requestChildFocus or clearChildFocus.
        this.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusListener);
        this.refreshBorder();
    }

    @Override
    public final void onDetachedFromWindow() {
        // A tree observer that is no longer alive must not be used, so removal is skipped in that
        // case.
        if (this.getViewTreeObserver().isAlive()) {
            this.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void requestChildFocus(android.view.View child, android.view.View focused) {
        super.requestChildFocus(child, focused);
        this.refreshBorder();
    }

    @Override
    public final void clearChildFocus(android.view.View child) {
        super.clearChildFocus(child);
        this.refreshBorder();
    }


    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events and panels with no navigator go straight to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && this.navigator != null) {
            int keyCode = event.getKeyCode();
            AuthPanel p = this.navigator.owner;
            // The focused view is found from the window root, so this works even when focus sits
            // outside this panel.
            android.view.View root = p.accountInput == null ? null : p.accountInput.getRootView();
            android.view.View focus = root == null ? null : root.findFocus();
            // If the focused view or either input carries the focus tag, the fixed chain is
            // skipped and the platform chooses the next view.
            if (!AuthPanel.isFocusTagged(focus) && !AuthPanel.isFocusTagged(p.accountInput) && !AuthPanel.isFocusTagged(p.passwordInput)) {
                // Down moves account, password, login; up moves the other way. Each handled move
                // consumes the key so no default search runs as well.
                if (focus == p.accountInput && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    AuthPanel.requestFocusReliably(p.passwordInput);
                    return true;
                }
                if (focus == p.passwordInput && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    AuthPanel.requestFocusReliably(p.accountInput);
                    return true;
                }
                if (focus == p.passwordInput && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    AuthPanel.requestFocusReliably(p.loginButton);
                    return true;
                }
                if (focus == p.loginButton && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    AuthPanel.requestFocusReliably(p.passwordInput);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
