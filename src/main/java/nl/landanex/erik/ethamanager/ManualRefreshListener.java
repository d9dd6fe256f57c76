package nl.landanex.erik.ethamanager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe to refresh on the manual reloads the page.
 */
class ManualRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ManualActivity activity;

    ManualRefreshListener(ManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}
