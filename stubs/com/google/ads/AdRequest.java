/*
 * Stand-in for the legacy AdMob SDK's AdRequest, which no registry serves. No ad is requested, so
 * the test devices it is given change nothing.
 */
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public AdRequest addTestDevice(String deviceId) {
        return this;
    }
}
