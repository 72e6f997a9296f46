/*
 * Builds and sends the TV app's boot request, then routes remote-control keys. onCreate encodes
 * app metadata and device details into two nested tagged-field messages, then wraps them in an
 * outer message. It pairs those bytes with a DataHolder keyed by the device id inside an
 * ApiClient, shows a LoadingView, registers a back callback on API 33+, hides the system bars and
 * starts a StartupTask thread. D-pad keys go first to a focused or topmost visible Activatable,
 * then to the current page in navHost's content container. Back keys go through
 * handleBackNavigation, which tries overlays, panels, the error view and page routes before the
 * system may finish the activity.
 */
package com.peldevia.tvbox;

import app.api.ApiClient;
import app.catalog.MessageParser;
import app.danmaku.DataHolder;
import app.home2.Activatable;
import app.home2.HomeLayout;
import app.home2.ItemPresenter;
import app.image.TextChip;
import app.input.ActionMapper;
import app.lifecycle.BackDispatch;
import app.lifecycle.BackInvokedHandler;
import app.lifecycle.BackState;
import app.lifecycle.SignatureHasher;
import app.lifecycle.StartupTask;
import app.loading.LoadingView;
import media.ProtoFieldHandler;
import app.net.Response;
import playback.WindowHelper;
import app.media.SecureSessionClient;
import app.ui.UiActionTask;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * Android TV entry activity: shows a loading view, builds the boot request and
 * routes D-pad and back keys to the visible navigation views.
 */
