// Stand-in for the Tapdaq SDK, which can't be had here: no ad service, so no video is ever ready.
package com.tapdaq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

public class Tapdaq {
    private static Tapdaq instance;
    private final TapdaqConfig config = new TapdaqConfig();

    public static Tapdaq getInstance() {
        if (instance == null) instance = new Tapdaq();
        return instance;
    }

    public TapdaqConfig config() {
        return config;
    }

    /** Initialising completes at once; the listener runs on the main thread. */
    public void initialize(Activity activity, String appId, String clientKey, TapdaqConfig config, TMInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::didInitialise);
    }

    /** Nothing is loaded, so isVideoReady stays false. */
    public void loadVideo(Activity activity, String placement, TMAdListener listener) {
    }

    public boolean isVideoReady(Activity activity, String placement) {
        return false;
    }

    public void showVideo(Activity activity, String placement, TMAdListener listener) {
    }
}
