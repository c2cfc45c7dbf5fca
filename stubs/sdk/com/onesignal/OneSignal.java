// Stand-in for the OneSignal push SDK, which can't be had here. It keeps the handler that the app registers
// and hands it the notifications opened through notificationOpened.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** The entry through which the push service hands over a notification the user opened. */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
