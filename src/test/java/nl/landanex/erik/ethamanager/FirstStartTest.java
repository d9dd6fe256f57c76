/*
 * Covers the splash screen's onboarding and the main menu. The first test runs three starts in
 * turn, calling cleanState between them to empty the app's statics while the preferences stay.
 * With no stored version, the onboarding shows, and its button leads through the main screen and
 * the broker list to the add form. With 1.0 stored, the splash finishes straight to the main
 * screen, and after an older version, 1.0 is stored again.
 */
package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstStartTest extends Host {

    String storedVersion() {
        // Gives "" when no version has been stored.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("programVersion", "");
    }

    @Test
    public void theFirstStartLeadsToTheNewBrokerFormAndTheNextGoesStraightToTheLights() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView links = splash.findViewById(R.id.onboarding_text3);
        // The link is clickable only because the text view has a LinkMovementMethod and a URLSpan.
        assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] spans = ((android.text.Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
        assertEquals("https://www.manual.example/", spans[0].getURL());
        assertEquals("Welcome to ETHA Manager", ((TextView) splash.findViewById(R.id.onboarding_text1)).getText().toString());

        splash.findViewById(R.id.onboarding_button).performClick();
        // The popup shows while the app moves on; each follow then builds the activity its
        // predecessor started, down to the add form, by which time the popup is gone.
        assertTrue(SplashActivity.popup.isShowing());
        ETHAManagerActivity main = follow(splash, ETHAManagerActivity.class);
        BrokerList list = follow(main, BrokerList.class);
        SetBroker form = follow(list, SetBroker.class);
        assertEquals("Add broker", form.getTitle().toString());
        assertFalse(SplashActivity.popup.isShowing());
        assertEquals("1.0", storedVersion());

        cleanState(); // the next start
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(ETHAManagerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        storeVersion("0.9"); // a start after an older version
        cleanState();
        // Only the rewritten version is checked, not which screen this start opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1.0", storedVersion());
    }

    @Test
    public void theMainMenuOpensTheWebsiteTheManualTheBrokersAndTheSettings() throws Exception {
        storeVersion("1.0");
        ETHAManagerActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_website);
        Intent website = shadowOf(main).getNextStartedActivity();
        // The website opens through an ACTION_VIEW intent, which follow cannot build, so the
        // intent is checked directly.
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse("https://www.app-website.example/"), website.getData());

        shadowOf(main).clickMenuItem(R.id.action_manual);
        // Manual, brokers and settings are each started from main and followed in turn, and follow
        // fails if a menu item starts a different activity.
        assertEquals("Manual", follow(main, ManualActivity.class).getSupportActionBar().getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.action_brokers);
        follow(main, BrokerList.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        follow(main, PreferencesActivity.class);
    }
}