public final class MainActivity extends Activity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * dispatchKeyEvent and onBackPressed share this state. downConsumed is set when a back
     * key-down is handled, so the matching key-up is swallowed too. Both flags are reset before
     * the system's own back handling runs.
     */
    public final BackState backState = new BackState();

    public LoadingView splashView;
    /**
     * onCreate never assigns this. While it is null, D-pad keys skip the page stage, and back
     * handling can only use visible or focused Activatable views.
     */
    public HomeLayout navHost;
    public BackInvokedHandler backInvokedCallback;
    /**
     * Created in onCreate. onDestroy clears its started, extra and cache fields under the client's
     * own lock and then drops this reference.
     */
    public SecureSessionClient apiClient;
    /**
     * Holds the fully encoded boot message together with the session holder built from the device
     * id.
     */
    public ApiClient bootRequest;

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        apiClient = new SecureSessionClient(new Response());
        // The trimmed ANDROID_ID keys the session holder. A null or blank id falls back to a fixed
        // literal, so every such device gets the same key bytes.
        String ssaid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] ssaidBytes = (ssaid == null || ssaid.trim().isEmpty() ? "sunshine-tvbox-native" : ssaid.trim())
                .getBytes(StandardCharsets.UTF_8);
        DataHolder sessionHolder = new DataHolder(apiClient, ssaidBytes);

        final PackageInfo packageInfo;
        try {
            // API 33+ uses the flags overload through BackDispatch.defaultPackageInfoFlags, and
            // older releases pass int 0. If the own package cannot be found, onCreate aborts with
            // IllegalStateException instead of sending a request without version data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), BackDispatch.defaultPackageInfoFlags());
            } else {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException error) {
            throw new IllegalStateException("Cannot read package info for boot request", error);
        }
        // An empty or null version name becomes a fixed default. The version code uses the long
        // form on API 28+ and the deprecated int field below that.
        String versionName = packageInfo.versionName == null || packageInfo.versionName.isEmpty()
                ? "0.1.0-native" : packageInfo.versionName;
        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        String platform = "Android " + Build.VERSION.RELEASE;
        String appName = String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
        String packageName = getPackageName();
        char[] hexDigits = SignatureHasher.HEX_DIGITS;
        // If the signature lookup or SHA-256 fails, appToken stays empty and the request still
        // goes out with an empty field 4.
        String appToken = "";
        try {
            appToken = mainActivitySignatureHash(getPackageManager(), getPackageName());
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
            // Boot continues with an empty signature hash.
        }
        String version = String.valueOf(versionCode);
        long installedAt = packageInfo.firstInstallTime;
        long updatedAt = packageInfo.lastUpdateTime;
        // Repeats the ANDROID_ID lookup and fallback used for ssaidBytes, kept here as text for
        // the challenge message.
        String boxSsaid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (boxSsaid == null || boxSsaid.trim().isEmpty()) {
            boxSsaid = "sunshine-tvbox-native";
        } else {
            boxSsaid = boxSsaid.trim();
        }
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;
        String brand = Build.BRAND;
        String hardware = Build.HARDWARE;
        // True when any marker substring matches, for example a model containing "sdk" or hardware
        // "ranchu". contains is case-sensitive, so "SDK" would not match. The result is sent as
        // challenge field 8.
        boolean emulator = fingerprint.contains("generic") || model.contains("sdk") || model.contains("Emulator")
                || brand.contains("generic") || hardware.contains("goldfish") || hardware.contains("ranchu");
        String device = Build.BOOTLOADER;
        String board = Build.HOST;
        int sdk = Build.VERSION.SDK_INT;
        DecimalFormat decimalFormat = MessageParser.decimalFormat;
        // String fields 1 to 5 carry the app name, version name, package, signature hash and
        // version code as text. The install and update times go in varint fields 6 and 7 (wire
        // type 0) only when positive, so a zero time leaves its field out.
        ProtoFieldHandler appInfo = new ProtoFieldHandler(6);
        appInfo.writeStringField(appName, 1);
        appInfo.writeStringField(versionName, 2);
        appInfo.writeStringField(packageName, 3);
        appInfo.writeStringField(appToken, 4);
        appInfo.writeStringField(version, 5);
        if (installedAt > 0L) {
            appInfo.writeTag(6, 0);
            appInfo.writeVarint(installedAt);
        }
        if (updatedAt > 0L) {
            appInfo.writeTag(7, 0);
            appInfo.writeVarint(updatedAt);
        }
        // Field 1 carries the device id text and fields 3 to 7 and 9 to 10 carry Build strings.
        // Field 8 is the emulator flag, field 11 is always false and field 12 is the SDK level as
        // an unsigned int.
        ProtoFieldHandler challenge = new ProtoFieldHandler(6);
        challenge.writeStringField(boxSsaid, 1);
        challenge.writeInt32Field(2, 3);
        challenge.writeStringField(release, 3);
        challenge.writeStringField(model, 4);
        challenge.writeStringField(fingerprint, 5);
        challenge.writeStringField(brand, 6);
        challenge.writeStringField(hardware, 7);
        challenge.writeBoolField(8, emulator);
        challenge.writeStringField(device, 9);
        challenge.writeStringField(board, 10);
        challenge.writeBoolField(11, false);
        challenge.writeUInt32Field(12, sdk);
        // Fields 1 to 3 of the outer message hold a protocol tag, the platform text and the
        // channel literal. The two finished nested messages follow as length-delimited bytes in
        // fields 4 and 5. Each target is cast to ByteArrayOutputStream, so a handler writing
        // elsewhere would throw ClassCastException here.
        ProtoFieldHandler request = new ProtoFieldHandler(6);
        request.writeStringField("v1", 1);
        request.writeStringField(platform, 2);
        request.writeStringField("gulu", 3);
        request.writeBytesField(((ByteArrayOutputStream) appInfo.target).toByteArray(), 4);
        request.writeBytesField(((ByteArrayOutputStream) challenge.target).toByteArray(), 5);
        byte[] requestBytes = ((ByteArrayOutputStream) request.target).toByteArray();
        bootRequest = new ApiClient(sessionHolder, requestBytes);

        // The splash becomes the content view before any background work starts, showing the app
        // label, launcher icon and a status line.
        splashView = new LoadingView(this);
        splashView.show(String.valueOf(getApplicationInfo().loadLabel(getPackageManager())),
                loadAppIcon(), "正在初始化后端配置");
        setContentView(splashView);

        // Predictive back on API 33+ needs a registered callback. onDestroy unregisters it, which
        // is why it is kept in a field.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = new BackInvokedHandler(this);
            BackDispatch.registerBackCallback(getOnBackInvokedDispatcher(), backInvokedCallback);
        }

        hideSystemUi();

        // The remaining startup runs on a named background thread so onCreate returns without
        // blocking the UI thread. Mode 0 is used here and mode 1 from hideSystemUi.
        new Thread(new StartupTask(this, 0), "sunshine-tv-startup").start();
    }

    /** The version line of the restart splash (StartupTask case 2); empty when it can't be read. */
    public final String getVersionText() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, a versionName of "1.4.2" gives "v1.4.2", and a null name gives an empty
            // string.
            return name == null || name.isEmpty() ? "" : "v" + name;
        } catch (PackageManager.NameNotFoundException error) {
            return "";
        }
    }

    /**
     * On API 30+ it delegates to WindowHelper and posts StartupTask mode 1 to the decor view, so
     * that task runs on a later UI-thread message. Older releases only set the deprecated
     * FLAG_FULLSCREEN flag.
     */
    public final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.applyFullscreen(getWindow());
            getWindow().getDecorView().post(new StartupTask(this, 1));
            return;
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Stage one handles key-down navigation keys only. The nearest Activatable above the
        // focused view gets its own copy of the event. navHost is excluded here because it is
        // handled in stage two.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && isNavigationKey(event.getKeyCode())) {
            Activatable current = findFocusedNavView();
            if (current instanceof View && (View) current != navHost && ((View) current).getVisibility() == View.VISIBLE && ((View) current).dispatchKeyEvent(new KeyEvent(event))) {
                return true;
            }
            // If the focused view declines, the topmost visible Activatable under the decor view
            // is tried. It is skipped when it is the same view, so no view receives the key twice.
            View decorView = getWindow() == null ? null : getWindow().getDecorView();
            Activatable direct = decorView instanceof ViewGroup ? findVisibleNavView((ViewGroup) decorView) : null;
            if (direct != current && direct instanceof View && (View) direct != navHost && ((View) direct).getVisibility() == View.VISIBLE && ((View) direct).dispatchKeyEvent(new KeyEvent(event))) {
                return true;
            }
        }
        // Stage two sends the key to the first detail view inside the current page, or to the page
        // itself. It does this only while focus is inside that page or nowhere, so keys aimed at
        // the tabs keep their normal focus movement.
        if (navHost != null && event.getAction() == KeyEvent.ACTION_DOWN && isNavigationKey(event.getKeyCode())) {
            HomeLayout homeLayout = navHost;
            ViewGroup navRoot = homeLayout.contentContainer;
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && navRoot != null && navRoot.getChildCount() != 0) {
                View focused = homeLayout.getRootView() == null ? null : homeLayout.getRootView().findFocus();
                View currentView = navRoot.getChildAt(0);
                if (currentView != null) {
                    View keyTarget = HomeLayout.findFirstDetailView(currentView);
                    if (keyTarget == null) {
                        keyTarget = currentView;
                    }
                    // Only forward while focus is inside the current page or nowhere.
                    if (focused == null || HomeLayout.isDescendant(focused, currentView)) {
                        handled = keyTarget.dispatchKeyEvent(new KeyEvent(event));
                    }
                }
            }
            if (handled) {
                return true;
            }
        }
        // Example: key-down is consumed by handleBackNavigation and sets downConsumed. The key-up
        // then sees true, clears it and returns true, so the system never sees half a back press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && handleBackNavigation()) {
                backState.downConsumed = true;
                backState.ignoreNextBack = true;
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                boolean keyUpConsumed = backState.downConsumed;
                backState.downConsumed = false;
                if (keyUpConsumed) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Searches depth-first, visiting children from the last index to the first, so the child added
     * last (drawn on top) wins. Invisible children and navHost are skipped together with their
     * whole subtrees.
     */
    public final Activatable findVisibleNavView(ViewGroup root) {
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if (child == null || child.getVisibility() != View.VISIBLE || child == navHost) {
                continue;
            }
            if (child instanceof Activatable) {
                return (Activatable) child;
            }
            if (child instanceof ViewGroup) {
                Activatable nested = findVisibleNavView((ViewGroup) child);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Walks from the focused view up through its parents to the nearest Activatable. Returns null
     * when there is no window, nothing is focused, or no ancestor qualifies.
     */
    public final Activatable findFocusedNavView() {
        View focus = getWindow() == null ? null : getWindow().getDecorView();
        focus = focus == null ? null : focus.findFocus();
        while (focus != null) {
            if (focus instanceof Activatable) {
                return (Activatable) focus;
            }
            ViewParent parent = focus.getParent();
            focus = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /**
     * DPAD_CENTER and ENTER count as navigation too, so select presses go through the same stages
     * as arrow keys.
     */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Loads the launcher mipmap with the current theme. If both attempts throw a RuntimeException,
     * it falls back to R.drawable.app_icon, and an exception from that last load propagates.
     */
    public final Drawable loadAppIcon() {
        try {
            return getResources().getDrawable(R.mipmap.ic_launcher, getTheme());
        } catch (RuntimeException ignored) {
            try {
                return getResources().getDrawable(R.mipmap.ic_launcher, getTheme());
            } catch (RuntimeException ignoredToo) {
                return getResources().getDrawable(R.drawable.app_icon, getTheme());
            }
        }
    }

    /**
     * Runs when a back press was not consumed during key dispatch. Both backState flags are
     * cleared before the default behaviour, so a stale flag cannot swallow a later key-up.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        if (!handleBackNavigation()) {
            backState.downConsumed = false;
            backState.ignoreNextBack = false;
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the back press was consumed. The first choice found wins: a visible
     * Activatable, then a focused one, then navHost's page logic, otherwise false.
     */
    public final boolean handleBackNavigation() {
        View contentRoot = getWindow() == null ? null : getWindow().getDecorView();
        Activatable activeNavView = contentRoot instanceof ViewGroup
                ? findVisibleNavView((ViewGroup) contentRoot) : null;
        Activatable focusedNavView = findFocusedNavView();
        // 1: visible nav view, 2: focused nav view, 4: home layout, 5: system.
        int source;
        if (activeNavView != null) {
            source = 1;
        } else if (focusedNavView != null) {
            source = 2;
        } else if (navHost != null) {
            source = 4;
        } else {
            source = 5;
        }
        // A visible overlay's isActive result is final: false here skips the home layout entirely.
        if (source == 1) {
            return activeNavView.isActive();
        }
        // When the focused view declines, control falls through to navHost, or to false if navHost
        // is null.
        if (source == 2) {
            if (focusedNavView.isActive()) {
                return true;
            }
            source = navHost != null ? 4 : 5;
        }
        if (source == 4) {
            HomeLayout homeLayout = navHost;
            ViewGroup navRoot = homeLayout.contentContainer;
            // An empty content container leaves nothing to go back from, so the method returns
            // false.
            if (navRoot.getChildCount() != 0) {
                View currentView = navRoot.getChildAt(0);
                View focusRoot = homeLayout.getRootView();
                Activatable panelBackTarget = focusRoot instanceof ViewGroup
                        ? homeLayout.findFocusableChild((ViewGroup) focusRoot,
                                navRoot.getChildCount() == 0 ? null : navRoot.getChildAt(0)) : null;
                View focused = homeLayout.getRootView() == null ? null : homeLayout.getRootView().findFocus();
                Activatable focusedNavigationView = null;
                while (focused != null) {
                    if (focused instanceof Activatable) {
                        focusedNavigationView = (Activatable) focused;
                        break;
                    }
                    ViewParent parent = focused.getParent();
                    focused = parent instanceof View ? (View) parent : null;
                }
                Activatable detailBackTarget = HomeLayout.findFirstPanel(currentView);
                // Candidates in priority order are a focusable panel, the error layout, a focused
                // Activatable, a detail panel, or none (5). The value mapped by
                // ActionMapper.ordinal picks the branch. A target whose isActive is false falls
                // through to the page routes, while removing the error view always consumes the
                // press.
                int action = ActionMapper.ordinal(panelBackTarget != null ? 1
                        : homeLayout.errorLayout != null ? 3
                        : focusedNavigationView != null ? 2
                        : detailBackTarget != null ? 4 : 5);
                if (action == 0) {
                    if (panelBackTarget.isActive()) {
                        return true;
                    }
                } else if (action == 1) {
                    if (focusedNavigationView.isActive()) {
                        return true;
                    }
                } else if (action == 2) {
                    homeLayout.removeErrorView();
                    return true;
                } else if (action == 3 && detailBackTarget.isActive()) {
                    return true;
                }
                String pageKey = homeLayout.currentPage;
                boolean playerTransitionAvailable = homeLayout.transition != null;
                boolean onHome = "home".equals(pageKey);
                // 1: restore player, 2: back to profile, 3: back to home, 4: not handled.
                int backRoute = 4;
                if ("player".equals(pageKey) && playerTransitionAvailable) {
                    backRoute = 1;
                } else if ("profile_edit".equals(pageKey)) {
                    backRoute = 2;
                } else if (!onHome) {
                    backRoute = 3;
                }
                // transition is cleared first so a second back cannot reuse it. first is the saved
                // page key, second the saved view and third the detail root passed to UiActionTask
                // 29. If no view was saved, the route switches to home instead.
                if (backRoute == 1) {
                    DataHolder transitionHolder = homeLayout.transition;
                    homeLayout.transition = null;
                    if (transitionHolder != null) {
                        View playerView = (View) transitionHolder.second;
                        String playerPageKey = (String) transitionHolder.first;
                        if (playerView != null) {
                            homeLayout.currentPage = playerPageKey;
                            navRoot.removeAllViews();
                            navRoot.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            boolean restoredFocused = homeLayout.findPage(playerPageKey).isFocused();
                            homeLayout.loadingContainer.setVisibility(restoredFocused ? View.GONE : View.VISIBLE);
                            // A top tab is highlighted only when the restored page is home
                            // (matched by recommendTitle) or live (matched by the fixed label). A
                            // side tab is highlighted when its page's subtitle equals the restored
                            // key.
                            for (Object tabObject : homeLayout.topTabs) {
                                TextChip tab = (TextChip) tabObject;
                                tab.setActive("home".equals(playerPageKey) && homeLayout.recommendTitle.contentEquals(tab.getText())
                                        || "live".equals(playerPageKey) && "直播".contentEquals(tab.getText()));
                            }
                            for (Object itemObject : homeLayout.sideTabs) {
                                TextChip item = (TextChip) itemObject;
                                ItemPresenter holder = homeLayout.findPageByTitle(item.getText().toString());
                                item.setActive(holder != null && holder.getSubtitle().equals(playerPageKey));
                            }
                            homeLayout.findPage(playerPageKey).release();
                            View detailRootView = (View) transitionHolder.third;
                            homeLayout.post(new UiActionTask(homeLayout, detailRootView, 29));
                            return true;
                        }
                    }
                    homeLayout.switchPage("home", true);
                    return true;
                }
                if (backRoute == 2) {
                    homeLayout.switchPage("profile", true);
                    return true;
                }
                // The page being left is captured before switchPage changes currentPage, then
                // handed to UiActionTask 28 on a later UI message.
                if (backRoute == 3) {
                    homeLayout.transition = null;
                    String previousPage = homeLayout.currentPage;
                    homeLayout.switchPage("home", false);
                    homeLayout.post(new UiActionTask(homeLayout, previousPage, 28));
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The three client fields are cleared under the client's monitor, so code holding that lock
     * never sees them half-reset. The reference is then dropped so later code finds it null.
     */
    @Override
    public final void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (backInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
                backInvokedCallback = null;
            }
        }
        SecureSessionClient client = apiClient;
        if (client != null) {
            synchronized (client) {
                client.started = false;
                client.extra = "";
                client.cache = new byte[0];
            }
            apiClient = null;
        }
        super.onDestroy();
    }

    /**
     * On API 28+ it hashes the APK content signers when there are several, otherwise the signing
     * certificate history. A null SigningInfo leaves the result empty. Older releases hash the
     * deprecated signatures array.
     */
    private static String mainActivitySignatureHash(PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        String appToken = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signing = packageInfo.signingInfo;
            if (signing != null) {
                appToken = SignatureHasher.sha256Hex(signing.hasMultipleSigners()
                        ? signing.getApkContentsSigners() : signing.getSigningCertificateHistory());
            }
        } else {
            appToken = SignatureHasher.sha256Hex(packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures);
        }
        return appToken;
    }

}
