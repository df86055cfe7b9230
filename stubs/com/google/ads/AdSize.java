/*
 * Stand-in for the legacy AdMob SDK's AdSize, which no registry serves: only the banner size that
 * the app asks for.
 */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
