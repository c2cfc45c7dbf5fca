// Stand-in for the AppLovin MAX SDK, which can't be had here: no ad service, so nothing ever loads.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
