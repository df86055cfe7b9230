package telroro.hr;

/**
 * Lets each platform supply its own way of opening a page in a browser.
 */
public interface HRBrowserOpener {

    /**
     * ブラウザを開く.
     * 
     * @param main メイン
     * @param url URL
     */
    public void openUrl (HRMain main, String url);
}
