/*
 * Builds a TV sign-in screen with two columns and drives both sign-in flows. The left column is an
 * account and password form, and onLoginClicked runs the actual login on its own thread. The right
 * column shows a QR panel, a device-code row, a status pill and a hint; requestSession and
 * startSession reset that column and start a background session request. onSessionUpdate then
 * applies each status snapshot for the current session. Countdown and expiry runnables are posted
 * on one main-thread Handler, so the stop methods can cancel them. Static helpers build the shared
 * widgets and force focus or the soft keyboard onto views driven by remote-control keys.
 */
package app.account.ui;

import com.peldevia.tvbox.R;

import app.model.AuthInfo;
import app.model.PlaybackEvent;
import model.PlaySnapshot;
import app.api.ApiClient;
import app.api.DeferredCall;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.TextChip;
import app.media.KeyEventArgs;
import app.ui.MediaHelper;
import app.layout.LayoutFactory;
import app.text.TextFactory;
import ui.ViewUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuthPanel implements ItemPresenter {
    /**
     * Owning screen; onSessionUpdate checks it is non-null before posting the follow-up action for
     * a session that returned a token.
     */
    public final ScreenTask host;
    public FocusEditText accountInput;
    /**
     * Stored focus runnables, created in createView with PostedAction variants 1, 0 and 3.
     */
    public PostedAction deviceFocusTask;
    public LinearLayout codeRow;
    /**
     * Runnable that scheduleExpiry posts on mainHandler; stopExpiryTimer cancels it and sets it to
     * null, after which scheduleExpiry does nothing.
     */
    public AuthRunnable expiryTask;
    public TextChip generateButton;
    public TextChip cancelButton;
    public PostedAction loginFocusTask;
    public PostedAction layoutFocusTask;
    /**
     * Reset to false by every stopExpiryTimer call.
     */
    public boolean expiryStopped;
    /**
     * Accumulates the force flag of requests that arrive while a session is being generated, so
     * one forced request is not lost to a later unforced one.
     */
    public boolean forceRefresh;
    /**
     * Login configuration loaded in createView; startCountdown builds a fallback AuthInfo when
     * this is still null.
     */
    public AuthInfo authInfo;
    public TextView errorText;
    public TextView hintText;
    /**
     * Per-second countdown runnable that tickCountdown reposts; stopRefreshTimer cancels it and
     * sets it to null.
     */
    public AuthRunnable refreshTask;
    /**
     * Set when requestSession is called while generating is true.
     */
    public boolean refreshQueued;
    /**
     * Current login session; null means none is active, and onSessionUpdate then ignores incoming
     * snapshots.
     */
    public PlaybackEvent session;
    /**
     * True from the start of startSession; while it is true, requestSession only queues and
     * updateRefreshButton shows the in-progress label.
     */
    public boolean generating;
    public FocusEditText passwordInput;
    public TextChip loginButton;
    public ImageView qrImage;
    public TextView qrLabel;
    /**
     * Every timer is posted on this main-looper handler, so removeCallbacks in the stop methods
     * reaches all of them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextView statusText;

    public AuthPanel(ScreenTask host) {
        this.host = host;
    }

    @Override
    public String getLabel() {
        return "\u8ba4\u8bc1";
    }

    @Override
    public String getSubtitle() {
        return "auth";
    }

    @Override
    public boolean isVisible() {
        // Always false for this presenter.
        return false;
    }

    @Override
    public boolean isFocused() {
        // Always true for this presenter.
        return true;
    }

    /**
     * No teardown is done here; timers are cancelled only through stopRefreshTimer and
     * stopExpiryTimer.
     */
    @Override
    public void release() {
    }

    @Override
    public View createView(Context context, ApiClient api) {
        // The login configuration is fetched synchronously on the calling thread before any view
        // exists. Its flags decide which parts of the right column are shown.
        AuthInfo authInfo = api.tvLoginConfig();
        this.authInfo = authInfo;
        FrameLayout frameLayout = new FrameLayout(context);
        // Only used as the variant number of the password field's KeyHandler at the
        // setOnKeyListener call further down.
        int i = 2;
        frameLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-16446700, -16050648, -16447216}));
        // All sizes go through scaleToScreenWidth, so the layout scales with screen width rather
        // than density.
        frameLayout.setPadding(ViewUtils.scaleToScreenWidth(context, 52.0f), ViewUtils.scaleToScreenWidth(context, 42.0f), ViewUtils.scaleToScreenWidth(context, 52.0f), ViewUtils.scaleToScreenWidth(context, 44.0f));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        FrameLayout frameLayout2 = new FrameLayout(context);
        frameLayout2.setPadding(ViewUtils.scaleToScreenWidth(context, 4.0f), ViewUtils.scaleToScreenWidth(context, 4.0f), ViewUtils.scaleToScreenWidth(context, 4.0f), ViewUtils.scaleToScreenWidth(context, 4.0f));
        GradientDrawable glowDrawable = new GradientDrawable();
        glowDrawable.setColor(352321535);
        glowDrawable.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 13.0f));
        glowDrawable.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 1714504541);
        frameLayout2.setBackground(glowDrawable);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.ic_launcher);
        imageView.setBackground((Drawable) null);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameLayout2.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        // Logo tile is a fixed 46 by 46 scaled square, the same height as the header row.
        linearLayout3.addView(frameLayout2, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 46.0f), ViewUtils.scaleToScreenWidth(context, 46.0f)));
        TextView textView = TextFactory.createText(context, "\u5495\u565c\u5495\u565c", 22.0f, -1, 1);
        textView.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 22.0f));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -1);
        textParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 14.0f);
        linearLayout3.addView(textView, textParams);
        // The title group takes weight 1 with zero width, which pushes the back button to the
        // right end of the header.
        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 46.0f), 1.0f));
        TextChip button = createButton(context, "\u8fd4\u56de", false);
        // The back button's click is handled by BackKeyClickListener. Later the button also
        // becomes the target that both columns' key listeners can send focus to.
        button.setOnClickListener(new BackKeyClickListener());
        linearLayout2.addView(button, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 46.0f)));
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 46.0f)));
        linearLayout.addView(new View(context), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 28.0f)));
        ViewGroup frameLayout3 = new FrameLayout(context);
        LinearLayout linearLayout4 = LayoutFactory.createLinearLayout(context, 0, 17);
        // Content row has a fixed scaled width of 1536, centered by gravity 17, with both columns
        // inside it.
        frameLayout3.addView(linearLayout4, new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, Math.round(1536.0f)), -1, 17));
        linearLayout.addView(frameLayout3, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        FocusGroupLayout focusGroupLayout = new FocusGroupLayout(context);
        setupColumn(context, focusGroupLayout, true);
        // Left column uses FocusHandler variant 2 as its navigator.
        focusGroupLayout.navigator = new FocusHandler(this, 2);
        focusGroupLayout.addView(createSectionHeader(context, "\u8d26\u53f7\u5bc6\u7801\u767b\u5f55"), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 30.0f)));
        addSpacer(context, focusGroupLayout, 26);
        addSectionTitle(context, focusGroupLayout, "\u8d26\u53f7");
        // Field creation also stores the field in accountInput, because later focus wiring reads
        // the fields.
        FocusEditText createInputField = createInputField(context, "\u8d26\u53f7", "\u8bf7\u8f93\u5165\u8d26\u53f7\u6216\u7528\u6237\u540d", false);
        this.accountInput = createInputField;
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 62.0f));
        accountParams.bottomMargin = ViewUtils.scaleToScreenWidth(context, 18.0f);
        focusGroupLayout.addView(createInputField, accountParams);
        addSectionTitle(context, focusGroupLayout, "\u5bc6\u7801");
        FocusEditText createInputField2 = createInputField(context, "\u5bc6\u7801", "\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801", true);
        this.passwordInput = createInputField2;
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 62.0f));
        passwordParams.bottomMargin = ViewUtils.scaleToScreenWidth(context, 18.0f);
        focusGroupLayout.addView(createInputField2, passwordParams);
        // Error line starts empty; showError fills it and switches its color between the
        // in-progress and failure colors.
        this.errorText = TextFactory.createText(context, "", 18.0f, -4601894, 1);
        this.errorText.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 18.0f));
        this.errorText.setGravity(19);
        focusGroupLayout.addView(this.errorText, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 40.0f)));
        // Weighted empty view keeps the login button pinned to the bottom of the column whatever
        // the height of the rows above.
        focusGroupLayout.addView(new View(context), new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.loginButton = createButton(context, "\u767b\u5f55", true);
        // Login click is handled by ActionClickListener variant 0 with the same ApiClient.
        this.loginButton.setOnClickListener(new ActionClickListener(this, api, 0));
        focusGroupLayout.addView(this.loginButton, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 58.0f)));

        View inputView = this.accountInput;
        // Views only get a generated id when they have none (-1), because the setNextFocus calls
        // below link views by id.
        if (inputView != null && inputView.getId() == -1) {
            inputView.setId(View.generateViewId());
        }
        View inputView1 = this.passwordInput;
        if (inputView1 != null && inputView1.getId() == -1) {
            inputView1.setId(View.generateViewId());
        }
        View inputView2 = this.loginButton;
        if (inputView2 != null && inputView2.getId() == -1) {
            inputView2.setId(View.generateViewId());
        }
        // D-pad order account → password → login is declared both through the framework's
        // next-focus ids and through the custom upView/downView fields set below.
        this.accountInput.setNextFocusDownId(this.passwordInput.getId());
        this.passwordInput.setNextFocusUpId(this.accountInput.getId());
        this.passwordInput.setNextFocusDownId(this.loginButton.getId());
        this.loginButton.setNextFocusUpId(this.passwordInput.getId());
        FocusEditText focusEditText = this.accountInput;
        if (focusEditText != null) {
            FocusEditText focusEditText2 = this.passwordInput;
            focusEditText.upView = null;
            focusEditText.downView = focusEditText2;
        }
        FocusEditText focusEditText3 = this.passwordInput;
        if (focusEditText3 != null) {
            TextChip textChip = this.loginButton;
            // The password field's upView is the account field read into focusEditText just above.
            focusEditText3.upView = focusEditText;
            focusEditText3.downView = textChip;
        }
        // These replace the KeyHandler2 listeners set in createInputField, since a View keeps a
        // single OnKeyListener.
        focusEditText.setOnKeyListener(new KeyHandler(this, 1));
        this.passwordInput.setOnKeyListener(new KeyHandler(this, i));
        this.loginButton.setOnKeyListener(new KeyHandler(this, 3));
        // Variant 3 is created again as a separate instance at the end of this method for the post
        // after layout.
        this.loginFocusTask = new PostedAction(this, 0);
        this.layoutFocusTask = new PostedAction(this, 3);
        this.deviceFocusTask = new PostedAction(this, 1);
        this.passwordInput.setOnEditorActionListener(new EditorActionListener(this, api));
        FocusGroupLayout focusGroupLayout2 = new FocusGroupLayout(context);
        setupColumn(context, focusGroupLayout2, false);
        // scanEnabled controls the QR panel, deviceCodeEnabled the code row, and enabled the
        // status, hint and generate button.
        boolean scanMode = authInfo.scanEnabled;
        boolean authAvailable = authInfo.deviceCodeEnabled;
        boolean qrReady = authInfo.enabled;
        focusGroupLayout2.addView(createSectionHeader(context, scanMode ? "\u626b\u7801/\u8bbe\u5907\u7801\u767b\u5f55" : "\u8bbe\u5907\u7801\u767b\u5f55"), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 30.0f)));
        addSpacer(context, focusGroupLayout2, 24);
        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(1);
        verticalLayout.setGravity(17);
        this.qrImage = new ImageView(context);
        this.qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.qrImage.setPadding(ViewUtils.scaleToScreenWidth(context, 5.0f), ViewUtils.scaleToScreenWidth(context, 5.0f), ViewUtils.scaleToScreenWidth(context, 5.0f), ViewUtils.scaleToScreenWidth(context, 5.0f));
        this.qrLabel = TextFactory.createText(context, scanMode ? "\u751f\u6210\u767b\u5f55\u7801" : "\u4f7f\u7528\u8bbe\u5907\u7801\u767b\u5f55", 16.0f, -8530948, 1);
        this.qrLabel.setTextColor(-8530948);
        this.qrLabel.setGravity(17);
        this.qrLabel.setSingleLine(false);
        this.qrLabel.setMaxLines(2);
        this.qrLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.qrLabel.setPadding(ViewUtils.scaleToScreenWidth(context, 18.0f), 0, ViewUtils.scaleToScreenWidth(context, 18.0f), 0);
        FrameLayout frameLayout4 = new FrameLayout(context);
        GradientDrawable qrBgDrawable = new GradientDrawable();
        qrBgDrawable.setColor(338145535);
        qrBgDrawable.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 20.0f));
        qrBgDrawable.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 1076343039);
        frameLayout4.setBackground(qrBgDrawable);
        frameLayout4.addView(this.qrImage, new FrameLayout.LayoutParams(-1, -1));
        frameLayout4.addView(this.qrLabel, new FrameLayout.LayoutParams(-1, -1));
        // Without scan mode the QR frame is hidden and also given zero height, and the spacer
        // after it gets 0, which addSpacer skips.
        if (!scanMode) {
            frameLayout4.setVisibility(8);
        }
        verticalLayout.addView(frameLayout4, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 340.0f), ViewUtils.scaleToScreenWidth(context, scanMode ? 340.0f : 0.0f)));
        addSpacer(context, verticalLayout, scanMode ? 22 : 0);
        this.codeRow = new LinearLayout(context);
        this.codeRow.setOrientation(0);
        this.codeRow.setGravity(17);
        // The code row is hidden and sized to zero height when device codes are off, but it still
        // gets placeholder cells.
        if (!authAvailable) {
            this.codeRow.setVisibility(8);
        }
        // Must run after codeRow is assigned, otherwise showDeviceCode returns early. An empty
        // code shows the dash placeholder.
        showDeviceCode(context, "");
        verticalLayout.addView(this.codeRow, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, authAvailable ? 58.0f : 0.0f)));
        addSpacer(context, verticalLayout, 22);
        this.statusText = TextFactory.createText(context, qrReady ? "\u7b49\u5f85\u786e\u8ba4" : "\u5f53\u524d\u4e0d\u53ef\u7528", 18.0f, -1, 1);
        this.statusText.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 18.0f));
        this.statusText.setGravity(17);
        this.statusText.setPadding(ViewUtils.scaleToScreenWidth(context, 14.0f), ViewUtils.scaleToScreenWidth(context, 8.0f), ViewUtils.scaleToScreenWidth(context, 14.0f), ViewUtils.scaleToScreenWidth(context, 8.0f));
        GradientDrawable statusDrawable = new GradientDrawable();
        statusDrawable.setColor(523144191);
        // A radius of 999 scaled units is far larger than the 42-unit height, so the status
        // background draws as a pill.
        statusDrawable.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 999.0f));
        statusDrawable.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), -14176001);
        this.statusText.setBackground(statusDrawable);
        verticalLayout.addView(this.statusText, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 42.0f)));
        addSpacer(context, verticalLayout, 16);
        // When login is unavailable, the server-supplied unavailableMessage replaces both default
        // hints.
        this.hintText = TextFactory.createText(context, qrReady ? (scanMode ? "\u6253\u5f00\u624b\u673a App \u626b\u7801\uff0c\u6216\u8f93\u5165\u8bbe\u5907\u7801" : "\u5728\u624b\u673a\u7aef\u8f93\u5165\u4e0a\u65b9\u8bbe\u5907\u7801") : authInfo.unavailableMessage, 20.0f, -4601894, 0);
        this.hintText.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 20.0f));
        this.hintText.setGravity(17);
        this.hintText.setSingleLine(false);
        this.hintText.setMaxLines(2);
        verticalLayout.addView(this.hintText, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 500.0f), ViewUtils.scaleToScreenWidth(context, 70.0f)));
        focusGroupLayout2.addView(verticalLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(0);
        this.generateButton = createButton(context, "\u751f\u6210\u767b\u5f55\u7801", true);
        // When login is unavailable, the generate button is both disabled and dimmed to 45%
        // opacity.
        this.generateButton.setEnabled(qrReady);
        this.generateButton.setAlpha(qrReady ? 1.0f : 0.45f);
        // Generate and cancel share AuthClickListener with variants 0 and 1. The cancel button
        // starts hidden (GONE) and is hidden again by each final state in onSessionUpdate.
        this.generateButton.setOnClickListener(new AuthClickListener(this, context, api, authInfo, 0));
        // Remote-control keys on the generate button go through KeyEventArgs, which receives the
        // same context, api and config.
        this.generateButton.setRemoteKeyHandler(new KeyEventArgs(this, context, api, authInfo));
        rowLayout.addView(this.generateButton, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 58.0f), 1.0f));
        this.cancelButton = createButton(context, "\u53d6\u6d88\u767b\u5f55", false);
        this.cancelButton.setVisibility(8);
        this.cancelButton.setOnClickListener(new AuthClickListener(this, context, api, authInfo, 1));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 58.0f), 1.0f);
        cancelParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 14.0f);
        rowLayout.addView(this.cancelButton, cancelParams);
        focusGroupLayout2.addView(rowLayout, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 58.0f)));
        // Both columns take equal weight within the fixed-width row, share a scaled height of 790,
        // and are separated by a 28-unit margin.
        linearLayout4.addView(focusGroupLayout, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 790.0f), 1.0f));
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 790.0f), 1.0f);
        qrParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 28.0f);
        linearLayout4.addView(focusGroupLayout2, qrParams);

        FocusRequester sidebarRequester = new FocusRequester(button, 0);
        MediaHelper itemListener1 = new MediaHelper(15);
        MediaHelper itemListener2 = new MediaHelper(15);
        FocusHandler focusListener = new FocusHandler(this, 0);

        // Each column gets a column key listener whose sidebar requester targets the back button,
        // with FocusRequester variants 0 and 1.
        ViewUtils.setColumnKeyListener(focusGroupLayout, sidebarRequester, itemListener1, itemListener2, focusListener);
        FocusRequester sidebarRequester2 = new FocusRequester(button, 1);
        MediaHelper itemListener3 = new MediaHelper(15);
        FocusHandler focusListener2 = new FocusHandler(this, 1);
        MediaHelper itemListener4 = new MediaHelper(15);

        ViewUtils.setColumnKeyListener(focusGroupLayout2, sidebarRequester2, itemListener3, focusListener2, itemListener4);
        button.setOnKeyListener(new KeyHandler(this, 0));

        // Marks the account field as the first content view to focus. Its id and neighbours are
        // already set by this point.
        this.accountInput.setTag("first_content_focus");
        // Attach and detach of the root are observed with the same api and config that the session
        // methods use.
        frameLayout.addOnAttachStateChangeListener(new AttachStateListener(this, context, api, authInfo));
        // Posted to the root, so it runs after the view has been attached and laid out.
        frameLayout.post(new PostedAction(this, 3));
        return frameLayout;
    }

    /**
     * Applies the shared column padding and turns off clipToPadding so children can draw into the
     * padding. It also sets the column theme flag, and refreshBorder is called right after so the
     * border reflects that flag.
     */
    public static void setupColumn(Context context, FocusGroupLayout linearLayout, boolean z) {
        linearLayout.setOrientation(1);
        linearLayout.setPadding(ViewUtils.scaleToScreenWidth(context, 40.0f), ViewUtils.scaleToScreenWidth(context, 38.0f), ViewUtils.scaleToScreenWidth(context, 40.0f), ViewUtils.scaleToScreenWidth(context, 36.0f));
        linearLayout.setClipToPadding(false);
        linearLayout.darkTheme = z;
        linearLayout.refreshBorder();
    }

    public static LinearLayout createSectionHeader(Context context, String str) {
        // A 5-by-30 accent bar followed by a title that fills the remaining width with weight 1.
        LinearLayout linearLayout = LayoutFactory.createLinearLayout(context, 0, 16);
        View view = new View(context);
        view.setBackgroundColor(-14176001);
        linearLayout.addView(view, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 5.0f), ViewUtils.scaleToScreenWidth(context, 30.0f)));
        TextView textView = TextFactory.createText(context, str, 24.0f, -1, 1);
        textView.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 24.0f));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        textParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 12.0f);
        linearLayout.addView(textView, textParams);
        return linearLayout;
    }

    public static void addSectionTitle(Context context, FocusGroupLayout linearLayout, String str) {
        TextView v = TextFactory.createText(context, str, 15.0f, -4601894, 1);
        ViewUtils.setScaledTextSize(context, v, 15.0f);
        v.setGravity(19);
        linearLayout.addView(v, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 26.0f)));
    }

    /**
     * Values of zero or less add nothing, so callers can pass a computed 0 to mean no gap.
     */
    public static void addSpacer(Context context, LinearLayout linearLayout, int dp) {
        if (dp <= 0) {
            return;
        }
        linearLayout.addView(new View(context), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, dp)));
    }

    /**
     * Each field gets FocusNavigator variants 0 and 1 as its up and down neighbours. Password
     * fields use IME action 6 (done) and input type 0x81 (text with password variation); other
     * fields use IME action 5 (next) and plain text type 1.
     */
    public final FocusEditText createInputField(Context context, String accessibilityLabel, String hint, boolean isPassword) {
        FocusEditText field = new FocusEditText(context);
        FocusNavigator nav = new FocusNavigator(this, field, 0);
        FocusNavigator nav2 = new FocusNavigator(this, field, 1);
        field.upNeighbor = nav;
        field.downNeighbor = nav2;
        field.setTextColor(-1);
        field.setHintTextColor(-8417627);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTypeface(Typeface.DEFAULT, 1);
        field.setGravity(16);
        field.setImeOptions(isPassword ? 6 : 5);
        field.setInputType(isPassword ? 0x81 : 1);
        field.setBackground(createInputBackground(context, false));

        int size = ViewUtils.scaleToScreenWidth(context, 28.0f);
        // Leading icon drawn by AvatarIconDrawable with mode 2 and its own color for passwords, or
        // mode 1 otherwise. Bounds must be set because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, uses them as given.
        AvatarIconDrawable drawable = new AvatarIconDrawable(isPassword ? 2 : 1, isPassword ? -612085 : -7643914);
        drawable.setBounds(0, 0, size, size);
        field.setCompoundDrawables(drawable, null, null, null);
        field.setCompoundDrawablePadding(ViewUtils.scaleToScreenWidth(context, 16.0f));
        field.setPadding(ViewUtils.scaleToScreenWidth(context, 24.0f), 0, ViewUtils.scaleToScreenWidth(context, 16.0f), 0);
        field.setTextSize(0, (float) ViewUtils.scaleToScreenWidth(context, 22.0f));
        field.setContentDescription(accessibilityLabel);

        field.setSelectAllOnFocus(false);
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        // D-pad focus alone does not open the keyboard; handleEnterKey turns this back on when a
        // confirm key is pressed.
        field.setShowSoftInputOnFocus(false);

        // Focus changes go to FocusHandler2 variant 0 and clicks to ClickHandler, both holding
        // this field.
        field.setOnFocusChangeListener(new FocusHandler2(this, field, context, 0));
        field.setOnClickListener(new ClickHandler(this, field));
        field.setOnKeyListener(new KeyHandler2(this, field));
        return field;
    }

    /**
     * The inactive state is a single rounded rect with a 1-unit stroke. The active state adds a
     * 3-unit stroke and wraps it in a LayerDrawable over a transparent glow ring, inset by 2 units
     * so the ring shows around it.
     */
    public static Drawable createInputBackground(Context context, boolean activated) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(activated ? -15722201 : -15524565);
        bgDrawable.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 12.0f));
        bgDrawable.setStroke(ViewUtils.scaleToScreenWidth(context, activated ? 3.0f : 1.0f), activated ? -14176001 : -12957088);
        if (!activated) {
            return bgDrawable;
        }
        GradientDrawable glowDrawable = new GradientDrawable();
        glowDrawable.setColor(0);
        glowDrawable.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 14.0f));
        glowDrawable.setStroke(ViewUtils.scaleToScreenWidth(context, 3.0f), 1294896127);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{glowDrawable, bgDrawable});
        int inset = ViewUtils.scaleToScreenWidth(context, 2.0f);
        // Layer 1 is bgDrawable, the second entry of the array.
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        return layerDrawable;
    }

    /**
     * The boolean selects the accent style; the login and generate buttons pass true, while back
     * and cancel pass false.
     */
    public static TextChip createButton(Context context, String str, boolean z) {
        TextChip textChip = new TextChip(context, str);
        textChip.setDesignTextSize(18);
        textChip.setPaddingDp(24, 12);
        textChip.setMinSizeDp(0, 58);
        textChip.setAccent(z);
        return textChip;
    }

    public final void onLoginClicked(ApiClient apiClient) {
        FocusEditText focusEditText = this.accountInput;
        // The account is trimmed before use, and a missing field reads as empty.
        String accountVal = focusEditText == null ? "" : focusEditText.getText().toString().trim();
        FocusEditText focusEditText1 = this.passwordInput;
        String passwordVal = focusEditText1 != null ? focusEditText1.getText().toString() : "";

        // Whitespace-only passwords are rejected, but a valid password is sent untrimmed, so
        // leading and trailing spaces reach the login call.
        if (accountVal.isEmpty() || passwordVal.trim().isEmpty()) {
            showError("\u8bf7\u8f93\u5165\u8d26\u53f7\u548c\u5bc6\u7801", false);
            return;
        }
        showError("\u767b\u5f55\u4e2d...", true);
        // Login runs off the main thread through ViewUpdater variant 0. The in-progress message is
        // shown first so feedback appears before the request starts.
        new Thread(new ViewUpdater(this, apiClient, accountVal, passwordVal, 0), "sunshine-auth-login").start();
    }

    /**
     * Requests that arrive during generation are not dropped. They set refreshQueued and OR their
     * force flag into forceRefresh. For example, a forced call followed by an unforced one leaves
     * forceRefresh true.
     */
    public final void requestSession(Context context, ApiClient apiClient, AuthInfo authInfo, boolean force) {
        if (generating) {
            this.refreshQueued = true;
            forceRefresh |= force;
            return;
        }
        startSession(context, apiClient, authInfo, force);
    }

    public final void startSession(Context context, ApiClient apiClient, AuthInfo authInfo, boolean force) {
        // The previous session is kept before it is cleared, because it is handed to the worker
        // task.
        PlaybackEvent prevSession = session;
        // Both timers are cancelled first so no countdown or poll for the old session fires during
        // generation.
        stopExpiryTimer();
        stopRefreshTimer();
        session = null;
        generating = true;
        updateRefreshButton();
        setStatus("\u7b49\u5f85\u786e\u8ba4");
        // The previous QR bitmap and background are cleared, and the label is made visible again
        // to overlay the empty image.
        if (qrImage != null) {
            qrImage.setImageBitmap(null);
            qrImage.setBackgroundColor(0);
        }
        if (qrLabel != null) {
            qrLabel.setText("\u767b\u5f55\u7801\u751f\u6210\u4e2d");
            qrLabel.setVisibility(View.VISIBLE);
        }
        hintText.setText("\u751f\u6210\u767b\u5f55\u7801\u4e2d...");
        // Started from statusText's own queue, as TvUtils.startModuleLoad starts its worker: the
        // worker posts the new session to statusText, and a post that meets its attach is lost.
        statusText.post(new Thread(new MultiTask(this, force, prevSession, apiClient, context, authInfo, 0), "sunshine-auth-session")::start);
    }

    /**
     * Only applies while a session is current. The snapshot's message, deviceCode and token have
     * isEmpty called on them directly, so they must not be null.
     */
    public final void onSessionUpdate(Context context, ApiClient apiClient, AuthInfo authInfo, PlaySnapshot snapshot) {
        PlaybackEvent currentSession = session;
        if (currentSession == null) return;
        int state = snapshot.status;
        String qrUrl = snapshot.deviceCode;
        String hint = snapshot.message;

        // Status 2 ends the session: timers stop, session clears, the snapshot's code is shown if
        // present, and a DeferredCall variant 1 is posted on errorText. A non-empty token
        // additionally posts PostedAction variant 2 when host and errorText exist.
        if (state == 2) {
            stopExpiryTimer();
            stopRefreshTimer();
            session = null;
            setStatus("\u5df2\u786e\u8ba4");
            // Message priority is the snapshot message, then the configured successMessage, then a
            // built-in default.
            hintText.setText(hint.isEmpty() ? (authInfo.successMessage.isEmpty() ? "\u6388\u6743\u786e\u8ba4\u6210\u529f" : authInfo.successMessage) : hint);
            if (!qrUrl.isEmpty()) {
                showDeviceCode(context, qrUrl);
            }
            if (cancelButton != null) cancelButton.setVisibility(View.GONE);
            updateRefreshButton();

            if (errorText != null) {
                errorText.post(new DeferredCall(this, "\u767b\u5f55\u6210\u529f", true, 1));
            }

            String tagData = snapshot.token;
            if (!tagData.isEmpty() && host != null && errorText != null) {
                errorText.post(new PostedAction(this, 2));
            }
        } else if (state == 3) {
            stopExpiryTimer();
            stopRefreshTimer();
            session = null;
            setStatus("\u5df2\u8fc7\u671f");
            hintText.setText(hint.isEmpty() ? (authInfo.expiredMessage.isEmpty() ? "\u767b\u5f55\u7801\u5df2\u8fc7\u671f" : authInfo.expiredMessage) : hint);
            if (cancelButton != null) cancelButton.setVisibility(View.GONE);
            updateRefreshButton();
            requestSession(context, apiClient, authInfo, false);
        } else if (state == 4) {
            stopExpiryTimer();
            stopRefreshTimer();
            session = null;
            setStatus("\u5df2\u53d6\u6d88");
            hintText.setText(hint.isEmpty() ? (authInfo.cancelledMessage.isEmpty() ? "\u6388\u6743\u767b\u5f55\u5df2\u53d6\u6d88" : authInfo.cancelledMessage) : hint);
            if (cancelButton != null) cancelButton.setVisibility(View.GONE);
            updateRefreshButton();
        } else {
            setStatus("\u7b49\u5f85\u786e\u8ba4");
            if (!qrUrl.isEmpty()) {
                showDeviceCode(context, qrUrl);
            }
            startCountdown(currentSession);
            scheduleExpiry(currentSession);
        }
    }

    public final void showError(String message, boolean processing) {
        if (errorText == null) return;
        errorText.setText(message);
        // The processing flag picks the in-progress color; false picks the failure color.
        errorText.setTextColor(processing ? -12001157 : -38037);
    }

    public final void updateRefreshButton() {
        if (generateButton == null) return;
        // Three labels: one while generating, one when a session exists, and one otherwise.
        generateButton.setText(generating ? "\u751f\u6210\u4e2d..." : (session != null ? "\u5237\u65b0\u767b\u5f55\u7801" : "\u751f\u6210\u767b\u5f55\u7801"));
    }

    public final void setStatus(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    // Runs once a second while the code is shown; requests a new code once the current one has expired.
    public final void tickCountdown(Context context, ApiClient apiClient, AuthInfo authInfo) {
        String expiredHint = authInfo.expiredMessage;
        PlaybackEvent currentSession = session;
        // Stops rescheduling once the session is gone or the hint has left the window, which ends
        // the one-second loop.
        if (currentSession == null || hintText == null || !hintText.isAttachedToWindow()) {
            return;
        }
        long deadline = currentSession.expiresAt;
        // Without a deadline the loop keeps ticking but leaves the hint text unchanged.
        if (deadline <= 0L) {
            mainHandler.postDelayed(refreshTask, 1000L);
            return;
        }
        // Remaining time is clamped at zero, so a deadline already passed takes the expiry branch.
        long remainingMs = Math.max(0L, deadline - System.currentTimeMillis());
        if (remainingMs <= 0L) {
            stopExpiryTimer();
            stopRefreshTimer();
            setStatus("\u5df2\u8fc7\u671f");
            String expiredText = expiredHint.isEmpty() ? "\u767b\u5f55\u7801\u5df2\u8fc7\u671f" : expiredHint;
            // The built-in or configured expiry text gets a suffix appended before a new session
            // is requested.
            hintText.setText(expiredText.isEmpty()
                    ? "\u767b\u5f55\u7801\u5df2\u8fc7\u671f\uff0c\u6b63\u5728\u5237\u65b0"
                    : expiredText.concat("\uff0c\u6b63\u5728\u5237\u65b0"));
            requestSession(context, apiClient, authInfo, false);
            return;
        }
        // Seconds are rounded up, so any partial second still counts. For example, 1500 ms gives
        // (1500+999)/1000 = 2 and 1000 ms gives 1; only 0 ms takes the expiry branch above.
        updateQrHint(authInfo, currentSession, (remainingMs + 999L) / 1000L);
        mainHandler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Writes the countdown hint once without scheduling anything. It does nothing when the session
     * has no deadline or the hint is detached.
     */
    public final void startCountdown(PlaybackEvent playbackSession) {
        if (playbackSession == null || hintText == null || !hintText.isAttachedToWindow()) {
            return;
        }
        long deadline = playbackSession.expiresAt;
        if (deadline <= 0L) {
            return;
        }
        long remainingMs = Math.max(0L, deadline - System.currentTimeMillis());
        long remainingSec = (remainingMs + 999L) / 1000L;
        AuthInfo localAuthInfo = authInfo;
        if (localAuthInfo == null) {
            // Fallback config used only to pick the default hint text when authInfo was never
            // loaded.
            localAuthInfo = new AuthInfo("", "", true, true, true, false, false, "", "", "");
        }
        updateQrHint(localAuthInfo, playbackSession, remainingSec);
    }

    public final void updateQrHint(AuthInfo info, PlaybackEvent playbackSession, long remainingSeconds) {
        if (hintText == null || playbackSession == null) {
            return;
        }
        // A non-empty session hint wins; otherwise the default is chosen by the config's
        // scanEnabled flag.
        String baseHint = playbackSession.hint;
        if (baseHint.isEmpty()) {
            baseHint = info.scanEnabled ? "打开手机 App 扫码，或输入设备码" : "在手机端输入上方设备码";
        }
        // The seconds are clamped to zero, and two spaces separate the hint from the countdown.
        hintText.setText(baseHint + "  " + Math.max(0L, remainingSeconds) + "秒后刷新");
    }

    public final void scheduleExpiry(PlaybackEvent playbackSession) {
        AuthRunnable runnable = expiryTask;
        // Only posts for the session that is still current, compared by reference, so a stale
        // session cannot restart polling after startSession or a final state cleared it.
        if (runnable == null || session == null || session != playbackSession) {
            return;
        }
        // Despite its name, this value is treated as milliseconds: zero or less gives a 2000 ms
        // delay, and anything else is clamped to 1000–60000 ms. For example, 500 becomes 1000,
        // 3000 stays 3000, and 120000 becomes 60000.
        int expireSeconds = playbackSession.pollIntervalMs;
        long delay = expireSeconds <= 0
                ? 2000L
                : Math.max(1000L, Math.min(60000L, expireSeconds));
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Safe to call repeatedly; the runnable reference is dropped so tickCountdown's later
     * postDelayed calls use null until a new task is assigned.
     */
    public final void stopRefreshTimer() {
        if (refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        refreshTask = null;
    }

    public final void stopExpiryTimer() {
        if (expiryTask != null) {
            mainHandler.removeCallbacks(expiryTask);
        }
        expiryTask = null;
        expiryStopped = false;
    }

    /**
     * Rebuilds the row from scratch, one scaled 58-unit square cell per character. A null or blank
     * code becomes a six-dash placeholder. Every cell except the last gets an 8-unit right gap, so
     * "AB12" gives four cells and three gaps.
     */
    public final void showDeviceCode(Context context, String code) {
        if (codeRow == null) {
            return;
        }
        codeRow.removeAllViews();
        String text = code == null ? "" : code.trim();
        if (text.isEmpty()) {
            text = "------";
        }
        List<String> values = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            values.add(String.valueOf(text.charAt(i)));
        }
        List<String> chars = Collections.unmodifiableList(values);
        for (int i = 0; i < chars.size(); i++) {
            TextView cell = TextFactory.createText(context, chars.get(i), 32.0f, -14176001, 1);
            ViewUtils.setScaledTextSize(context, cell, 32.0f);
            cell.setGravity(17);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(536870911);
            bg.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 12.0f));
            bg.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 1146842502);
            cell.setBackground(bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewUtils.scaleToScreenWidth(context, 58.0f),
                    ViewUtils.scaleToScreenWidth(context, 58.0f));
            if (i < chars.size() - 1) {
                params.rightMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
            }
            codeRow.addView(cell, params);
        }
    }

    /**
     * A focus request counts only when the root actually reports this view as focused, since
     * requestFocus can return true while focus lands elsewhere.
     */
    public static boolean requestFocusReliably(View view) {
        if (view == null) {
            return false;
        }
        boolean ok = view.requestFocus();
        View root = view.getRootView();
        if (ok && (root == null || root.findFocus() == view)) {
            return true;
        }
        // The fallback temporarily allows touch-mode focus so requestFocusFromTouch can succeed.
        // The finally block restores the old flag even if a request throws.
        boolean oldTouchFocus = view.isFocusableInTouchMode();
        view.setFocusableInTouchMode(true);
        try {
            ok = view.requestFocusFromTouch() || view.requestFocus();
        } finally {
            view.setFocusableInTouchMode(oldTouchFocus);
        }
        root = view.getRootView();
        return ok && (root == null || root.findFocus() == view);
    }

    /**
     * Acts only on key-down of a confirm key and consumes it by returning true. It tags the field,
     * re-enables soft input on focus, takes focus both ways, and posts ShowKeyboardTask so the
     * keyboard is requested after this key event has been handled.
     */
    public static boolean handleEnterKey(EditText editText, int keyCode, KeyEvent event) {
        if (event.getAction() != 0 || !TextFactory.isConfirmKey(keyCode)) {
            return false;
        }
        editText.getTag(R.id.focus_tagged);
        editText.setTag(R.id.focus_tagged, Boolean.TRUE);
        editText.setShowSoftInputOnFocus(true);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        editText.post(new ShowKeyboardTask(editText));
        return true;
    }

    public static boolean isFocusTagged(View view) {
        if (!(view instanceof EditText)) {
            return false;
        }
        // Boolean.TRUE.equals treats an absent tag as false, and non-EditText views are always
        // false.
        Object prevValue = view.getTag(R.id.focus_tagged);
        return Boolean.TRUE.equals(prevValue);
    }

    public static String errorMessageOf(RuntimeException e) {
        String message = e.getMessage();
        // A blank message falls back to the cause's message, if there is a cause.
        if ((message == null || message.trim().isEmpty()) && e.getCause() != null) {
            message = e.getCause().getMessage();
        }
        // Newlines become spaces and the text is cut to 80 characters, so a 100-character message
        // keeps its first 80.
        String cleaned = message == null ? "" : message.trim().replace('\n', ' ');
        if (cleaned.length() > 80) {
            cleaned = cleaned.substring(0, 80);
        }
        // An empty result yields only the fixed prefix text; otherwise the cleaned message follows
        // the prefix.
        return cleaned.isEmpty() ? "生成登录码失败" : "生成登录码失败：" + cleaned;
    }
}
