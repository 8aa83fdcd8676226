// Plain stand-in for the Baidu map SDK's OverlayUtil: it keeps the overlay-upgrade switch.
package com.baidu.mapapi.map;

public class OverlayUtil {
    public static boolean overlayUpgrade = true;

    public static void setOverlayUpgrade(boolean upgrade) {
        overlayUpgrade = upgrade;
    }
}
