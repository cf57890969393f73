// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves; there is no ad network here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
