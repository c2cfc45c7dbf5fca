// Stand-in for the Tapdaq SDK, which can't be had here: no ad service, so no video is ever ready.
package com.tapdaq.sdk;

public enum STATUS {
    TRUE, FALSE
}
