/*
 * Checks the help screen opened from the main menu. It loads the help page in a web view,
 * swipe-to-refresh reloads it and stops spinning once the page has finished, and back steps
 * through the web view's history before it closes the screen, also after the activity is
 * recreated. Robolectric loads no pages, so the test reports the finished page and notes the
 * history entries itself.
 */
package nl.landanex.erik.ethamanager;

import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManualTest extends Host {

    @Test
    public void theManualOpensTheHelpPageAndBackGoesBackAPage() throws Exception {
        storeVersion("1.0");
        ETHAManagerActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_help);
        // The controller is kept so the manual screen can be recreated further down.
        org.robolectric.android.controller.ActivityController<ManualActivity> controller = start(main, ManualActivity.class);
        ManualActivity manual = controller.get();
        assertEquals("Help", manual.getSupportActionBar().getTitle().toString());
        WebView page = manual.findViewById(R.id.manual_webview);
        ShadowWebView web = shadowOf(page);
        assertEquals("https://www.manual.example/help", web.getLastLoadedUrl());

        SwipeRefreshLayout swipe = manual.findViewById(R.id.swipe_refresh_manual);
        swipeDown(swipe);
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl()); // Robolectric loads no page: the host says it has
        assertFalse(swipe.isRefreshing());

        // the web view keeps the pages the user went to; Robolectric's has the host note them
        web.pushEntryToHistory("https://www.manual.example/help");
        web.pushEntryToHistory("https://www.manual.example/brokers");
        manual = controller.recreate().get(); // the screen keeps its page and history
        assertEquals("Help", manual.getSupportActionBar().getTitle().toString());
        web = shadowOf((WebView) manual.findViewById(R.id.manual_webview));
        manual.onBackPressed();
        // With two entries, the first back goes back once in the web view and keeps the screen
        // open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(manual.isFinishing());
        manual.onBackPressed();
        // With one entry left there is nothing to go back to, so back closes the screen.
        assertTrue(manual.isFinishing());
    }
}
