/*
 * Stand-in for the legacy AdMob SDK's AdView, which no registry serves. An ad service is not
 * rebuilt here: this is a plain, empty View that shows no ad and fetches nothing. Its visibility
 * is the View's own.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
