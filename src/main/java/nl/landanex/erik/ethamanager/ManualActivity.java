/*
 * Shows a page of the online manual in a WebView. The static startingPoint, set by the caller
 * before starting the activity, indexes two string arrays: manual_what gives the action bar title
 * and manual_where the path appended to the manual's base address. The index and the WebView
 * history go into the saved bundle, so recreation restores the same page and back stack. Back
 * steps through the WebView history before leaving.
 */
package nl.landanex.erik.ethamanager;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ManualActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so callers set it before starting this activity; it is also saved in the bundle.
     */
    static int startingPoint;
    SwipeRefreshLayout swipeRefreshLayout;
    WebView webView;

    /**
     * Back walks back through the WebView's history first, and leaves only when there is none.
     */
    @Override
    public void onBackPressed() {
        // On hardware back click
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ETHAMqttService.log("ManualActivity", "onCreate(): savedInstanceState: " + (savedInstanceState == null ? "null" : "true"));

        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_manual);

        // Load the global state
        AppState.initialize(this);

        // Load variables from bundle, before creating the views
        if (savedInstanceState != null) {
            // On recreation the saved index replaces the static value.
            startingPoint = savedInstanceState.getInt("manualStartingPoint");
        }

        // The same index selects the title and the page path, so both arrays need an entry at
        // startingPoint.
        String what = getResources().getStringArray(R.array.manual_what)[startingPoint];
        String where = getResources().getStringArray(R.array.manual_where)[startingPoint];

        // An empty title leaves the action bar title unchanged.
        if (!what.isEmpty()) {
            getSupportActionBar().setTitle(what);
        }

        // Prepare WebView Classes
        webView = findViewById(R.id.manual_webview);
        // restoreState brings back the page and back history that saveState wrote in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            // Only set the URL if we don't have a restore state
            webView.loadUrl("https://www.manual.example" + where);
        } else {
            // Restore the WebView
            webView.restoreState(savedInstanceState);
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, and pinch zoom is on with the on-screen zoom buttons hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        ManualWebViewClient webViewClient = new ManualWebViewClient(this);
        webView.setWebViewClient(webViewClient);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_manual);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh is handled by ManualRefreshListener, which receives this activity.
        swipeRefreshLayout.setOnRefreshListener(new ManualRefreshListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ETHAMqttService.log("ManualActivity", "onResume()");

        ETHAManagerActivity.startMqttService(this);
    }

    /**
     * Saves the WebView state and the starting point, the two things onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        ETHAMqttService.log("ManualActivity", "onSaveInstanceState(): started");

        webView.saveState(savedInstanceState);

        savedInstanceState.putInt("manualStartingPoint", startingPoint);

        ETHAMqttService.log("ManualActivity", "onSaveInstanceState(): finished");
    }
}
