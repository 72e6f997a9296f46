package com.peldevia.tvbox;

public final class BuildConfig {
    public static final String SUNSHINE_BASE_URL = "http://203.0.113.10:19987/app/bn";
    public static final String SUNSHINE_WS_URL = "ws://203.0.113.10:17979";
    public static final String SUNSHINE_CHANNEL = "gulu";
    public static final String SUNSHINE_PLAYBACK_USERNAME = "";
    public static final String SUNSHINE_PLAYBACK_PASSWORD = "";
}
