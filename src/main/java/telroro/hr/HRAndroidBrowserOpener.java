package telroro.hr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Androidアプリ用ブラウザオープナー.
 */
public class HRAndroidBrowserOpener implements HRBrowserOpener {
    /** アクティビティ. */
    private Activity activity;

    /**
     * コンストラクタ.
     * 
     * @param activity アクティビティ
     */
    public HRAndroidBrowserOpener (Activity activity) {
        // Kept for every later openUrl, which starts the browser from this activity.
        this.activity = activity;
    }

    @Override
    public void openUrl (HRMain main, String url) {
        // The device's browser opens the page through a VIEW intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
