// Stand-in for the Tapdaq SDK, which can't be had here: no ad service, so no video is ever ready.
package com.tapdaq.sdk.listeners;

public class TMInitListener {
    public void didInitialise() {
    }
}
