package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrokersTest extends Host {

    /**
     * Storing version 1.0 first makes the splash screen finish straight to the main screen, as
     * FirstStartTest shows, so launch lands there; the menu click only queues the BrokerList
     * intent, which follow then builds and resumes.
     */
    BrokerList openBrokerList() throws Exception {
        storeVersion("1.0");
        ETHAManagerActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_brokers);
        return follow(main, BrokerList.class);
    }

    // the broker list with one stored broker, whose thread has connected
    BrokerList listWithConnectedBroker() throws Exception {
        // The broker is written at index 0 before launch, so AppState loads it at the start and
        // its thread connects to the test broker.
        storeBroker("Home", String.valueOf(PORT));
        BrokerList list = openBrokerList();
        ListView brokers = list.findViewById(R.id.broker_list);
        // Rows exist only after the adapter's list is laid out, so waitFor runs the main looper
        // until the single row is a child.
        waitFor("the broker in the list", () -> brokers.getChildCount() == 1);
        connected();
        return list;
    }

    /**
     * Clicks the add button and fills the form without saving, so each test chooses what comes
     * next: back, a menu item or a field check. The port is a parameter so that a test can give
     * PORT, 1 where nothing listens, or bad values.
     */
    SetBroker addBroker(BrokerList list, String port) {
        list.findViewById(R.id.fab).performClick();
        SetBroker form = follow(list, SetBroker.class);
        form.nameField.setText("Home");
        form.hostnameField.setText("127.0.0.1");
        form.portField.setText(port);
        form.topicField.setText("home");
        return form;
    }

    String stored(String key) {
        // A missing key reads as null, which the concatenation turns into the string "null"; for
        // example, stored("name0") before any save gives "null", as the failed-connection test
        // asserts.
        return app().getSharedPreferences(app().getPackageName() + ".broker_list", Context.MODE_PRIVATE).getAll().get(key) + "";
    }

    @Test
    public void anAddedActiveBrokerIsTestedSavedListedAndLoadedAgain() throws Exception {
        BrokerList list = openBrokerList();
        SetBroker form = addBroker(list, String.valueOf(PORT));
        // Back on a new, active broker opens the popup and tests the connection first; the form
        // finishes only after the test passes, so isFinishing is waited for rather than asserted.
        form.onBackPressed();
        assertTrue(SetBroker.popup.isShowing());
        waitFor("the test to pass and the form to close", form::isFinishing);

        ListView brokers = list.findViewById(R.id.broker_list);
        waitFor("the broker in the list", () -> brokers.getChildCount() == 1);
        assertEquals("tcp://127.0.0.1:" + PORT, text(brokers.getChildAt(0), R.id.broker_uri));
        assertEquals("Home", stored("name0"));

        stopThreads(); // the process ends: its threads stop, then the app loads its state again
        // Destroying and clearing the service controller keeps stopAll from destroying it a second
        // time, and cleanState empties the statics so that initialize can find the broker only in
        // the preferences.
        service.destroy();
        service = null;
        cleanState();
        AppState.initialize(app());
        assertEquals(1, AppState.brokers.size());
        assertEquals("Home", AppState.brokers.get(0).name);
        assertTrue(AppState.brokers.get(0).active);
    }

    @Test
    public void aBrokerWhereNothingListensShowsTheErrorAndIsNotSaved() throws Exception {
        BrokerList list = openBrokerList();
        // Port 1 passes the range check, but nothing listens there, so the connection test fails.
        SetBroker form = addBroker(list, "1");
        form.onBackPressed();
        // The connection attempt ends off the main thread, so the error appears in the popup only
        // after some looper runs.
        waitFor("the error in the popup", () -> SetBroker.popupText.getVisibility() == View.VISIBLE);
        assertTrue(SetBroker.popupText.getText().toString().contains("Unable to connect"));
        // After the failure the spinner is hidden, the form stays open, nothing is written under
        // index 0 and the list adapter stays empty.
        assertEquals(View.GONE, SetBroker.popupProgress.getVisibility());
        assertFalse(form.isFinishing());
        assertEquals("null", stored("name0"));
        assertEquals(0, BrokerList.adapter.getCount());
    }

    @Test
    public void deleteAsksThenRemovesTheBroker() throws Exception {
        BrokerList list = listWithConnectedBroker();
        ListView brokers = list.findViewById(R.id.broker_list);

        brokers.getChildAt(0).findViewById(R.id.broker_delete).performClick();
        assertTrue(BrokerList.dialog.isShowing());
        assertEquals("Really delete Home?", ((android.widget.TextView) BrokerList.dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes the row only after the list refreshes, hence the wait for zero
        // children.
        BrokerList.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the list to empty", () -> brokers.getChildCount() == 0);
        // AppState still holds the broker at index 0 with its worker stopped, and the preferences
        // keep it with deleted0 set to true.
        assertFalse(AppState.brokers.get(0).worker.isAlive());
        assertEquals("true", stored("deleted0"));
    }

    @Test
    public void theFieldChecksRefuseBadValuesAndCleanTheTopic() throws Exception {
        SetBroker form = addBroker(openBrokerList(), "0");
        // Port 0 is below the range; the check runs only when leave fires the focus listener.
        leave(form.portField);
        assertEquals("Port must be from 1 to 65535", form.portField.getError().toString());
        form.portField.setText("70000");
        // The error is cleared by hand before each retry, so a null after leave shows that the
        // check passed rather than that an earlier error stayed.
        form.portField.setError(null);
        leave(form.portField);
        assertEquals("Port must be from 1 to 65535", form.portField.getError().toString());
        form.portField.setText("1883");
        form.portField.setError(null);
        leave(form.portField);
        assertNull(form.portField.getError());

        // Three spaces count as an empty name.
        form.nameField.setText("   ");
        leave(form.nameField);
        assertEquals("Name cannot be empty", form.nameField.getError().toString());
        form.topicField.setText("home/#");
        leave(form.topicField);
        assertEquals("The wildcards # and + are not allowed", form.topicField.getError().toString());
        // Worked example: "//home//lights/ " loses its trailing space, its empty levels and its
        // leading and trailing slashes, which leaves home/lights.
        form.topicField.setText("//home//lights/ ");
        form.topicField.setError(null);
        leave(form.topicField);
        assertEquals("home/lights", form.topicField.getText().toString());
        assertNull(form.topicField.getError());

        // leaving the form checks the same: nothing is tested or saved
        form.onBackPressed();
        // Back runs the same checks; the blank name still fails, so no popup opens and the form
        // stays.
        assertFalse(form.isFinishing());
        assertFalse(SetBroker.popup.isShowing());
        assertEquals("Name cannot be empty", form.nameField.getError().toString());
    }

    @Test
    public void thePortTakesNoMoreThanFiveDigits() throws Exception {
        SetBroker form = addBroker(openBrokerList(), "123456789012");
        // The field keeps at most five characters: twelve digits typed come out as 12345.
        assertEquals("12345", form.portField.getText().toString());
        form.portField.setText("99999");
        // Five digits can still exceed the range: 99999 fails the 1 to 65535 check.
        leave(form.portField);
        assertEquals("Port must be from 1 to 65535", form.portField.getError().toString());
    }

    static void leave(EditText field) {
        // Calls the field's focus listener directly with hasFocus false, because the checks sit in
        // that listener; a field without a listener would throw here.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void tcpAndSslSwapTheDefaultPortAndTheHelperFollowsTheTopic() throws Exception {
        SetBroker form = addBroker(openBrokerList(), "1883");
        // SSL sets the port to 8883 and TCP sets it back to 1883, and checking one button unchecks
        // the other.
        form.sslButton.performClick();
        assertEquals("8883", form.portField.getText().toString());
        assertFalse(form.tcpButton.isChecked());
        form.tcpButton.performClick();
        assertEquals("1883", form.portField.getText().toString());
        assertFalse(form.sslButton.isChecked());

        form.topicField.setText("garden");
        // The helper text follows the topic as it is typed, so garden gives "Subscribes to
        // garden/#".
        assertEquals("Subscribes to garden/#", form.topicLayout.getHelperText().toString());
    }

    @Test
    public void editingAnActiveBrokerTestsItAndRunsOneThreadForIt() throws Exception {
        launchWithLights("id=porch;light_name=Porch light");
        // The worker that launchWithLights started is kept so the test can check later that the
        // edit stopped it.
        Thread oldWorker = AppState.brokers.get(0).worker;
        // The lights list was inflated by the main activity, so its context is that activity.
        ETHAManagerActivity main = (ETHAManagerActivity) ETHAManagerActivity.lightsList.getContext();
        shadowOf(main).clickMenuItem(R.id.action_brokers);
        BrokerList list = follow(main, BrokerList.class);
        ListView brokers = list.findViewById(R.id.broker_list);
        waitFor("the broker in the list", () -> brokers.getChildCount() == 1);

        brokers.performItemClick(brokers.getChildAt(0), 0, 0);
        SetBroker form = follow(list, SetBroker.class);
        form.nameField.setText("House");
        // The rename is a change, so back tests the connection again before the form closes.
        form.onBackPressed();
        waitFor("the test to pass and the form to close", form::isFinishing);
        assertEquals("House", stored("name0"));
        // Saving an edit replaces the broker at index 0 instead of adding a second one.
        assertEquals(1, AppState.brokers.size());

        // The light appears again under the renamed header only once a new thread has connected,
        // and the old worker must by then be dead, which leaves one thread for the broker.
        waitFor("the porch light under the renamed broker", () -> ETHAManagerActivity.lightsList.getChildCount() == 1
                && screen().startsWith("broker House"));
        assertFalse("the old thread stopped", oldWorker.isAlive());
    }

    @Test
    public void anUnchangedBrokerClosesCancelLeavesItAndDeactivateSavesItAtOnce() throws Exception {
        BrokerList list = listWithConnectedBroker();
        ListView brokers = list.findViewById(R.id.broker_list);
        brokers.performItemClick(brokers.getChildAt(0), 0, 0);
        SetBroker form = follow(list, SetBroker.class);
        // With nothing changed, back closes the form at once, without a connection test.
        form.onBackPressed();
        assertTrue(form.isFinishing());

        brokers.performItemClick(brokers.getChildAt(0), 0, 0);
        form = follow(list, SetBroker.class);
        form.nameField.setText("House");
        // Help opens the manual at its Brokers page and leaves the form open, so cancel can
        // follow.
        shadowOf(form).clickMenuItem(R.id.help);
        assertEquals("Brokers", follow(form, ManualActivity.class).getSupportActionBar().getTitle().toString());
        // Cancel drops the rename, so the stored name stays Home.
        shadowOf(form).clickMenuItem(R.id.cancel);
        assertTrue(form.isFinishing());
        assertEquals("Home", stored("name0"));

        brokers.performItemClick(brokers.getChildAt(0), 0, 0);
        form = follow(list, SetBroker.class);
        // Deactivate saves active0 as false and closes without the popup; the row's URI is
        // disabled only after the list refreshes, hence the wait.
        shadowOf(form).clickMenuItem(R.id.deactivate);
        assertTrue(form.isFinishing());
        assertFalse(SetBroker.popup.isShowing());
        assertEquals("false", stored("active0"));
        waitFor("the row dimmed", () -> !brokers.getChildAt(0).findViewById(R.id.broker_uri).isEnabled());
    }
}
