// Stand-in for the AppLovin MAX SDK, which can't be had here: no ad service, so nothing ever loads.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
