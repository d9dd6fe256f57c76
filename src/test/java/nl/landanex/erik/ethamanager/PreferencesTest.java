/*
 * Checks the log settings on the preferences screen. Turning logging on writes a header and the
 * preference change to a log file in external storage, and turning it off writes the change and a
 * footer and closes the writer. Sending the log reports unavailable storage, no log file or no
 * mail app in a snackbar, and otherwise starts a chooser around a mail intent that carries the
 * file through the file provider. openPreferences deletes the log file first, so each test starts
 * without one.
 */
package nl.landanex.erik.ethamanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreferencesTest extends Host {

    PreferencesActivity openPreferences() throws Exception {
        // With the storage mounted, the log can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logFile().delete();
        storeVersion("1.0");
        ETHAManagerActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, PreferencesActivity.class);
    }

    // turns "log app messages" over with a tap on its row and leaves the screen
    void toggleLogging(PreferencesActivity preferences) {
        preferences.findViewById(R.id.preferences_info_layout).performClick();
        preferences.onBackPressed();
    }

    File logFile() {
        // The log lives in the app's external files directory, named after the package.
        return new File(app().getExternalFilesDir(null), app().getPackageName() + "_log.txt");
    }

    @Test
    public void loggingWritesTheHeaderAndLinesAndTurnedOffTheFooter() throws Exception {
        PreferencesActivity preferences = openPreferences();
        toggleLogging(preferences);
        // Leaving with a change saves it and closes the screen.
        assertTrue(preferences.isFinishing());
        String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.trim().startsWith("Logging started for ETHA Manager (version 1.0)"));
        assertTrue(log, log.contains(" - PreferencesActivity settingsLogAppMessages: true"));

        // Written while logging is on, so it must appear in the file read at the end.
        ETHAMqttService.log("Test", "a line");
        preferences = openPreferencesAgain();
        preferences.findViewById(R.id.preferences_info_layout).performClick();
        shadowOf(preferences).clickMenuItem(R.id.cancel); // Discard: logging stays on
        assertTrue(preferences.isFinishing() && AppState.logAppMessages);
        toggleLogging(openPreferencesAgain());
        log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains(" - Test a line"));
        assertTrue(log, log.contains(" - PreferencesActivity settingsLogAppMessages: false"));
        assertTrue(log, log.endsWith("Logging ended for ETHA Manager (version 1.0)" + System.lineSeparator()));
        // Turning logging off closes the writer and clears the field.
        assertEquals(null, ETHAMqttService.logWriter);
    }

    PreferencesActivity openPreferencesAgain() {
        // The main activity is taken from the list's context, since the preferences screen is
        // opened from it.
        ETHAManagerActivity main = (ETHAManagerActivity) ETHAManagerActivity.lightsList.getContext();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, PreferencesActivity.class);
    }

    @Test
    public void sendLogOffersTheFileToAMailAppOrTellsWhatIsMissing() throws Exception {
        PreferencesActivity preferences = openPreferences();
        // Unmounting after the screen is open makes the first send stop at the storage check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        preferences.sendLogcatButton.performClick();
        waitFor("the snackbar", () -> PreferencesActivity.snackbar.isShown());
        assertEquals("The storage with the log file is not available.", text(PreferencesActivity.snackbar.getView(), R.id.snackbar_text));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences.sendLogcatButton.performClick();
        // The storage snackbar may still be shown, so the wait also needs "log file." with its
        // period, which "The storage with the log file is not available." does not contain.
        waitFor("the snackbar", () -> PreferencesActivity.snackbar.isShown() && text(PreferencesActivity.snackbar.getView(), R.id.snackbar_text).contains("log file."));
        assertEquals("There is no log file.", text(PreferencesActivity.snackbar.getView(), R.id.snackbar_text));

        // Turning logging on creates the log file, so the next send gets past the file check to
        // the mail app check.
        toggleLogging(preferences);
        preferences = openPreferencesAgain();
        preferences.sendLogcatButton.performClick();
        PreferencesActivity screen = preferences;
        waitFor("the snackbar", () -> PreferencesActivity.snackbar.isShown() && text(PreferencesActivity.snackbar.getView(), R.id.snackbar_text).startsWith("There is no e-mail"));

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Registers a mail app for a SENDTO mailto intent, so the send finds one.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        preferences.sendLogcatButton.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), mail.getComponent());
        // The stream is the log file as a content URI through the app's file provider.
        assertEquals(Uri.parse("content://nl.landanex.erik.ethamanager.fileprovider/log/nl.landanex.erik.ethamanager_log.txt"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
