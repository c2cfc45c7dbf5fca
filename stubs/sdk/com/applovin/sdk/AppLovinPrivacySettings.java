// Stand-in for the AppLovin MAX SDK, which can't be had here: no ad service, so nothing ever loads.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
