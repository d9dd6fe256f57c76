package nl.landanex.erik.ethamanager;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stops the swipe refresh spinner of the manual once a page has loaded.
 */
class ManualWebViewClient extends WebViewClient {
    final ManualActivity activity;

    ManualWebViewClient(ManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
