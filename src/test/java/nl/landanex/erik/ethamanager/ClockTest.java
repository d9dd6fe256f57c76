/*
 * Tests the clock screen LightSetClock and its rule editor LightSetClockRule against lights from
 * launchWithLights that keep their rules as JSON. Each test opens the clock from a light's row and
 * adds, edits or deletes rules through the same time pickers and choice dialogs a user taps. Back
 * on the clock sends the rules; the test then reads the JSON that the first light in standIns
 * stored and the rows the clock lists when it is opened again. rows turns the list into one line
 * per rule, so whole screens are compared as strings.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClockTest extends Host {
    /**
     * One light's id, name and coordinates; each test either appends RULES or uses it alone, for a
     * light with no rules.
     */
    static final String PORCH = "id=porch;light_name=Porch light;latitude=52.37;longitude=4.9;";
    /**
     * Two rules in single-quoted JSON. Evening is active on days 1 to 5, from sunset with divider
     * -0.5 to 23:00. Night is inactive on days 6 and 7, from 22:00 to sunrise the next day, with
     * 20 minutes on and 10 off, randomized. The first test expects exactly these two as rows, with
     * days 1 to 5 shown as mon to fri.
     */
    static final String RULES = "rules=["
            + "{'active':true,'name':'Evening','day':[1,2,3,4,5],'period':{'from':'sunset','to':'23:00','to_next_day':false},'divider':{'from':-0.5,'to':0}},"
            + "{'active':false,'name':'Night','day':[6,7],'period':{'from':'22:00','to':'sunrise','to_next_day':true},'divider':{'from':0,'to':0},"
            + "'pattern':{'on':20,'off':10,'randomize':true}}]";

    /**
     * Set by each test before openClock, which follows the activity this one starts.
     */
    ETHAManagerActivity main;

    LightSetClock openClock(String light) throws Exception {
        // A row has two clock buttons, one for lights in a program and one for lights that are
        // not; whichever is visible gets the click, and the second is taken when the first is
        // hidden.
        View row = row(light);
        View clock = row.findViewById(R.id.lights_row_set_clock_in_program);
        if (clock.getVisibility() != View.VISIBLE) clock = row.findViewById(R.id.lights_row_set_clock_not_in_program);
        clock.performClick();
        // The clock opens only after the click's work reaches the main looper, so waitFor runs
        // until main has started an activity, and follow asserts that it is LightSetClock.
        waitFor("the clock screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, LightSetClock.class);
    }

    static String rows(LightSetClock clock) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // a frame lays the list out
        ListView list = clock.clockListView;
        StringBuilder text = new StringBuilder();
        // Each row gives the name, from, to and days joined by " | ", then the pattern only when
        // its layout is visible; an empty list gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(text(row, R.id.clock_row_name)).append(" | ").append(text(row, R.id.set_clock_from)).append(" | ")
                    .append(text(row, R.id.set_clock_to)).append(" | ").append(text(row, R.id.set_clock_days))
                    .append(row.findViewById(R.id.set_pattern_layout).getVisibility() == View.VISIBLE ? " | " + text(row, R.id.set_pattern) : "")
                    .append('\n');
        }
        return text.toString();
    }

    // the rule editor the clock screen's add button or a tap on a rule opens
    ActivityController<LightSetClockRule> editor(LightSetClock clock, int position) {
        // A negative position means the add button; otherwise the rule at that position is tapped.
        // The controller is returned instead of the activity so that a test can recreate the
        // editor.
        if (position < 0) clock.findViewById(R.id.fab).performClick();
        else clock.clockListView.performItemClick(clock.clockListView.getChildAt(position), position, position);
        return start(clock, LightSetClockRule.class);
    }

    static void pickTime(View field, int hour, int minute) {
        // Opens the field's time picker, sets the time and confirms; the idle lets the picker's
        // callback write the field before the caller reads it. Pattern fields use it with hour 0
        // and the minutes as the count, so 0:20 shows as 20 minutes on.
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(View field, int position) {
        // Taps the item at this position in the latest list dialog; the tests read back 3 as
        // Sunrise, 5 as Sunset and 8 as Astronomical dusk.
        field.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // leaves the clock screen with its changes, which the light confirms
    void send(LightSetClock clock) throws Exception {
        // Back on a changed clock shows the popup while the rules go to the light, and the screen
        // finishes only after the light confirms.
        clock.onBackPressed();
        assertTrue(LightSetClock.popupWindow.isShowing());
        waitFor("the light to take the rules", clock::isFinishing);
    }

    @Test
    public void theLightsRulesAreListedAndNothingIsSentToALightThatIsGone() throws Exception {
        main = launchWithLights(PORCH + RULES);
        LightSetClock clock = openClock("Porch light");
        assertEquals("Porch light", text(clock.findViewById(android.R.id.content), R.id.light_name));
        assertEquals("Evening | Sunset + -0.5 | 23:00 | Mon, tue, wed, thu, fri\n"
                + "Night | 22:00 | Sunrise (next day) | Sat, sun | 20 minutes on, 10 minutes off, randomized\n", rows(clock));
        // An inactive rule, Night here, is listed with its name disabled.
        assertFalse(clock.clockListView.getChildAt(1).findViewById(R.id.clock_row_name).isEnabled());

        // Ending the light makes the main screen mark it as not answering, which the wait relies
        // on.
        standIns.get(0).terminate();
        waitFor("the light to be gone", () -> screen().contains("(not answering)"));
        // Deleting a rule is a change, so back tries to send; with the light gone, a snackbar
        // appears and the screen stays.
        clock.clockListView.getChildAt(0).findViewById(R.id.set_clock_delete).performClick();
        clock.onBackPressed();
        waitFor("the light gone snackbar", () -> clock.snackbar.isShown());
        assertEquals("Porch light no longer answers, so nothing was sent.", text(clock.snackbar.getView(), R.id.snackbar_text));
        assertFalse(clock.isFinishing());
        // Cancel closes the screen, and the light still has both rules, so nothing reached it.
        shadowOf(clock).clickMenuItem(R.id.cancel);
        assertTrue(clock.isFinishing());
        assertEquals(2, standIns.get(0).rules.length());
    }

    @Test
    public void aRuleFrom2200To0630IsNextDaySavedAtTheLightAndListedAgain() throws Exception {
        main = launchWithLights(PORCH);
        LightSetClock clock = openClock("Porch light");
        LightSetClockRule rule = editor(clock, -1).get();
        rule.nameText.setText("Night");
        pickTime(rule.fromTimeText, 22, 0);
        pickTime(rule.toTimeText, 6, 30);
        // 06:30 comes before 22:00, so the next-day switch turns on and cannot be clicked.
        assertTrue(rule.nextDaySwitch.isChecked());
        assertFalse("locked", rule.nextDaySwitch.isClickable());
        rule.onBackPressed();
        assertTrue(rule.isFinishing());
        // A new rule starts with all seven days, as the row shows.
        assertEquals("Night | 22:00 | 06:30 (next day) | Mon, tue, wed, thu, fri, sat, sun\n", rows(clock));

        send(clock);
        JSONObject stored = standIns.get(0).rules.getJSONObject(0);
        assertEquals("{\"from\":\"22:00\",\"to\":\"06:30\",\"to_next_day\":true}", stored.getJSONObject("period").toString());
        // Reopening lists the same rows; since nothing changed, back closes without sending.
        LightSetClock again = openClock("Porch light");
        assertEquals(rows(clock), rows(again));
        again.onBackPressed(); // unchanged: closes
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRuleFromSunsetPlusHalfToSunriseRoundTripsThroughTheJson() throws Exception {
        main = launchWithLights(PORCH);
        LightSetClock clock = openClock("Porch light");
        LightSetClockRule rule = editor(clock, -1).get();
        // Sunset at 5 with divider 0.5 lists as "Sunset + 0.5", and choosing Sunrise at 3 for the
        // end also turns on the next-day switch.
        rule.fromSolarRadio.performClick();
        choose(rule.fromSolarText, 5);
        rule.fromDividerText.setText("0.5");
        rule.toSolarRadio.performClick();
        choose(rule.toSolarText, 3);
        assertTrue(rule.nextDaySwitch.isChecked());
        rule.onBackPressed();
        send(clock);

        JSONObject stored = standIns.get(0).rules.getJSONObject(0);
        // The light stores solar times as lowercase names and the divider as a number.
        assertEquals("sunset", stored.getJSONObject("period").getString("from"));
        assertEquals(0.5, stored.getJSONObject("divider").getDouble("from"), 0);
        assertEquals("sunrise", stored.getJSONObject("period").getString("to"));

        clock = openClock("Porch light");
        assertEquals(" | Sunset + 0.5 | Sunrise (next day) | Mon, tue, wed, thu, fri, sat, sun\n", rows(clock));
        // Tapping the stored rule brings back its solar choices and divider, with the solar layout
        // of the end time shown.
        rule = editor(clock, 0).get();
        assertEquals("Sunset", rule.fromSolarText.getText().toString());
        assertEquals("0.5", rule.fromDividerText.getText().toString());
        assertEquals("Sunrise", rule.toSolarText.getText().toString());
        assertEquals(View.VISIBLE, rule.toSolarLayout.getVisibility());
    }

    @Test
    public void aDeletedRuleIsGoneAtTheLight() throws Exception {
        main = launchWithLights(PORCH + RULES);
        LightSetClock clock = openClock("Porch light");
        clock.clockListView.getChildAt(0).findViewById(R.id.set_clock_delete).performClick();
        // Once the first row is deleted, Night is the first and only line.
        assertTrue(rows(clock).startsWith("Night"));
        send(clock);
        assertEquals(1, standIns.get(0).rules.length());
        assertEquals("Night", standIns.get(0).rules.getJSONObject(0).getString("name"));
    }

    @Test
    public void anUnsetToTimeRefusesToSaveAndATapShowsTheError() throws Exception {
        main = launchWithLights(PORCH);
        LightSetClock clock = openClock("Porch light");
        LightSetClockRule rule = editor(clock, -1).get();
        pickTime(rule.fromTimeText, 7, 0);
        // With only the start time set, back refuses, and the error carries the section "To | "
        // before its message.
        rule.onBackPressed();
        assertFalse(rule.isFinishing());
        assertEquals("To | Time cannot be empty", rule.toTimeText.getError().toString());

        // Tapping the field in error shows that same text in a snackbar, and the clock list stays
        // empty.
        rule.toTimeText.performClick();
        waitFor("the error snackbar", () -> rule.snackbar.isShown());
        assertEquals("To | Time cannot be empty", text(rule.snackbar.getView(), R.id.snackbar_text));
        assertEquals("", rows(clock));
    }

    @Test
    public void theEditorKeepsItsEditsWhenItIsRecreated() throws Exception {
        main = launchWithLights(PORCH);
        LightSetClock clock = openClock("Porch light");
        ActivityController<LightSetClockRule> controller = editor(clock, -1);
        LightSetClockRule rule = controller.get();
        pickTime(rule.fromTimeText, 21, 15);
        ((View) rule.findViewById(R.id.rule_days_7).getParent()).performClick(); // Sunday off
        rule.toSolarRadio.performClick();
        choose(rule.toSolarText, 8);

        Bundle saved = new Bundle(); // kept by the system as a parcel while the app's process is gone
        // Runs the editor through pause and stop, saves its state and destroys it, as the system
        // does when it kills the process.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // Writing the bundle to a Parcel and reading it back keeps only what survives parceling,
        // as a system restore would.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The editor is rebuilt with its old intent and the restored bundle, and must show the
        // start time, the solar end time and Sunday turned off again.
        rule = Robolectric.buildActivity(LightSetClockRule.class, controller.getIntent()).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        assertEquals("21:15", rule.fromTimeText.getText().toString());
        assertEquals("Astronomical dusk", rule.toSolarText.getText().toString());
        assertFalse(rule.findViewById(R.id.rule_days_7).isEnabled());
        // Back saves the restored edits to the clock: Sunday is gone from the days.
        rule.onBackPressed();
        assertEquals(" | 21:15 | Astronomical dusk | Mon, tue, wed, thu, fri, sat\n", rows(clock));
    }

    @Test
    public void aPatternIsSetWithItsPickersAndSentWithTheRule() throws Exception {
        main = launchWithLights(PORCH);
        LightSetClock clock = openClock("Porch light");
        LightSetClockRule rule = editor(clock, -1).get();
        pickTime(rule.fromTimeText, 18, 0);
        pickTime(rule.toTimeText, 23, 0);
        // Tapping the pattern row turns the pattern on and shows its fields.
        rule.patternActiveLayout.performClick();
        assertEquals(View.VISIBLE, rule.patternLayout.getVisibility());
        pickTime(rule.patternOnText, 0, 20);
        pickTime(rule.patternOffText, 0, 0);
        rule.randomizeLayout.performClick();
        assertTrue(rule.randomizeSwitch.isChecked());

        rule.onBackPressed();
        // Zero minutes off is refused with the section "Pattern | " before the message, and the
        // editor stays open.
        assertEquals("Pattern | Minutes off must be at least 1", rule.patternOffText.getError().toString());
        rule.patternOffText.performClick(); // a field in error shows its error
        LightSetClockRule editor = rule;
        waitFor("the error snackbar", () -> editor.snackbar.isShown());
        long now = android.os.SystemClock.uptimeMillis();
        // A touch at (1, 1) goes to the editor before the next pick, as a user's tap elsewhere
        // would.
        rule.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        pickTime(rule.patternOffText, 0, 10);
        rule.onBackPressed();
        // With 10 minutes off the rule saves, and its row shows the pattern as 20 on, 10 off,
        // randomized.
        assertTrue(rule.isFinishing());
        assertEquals(" | 18:00 | 23:00 | Mon, tue, wed, thu, fri, sat, sun | 20 minutes on, 10 minutes off, randomized\n", rows(clock));

        send(clock);
        // The pattern reaches the light as minute counts and a randomize flag.
        assertEquals("{\"on\":20,\"off\":10,\"randomize\":true}", standIns.get(0).rules.getJSONObject(0).getJSONObject("pattern").toString());
    }
}
