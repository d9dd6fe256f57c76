/*
 * Android screen that edits one clock rule for a light: a from and a to moment, each either a
 * clock time or a solar event with a threshold, plus weekdays, an enabled switch, a next-day flag
 * and an on/off pattern. onCreate loads the rule from LightSetClock's static fields or from the
 * saved bundle, parses from/to into the SettingsParcel fields fromTime and toTime, and wires the
 * views to listener objects that receive this activity. Edits live in fromTime, toTime, days and
 * clockItem until validateAndSave writes them into clockItem and LightSetClock.clockList, on back
 * or home. Field errors are marked with setError and a true tag, shown by showErrorSnackbar and
 * dismissed by dispatchTouchEvent.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;

public class LightSetClockRule extends AppCompatActivity {

    /**
     * Working state of the from side: enabled selects solar mode, solarEvent is an index into
     * AppState.solarEvents or -1, and hour and minute are -1 while no time is set.
     */
    SettingsParcel fromTime;
    SettingsParcel toTime;
    /**
     * Index d stands for rule id d + 1 in clockItem.ids, so days[0] is id 1 and days[6] is id 7.
     */
    boolean[] days;
    String lightName;
    String groupName;
    String mqttGroupTopic; // mqtt topic if light from group, else empty string
    /**
     * The rule being edited: a clone of the list entry when editing, or a fresh rule when adding.
     */
    ConfigState clockItem;
    /**
     * Position of the rule in LightSetClock.clockList, or negative for a new rule that is appended
     * on save.
     */
    int clockItemIndex;
    /**
     * Read only on a first create; after that the index comes from the saved bundle.
     */
    static int pendingClockIndex;
    EditText nameText;
    Switch activeSwitch;
    Switch nextDaySwitch;
    CoordinatorLayout rootLayout;
    LinearLayout fromTimeLayout;
    LinearLayout fromSolarLayout;
    LinearLayout fromTimeTextLayout;
    EditText fromTimeText;
    EditText fromSolarText;
    EditText fromDividerText;
    RadioButton fromTimeRadio;
    RadioButton fromSolarRadio;
    LinearLayout toTimeLayout;
    LinearLayout toSolarLayout;
    LinearLayout patternLayout;
    LinearLayout patternActiveLayout;
    LinearLayout randomizeLayout;
    ScrollView scrollView;
    Switch patternActiveSwitch;
    Switch randomizeSwitch;
    EditText patternOnText;
    EditText patternOffText;
    EditText toTimeText;
    EditText toSolarText;
    EditText toDividerText;
    RadioButton toTimeRadio;
    RadioButton toSolarRadio;
    Context context;

    /**
     * Returns true when there is an error, so callers close the screen only on false. The
     * from/to fields of clockItem may already be written when an error is found. When editing,
     * clockItem is a copy, and only a rule with no errors is stored in LightSetClock.clockList.
     */
    private boolean validateAndSave() {

        // err collects every failed check instead of returning early, so each faulty field gets
        // its error mark in one pass.
        boolean err = false;
        boolean changed = false;

        if(fromTime.enabled) {
            // enabled means solar mode. The from field holds either the solar event
            // name plus its threshold in lowLimit, or "HH:MM" with lowLimit 0.0.
            if(fromTime.solarEvent >= 0) {
                clockItem.from = AppState.solarEvents[fromTime.solarEvent];
                clockItem.lowLimit = fromTime.threshold;
            } else {
                fromSolarText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.from_header) + " | " + fromSolarText.getHint()));
                // A true tag marks a pending error on the field; showErrorSnackbar sets it back to
                // false.
                fromSolarText.setTag(true);
                err = true;
            }
        } else {
            if(fromTime.hour >= 0) {
                // Hours and minutes are zero-padded, e.g. hour 7 and minute 5 give
                // "07:05", which parseTimeSpec splits back on ':'.
                clockItem.from = String.format("%02d", fromTime.hour) +":"+String.format("%02d", fromTime.minute);
                clockItem.lowLimit = 0.0;
            } else {
                fromTimeText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.from_header) + " | " + fromTimeText.getHint()));
                fromTimeText.setTag(true);
                err = true;
            }
        }

        // The to side mirrors the from side, using the to field and highLimit.
        if(toTime.enabled) {
            if(toTime.solarEvent >= 0) {
                clockItem.to = AppState.solarEvents[toTime.solarEvent];
                clockItem.highLimit = toTime.threshold;
            } else {
                toSolarText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.to_header) + " | " + toSolarText.getHint()));
                toSolarText.setTag(true);
                err = true;
            }
        } else {
            if(toTime.hour >= 0) {
                clockItem.to = String.format("%02d", toTime.hour) +":"+String.format("%02d", toTime.minute);
                clockItem.highLimit = 0.0;
            } else {
                toTimeText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.to_header) + " | " + toTimeText.getHint()));
                toTimeText.setTag(true);
                err = true;
            }
        }

        // Pattern values are checked only when the pattern is active; negative means unset (shown
        // as an empty field) and zero gets its own message.
        if(clockItem.active) {
            if (clockItem.patternOn < 0) {
                patternOnText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.pattern_header) + " | " + patternOnText.getHint()));
                patternOnText.setTag(true);
                err = true;
            } else if(clockItem.patternOn == 0) {
                patternOnText.setError(getResources().getString(R.string.pattern_error_smaller_one, getString(R.string.pattern_header) + " | " + patternOnText.getHint()));
                patternOnText.setTag(true);
                err = true;
            }
            if (clockItem.patternOff < 0) {
                patternOffText.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty, getString(R.string.pattern_header) + " | " + patternOffText.getHint()));
                patternOffText.setTag(true);
                err = true;
            } else if(clockItem.patternOff == 0) {
                patternOffText.setError(getResources().getString(R.string.pattern_error_smaller_one, getString(R.string.pattern_header) + " | " + patternOffText.getHint()));
                patternOffText.setTag(true);
                err = true;
            }
        }

        if(!err) {

            // These fields are copied only when no error was found, so a failed save leaves them
            // as they were.
            clockItem.enabled = activeSwitch.isChecked();
            // Trims the label and collapses inner whitespace, e.g. "  Porch   light " becomes
            // "Porch light".
            clockItem.label = nameText.getText().toString().trim().replaceAll("\\s+", " ");

            // Rebuilds ids from days, e.g. days[0] and days[6] set give ids [1, 7]; with no day
            // set the list stays empty.
            clockItem.ids.clear();
            for (int d = 0; d < days.length; ++d) {
                if(days[d])
                    clockItem.ids.add(d + 1);
            }

            clockItem.toNextDay = nextDaySwitch.isChecked();

            // An existing entry is replaced only when ConfigState.equals reports a difference, so
            // saving an unchanged rule does not notify the adapter.
            if (clockItemIndex >= 0) {
                ConfigState checkClockItem = LightSetClock.clockList.get(clockItemIndex);
                if (!checkClockItem.equals(clockItem)) {
                    changed = true;
                    LightSetClock.clockList.set(clockItemIndex, clockItem);
                }
            } else {
                changed = true;
                LightSetClock.clockList.add(clockItem);
            }

            if (changed) {
                // The adapter may be null, and is then skipped; the list still holds the saved
                // rule.
                if (LightSetClock.clockAdapter != null)
                    LightSetClock.clockAdapter.notifyDataSetChanged();
            }
        }
        return(err);
    }

    /**
     * Decides whether the rule must run into the next day; with resetSwitch false the current
     * checked state is kept and only clickability is updated.
     */
    void updateNextDaySwitch(boolean resetSwitch) {

        // While either side is unset nothing can be compared; the switch is cleared only on
        // request and its clickability is left as it was.
        if((fromTime.enabled && (fromTime.solarEvent < 0)) || (!fromTime.enabled && (fromTime.hour < 0)) ||
                (toTime.enabled && toTime.solarEvent < 0) || (!toTime.enabled && (toTime.hour < 0))) {
            if(resetSwitch) {
                nextDaySwitch.setChecked(false);
            }
            return;
        }

        // Two solar sides are compared by index in AppState.solarEvents and then by threshold,
        // e.g. the same event with to threshold 5.0 and from threshold 5.0 counts as next day.
        if(fromTime.enabled && toTime.enabled) {
            boolean next = false;
            if((toTime.solarEvent < fromTime.solarEvent) || ((toTime.solarEvent == fromTime.solarEvent) && (toTime.threshold <= fromTime.threshold))) // next day!
                next = true;

            if(resetSwitch)
                nextDaySwitch.setChecked(next);

            // When the rule must cross midnight the switch is locked so the user cannot turn it
            // off.
            nextDaySwitch.setClickable(!next);
        } else if(fromTime.enabled || toTime.enabled) {
            if(resetSwitch)
                nextDaySwitch.setChecked(false);

            nextDaySwitch.setClickable(true);
        } else {
            boolean next = false;
            // Both clock times are turned into minutes since midnight, e.g. 22:00 gives 1320 and
            // 06:30 gives 390; since 390 <= 1320 the rule crosses midnight, and equal times do
            // too.
            int timeFrom = fromTime.hour * 60 + fromTime.minute;
            int timeTo = toTime.hour * 60 + toTime.minute;

            if(timeTo <= timeFrom) // next day!
                next = true;

            if(resetSwitch)
                nextDaySwitch.setChecked(next);

            nextDaySwitch.setClickable(!next);
        }
    }

    Snackbar snackbar = null;
    EditText errorText;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside a shown snackbar clears the error on its field and dismisses it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
            if(snackbar != null && snackbar.isShown()) {
                Rect outRect = new Rect();
                // The hit rect is in the snackbar's parent coordinates, so the raw screen point is
                // shifted by rootLayout's screen origin, e.g. root at (0, 200) and touch at (50,
                // 900) test (50, 700).
                snackbar.getView().getHitRect(outRect);
                int[] coords = new int[2];
                rootLayout.getLocationOnScreen(coords);
                if(!outRect.contains(((int)ev.getRawX() - coords[0]), ((int)ev.getRawY() - coords[1]))) {
                    errorText.setError(null);
                    snackbar.dismiss();
                    snackbar = null;
                }
            }
        }
        // The event is always passed on, so the touch that dismisses the snackbar still reaches
        // the view under it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the mode flag changes; hour, minute and solarEvent are kept, so switching back restores
     * the previous choice.
     */
    void setFromSolarMode() {
        fromTime.enabled = true;
        fromTimeRadio.setChecked(false);
        fromSolarRadio.setChecked(true);
        fromTimeText.setError(null);
        fromSolarText.setError(null);
        fromTimeLayout.setVisibility(View.GONE);
        fromSolarLayout.setVisibility(View.VISIBLE);
    }

    void setFromTimeMode() {
        fromTime.enabled = false;
        fromTimeRadio.setChecked(true);
        fromSolarRadio.setChecked(false);
        fromTimeText.setError(null);
        fromSolarText.setError(null);
        fromTimeLayout.setVisibility(View.VISIBLE);
        fromSolarLayout.setVisibility(View.GONE);
    }

    void setToSolarMode() {
        toTime.enabled = true;
        toTimeRadio.setChecked(false);
        toSolarRadio.setChecked(true);
        toTimeText.setError(null);
        toSolarText.setError(null);
        toTimeLayout.setVisibility(View.GONE);
        toSolarLayout.setVisibility(View.VISIBLE);
    }

    void setToTimeMode() {
        toTime.enabled = false;
        toTimeRadio.setChecked(true);
        toSolarRadio.setChecked(false);
        toTimeText.setError(null);
        toSolarText.setError(null);
        toTimeLayout.setVisibility(View.VISIBLE);
        toSolarLayout.setVisibility(View.GONE);
    }

    /**
     * Shared by both divider fields.
     */
    View.OnFocusChangeListener focusListener = new FloatFormatFocusListener(this);

    @Override
    public void onBackPressed() {
        // The screen stays open when validation reports an error.
        if(!validateAndSave())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ETHAMqttService.log("LightSetClockRule", "onCreate(): savedInstanceState: " + (savedInstanceState == null ? "null" : "true"));

        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_set_clock_rule);

        AppState.initialize(this);

        // A first create reads the light and rule index from LightSetClock's static fields; a
        // recreate takes everything from the bundle.
        if(savedInstanceState == null) { // first time

            lightName = LightSetClock.lightName;
            mqttGroupTopic = LightSetClock.lightGroupTopic;
            groupName = LightSetClock.lightGroupName;
            clockItemIndex = pendingClockIndex;

            if (clockItemIndex >= 0) {
                ConfigState checkClockItem = LightSetClock.clockList.get(clockItemIndex);
                try {
                    // Working on a clone keeps the list entry untouched until validateAndSave
                    // stores the edited copy.
                    clockItem = (ConfigState) checkClockItem.clone();
                } catch (CloneNotSupportedException ignored) {
                }
            } else {
                // The add title is set only for a new rule, which starts with all seven days
                // selected and empty from and to strings.
                setTitle(getResources().getString(R.string.add_clock_rule));
                clockItem = new ConfigState(true, "", new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)), "", "", false, 0.0, 0.0, false, -1, -1, false);
            }

            days = new boolean[7];
            for (int d = 0; d < days.length; ++d) {
                days[d] = clockItem.ids.contains(d + 1);
            }

            // lowLimit and highLimit hold the solar thresholds of the from and to sides.
            fromTime = parseTimeSpec(clockItem.from, clockItem.lowLimit);
            toTime = parseTimeSpec(clockItem.to, clockItem.highLimit);
        } else {
            // The static list can be null when the activity is recreated without it, so it is
            // restored from the bundle.
            if (LightSetClock.clockList == null) {
                LightSetClock.clockList = savedInstanceState.getParcelableArrayList("clockList");
            }
            lightName = savedInstanceState.getString("saveLightName");
            mqttGroupTopic = savedInstanceState.getString("saveLightMqttBrokerGroupTopic");
            groupName = savedInstanceState.getString("saveLightGroupName");

            clockItemIndex = savedInstanceState.getInt("saveClockItemIndex");
            // The restored clockItem carries the unsaved edits made before the activity was
            // recreated.
            clockItem = savedInstanceState.getParcelable("changedClockItem");
            days = savedInstanceState.getBooleanArray("days");
            fromTime = savedInstanceState.getParcelable("fromTime");
            toTime = savedInstanceState.getParcelable("toTime");

            if(LightSetClock.clockList == null) {
                LightSetClock.clockList = savedInstanceState.getParcelableArrayList("clockList");
            }
        }

        context = this;

        TextView lightNameText = findViewById(R.id.set_clock_rule_light_name);
        nameText = findViewById(R.id.clock_rule_name);
        activeSwitch = findViewById(R.id.rule_active);
        fromTimeRadio = findViewById(R.id.radio_from_time);
        fromTimeLayout = findViewById(R.id.clock_from_time_layout);
        fromTimeTextLayout = findViewById(R.id.clock_from_time_text_layout);
        fromTimeText = findViewById(R.id.clock_from_time);
        fromSolarRadio = findViewById(R.id.radio_from_solar);
        fromSolarLayout = findViewById(R.id.clock_from_solar_layout);
        fromSolarText = findViewById(R.id.clock_from_solar);
        fromDividerText = findViewById(R.id.clock_from_divider);
        toTimeRadio = findViewById(R.id.radio_to_time);
        toTimeLayout = findViewById(R.id.clock_to_time_layout);
        toTimeText = findViewById(R.id.clock_to_time);
        toSolarRadio = findViewById(R.id.radio_to_solar);
        toSolarLayout = findViewById(R.id.clock_to_solar_layout);
        toSolarText = findViewById(R.id.clock_to_solar);
        toDividerText = findViewById(R.id.clock_to_divider);
        nextDaySwitch = findViewById(R.id.check_next_day);
        rootLayout = findViewById(R.id.set_clock_rule_layout);
        scrollView = findViewById(R.id.scroll_view_layout);

        patternLayout = findViewById(R.id.pattern_layout);
        patternActiveLayout = findViewById(R.id.pattern_active_layout);
        patternActiveSwitch = findViewById(R.id.pattern_active);
        randomizeLayout = findViewById(R.id.pattern_randomize_layout);
        randomizeSwitch = findViewById(R.id.pattern_randomize);
        patternOnText = findViewById(R.id.pattern_on);
        patternOffText = findViewById(R.id.pattern_off);

        RelativeLayout ruleDays[] = new RelativeLayout[7];
        ruleDays[0] = findViewById(R.id.rule_days_1);
        ruleDays[1] = findViewById(R.id.rule_days_2);
        ruleDays[2] = findViewById(R.id.rule_days_3);
        ruleDays[3] = findViewById(R.id.rule_days_4);
        ruleDays[4] = findViewById(R.id.rule_days_5);
        ruleDays[5] = findViewById(R.id.rule_days_6);
        ruleDays[6] = findViewById(R.id.rule_days_7);

        // The group name is appended only when the light has a group topic, e.g. "Porch (Garden)".
        lightNameText.setText(lightName + (mqttGroupTopic.isEmpty() ? "" : " (" + groupName + ")"));

        activeSwitch.setChecked(clockItem.enabled);
        nextDaySwitch.setChecked(clockItem.toNextDay);

        // Each day row shows its selection through its enabled state; the click listener sits on
        // the parent view, whose tag holds the day index d.
        for (int d = 0; d < ruleDays.length; ++d) {
            ruleDays[d].setEnabled(days[d]);
            View.OnClickListener listener = new DayToggleListener(this);
            View parentListen = (View)ruleDays[d].getParent();
            parentListen.setTag(d);
            parentListen.setOnClickListener(listener);
        }

        // The pattern section is shown only while the pattern is active.
        if(clockItem.active) {
            patternActiveSwitch.setChecked(true);
            patternLayout.setVisibility(View.VISIBLE);
        } else {
            patternActiveSwitch.setChecked(false);
            patternLayout.setVisibility(View.GONE);
        }

        nameText.setText(clockItem.label);
        nameText.setOnFocusChangeListener(new TrimFocusListener(this));

        // configure clock from
        if(fromTime.enabled)
            setFromSolarMode();
        else
            setFromTimeMode();

        // The time text is filled even in solar mode, so it is already there when the user
        // switches back; an unset time shows an empty field.
        if (fromTime.hour >= 0) {
            fromTimeText.setText(String.format("%02d", fromTime.hour) + ":" + String.format("%02d", fromTime.minute));
        } else {
            fromTimeText.setText("");
        }

        fromTimeRadio.setOnClickListener(new FromTimeRadioListener(this));
        fromSolarRadio.setOnClickListener(new FromSolarRadioListener(this));

        // False means no pending error on this field.
        fromTimeText.setTag(false);
        fromTimeText.setOnClickListener(new TimePickClickListener(this));

        // The field shows the display name from solarEventNames at the same index, while the saved
        // rule uses the AppState.solarEvents string.
        if (fromTime.solarEvent >= 0) {
            fromSolarText.setText(AppState.solarEventNames[fromTime.solarEvent]);
        } else {
            fromSolarText.setText("");
        }
        fromSolarText.setOnClickListener(new ClockFieldClickListener(this));

        fromDividerText.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // The divider field shows the threshold, e.g. 0.0 as "0.0".
        fromDividerText.setText(Double.toString(fromTime.threshold));
        fromDividerText.setOnFocusChangeListener(focusListener);
        fromDividerText.addTextChangedListener(new FromDividerWatcher(this));

        // configure clock to

        if(toTime.enabled)
            setToSolarMode();
        else
            setToTimeMode();

        if (toTime.hour >= 0) {
            toTimeText.setText(String.format("%02d", toTime.hour) + ":" + String.format("%02d", toTime.minute));
        } else {
            toTimeText.setText("");
        }

        toTimeRadio.setOnClickListener(new ToTimeRadioListener(this));
        toSolarRadio.setOnClickListener(new ToSolarRadioListener(this));

        toTimeText.setOnClickListener(new ToTimeClickListener(this));

        if (toTime.solarEvent >= 0) {
            toSolarText.setText(AppState.solarEventNames[toTime.solarEvent]);
        } else {
            toSolarText.setText("");
        }
        toSolarText.setOnClickListener(new EditTextClickListener(this));

        toDividerText.setFilters(new InputFilter[]{new DecimalInputFilter()});
        toDividerText.setText(Double.toString(toTime.threshold));
        toDividerText.setOnFocusChangeListener(focusListener);
        toDividerText.addTextChangedListener(new ToDividerWatcher(this));

        randomizeSwitch.setChecked(clockItem.randomize);
        randomizeLayout.setOnClickListener(new RuleCheckListener(this));

        patternActiveLayout.setOnClickListener(new ToggleRowListener(this));

        // A negative pattern value shows as an empty field, matching the unset check in
        // validateAndSave.
        patternOnText.setText(clockItem.patternOn >= 0 ? Integer.toString(clockItem.patternOn) : "");
        patternOnText.setOnClickListener(new StartTimeClickListener(this));

        patternOffText.setText(clockItem.patternOff >= 0 ? Integer.toString(clockItem.patternOff) : "");
        patternOffText.setOnClickListener(new EndTimeClickListener(this));

        // false keeps the restored next-day state and only locks or unlocks the switch.
        updateNextDaySwitch(false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.menu_set_clock, menu);
        // MenuBuilder is a restricted API, hence the SuppressLint; it makes optional menu icons
        // visible.
        if ((menu instanceof MenuBuilder)) {
            MenuBuilder menuBuilder = (MenuBuilder)menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home behaves like back: the screen closes only when the rule was saved without
            // error.
            case android.R.id.home:
                if(!validateAndSave())
                    finish();
                return(true);
            // Cancel closes without validateAndSave, so the copy is dropped and the list stays as
            // it was.
            case R.id.cancel:
                finish();
                return(true);
            case R.id.action_help: {
                // The start point is set before the manual opens; the case then breaks and returns
                // the superclass result.
                ManualActivity.startingPoint = 3;
                startActivity(new Intent(this, ManualActivity.class));
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ETHAMqttService.log("LightSetClockRule", "onResume()");
        // startMqttService is called on every resume.
        ETHAManagerActivity.startMqttService(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        ETHAMqttService.log("LightSetClockRule", "onSaveInstanceState(): started");

        // These keys must match the ones read in onCreate when the activity is recreated.
        bundle.putParcelableArrayList("clockList", LightSetClock.clockList);
        bundle.putString("saveLightName", lightName);
        bundle.putString("saveLightMqttBrokerGroupTopic", mqttGroupTopic);
        bundle.putString("saveLightGroupName", groupName);
        bundle.putInt("saveClockItemIndex", clockItemIndex);
        bundle.putParcelable("changedClockItem", clockItem);
        bundle.putBooleanArray("days", days);
        bundle.putParcelable("fromTime", fromTime);
        bundle.putParcelable("toTime", toTime);

        ETHAMqttService.log("LightSetClockRule", "onSaveInstanceState(): finished");
    }

    void showErrorSnackbar(EditText editText) {

        // The tag is reset to false as the error is shown.
        editText.setTag(false);

        // The field's current error text becomes the message; the snackbar stays up until
        // dispatchTouchEvent dismisses it, and swiping is blocked.
        Snackbar mySnackbar = Snackbar.make(rootLayout, editText.getError(), Snackbar.LENGTH_INDEFINITE);
        mySnackbar.setBehavior(new NoSwipeBehavior());

        snackbar = mySnackbar;

        View snack = mySnackbar.getView();

        TextView tv = snack.findViewById(R.id.snackbar_text);
        snack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        // Up to ten lines keep long error messages from being cut off.
        tv.setMaxLines(10);

        // Kept so dispatchTouchEvent can clear this field's error when the snackbar is dismissed.
        errorText = editText;

        mySnackbar.show();
    }

    /**
     * A source string equal to a solar event name gives solar mode with that event's index and the
     * given threshold. Any other non-empty string is read as "HH:MM", e.g. "07:05" gives hour
     * 7 and minute 5. An empty string leaves both at -1, which marks the side as unset.
     */
    private SettingsParcel parseTimeSpec(String src, double thres) {

        SettingsParcel settings = new SettingsParcel(false, 0, 0, 0, 0.0);

        int s = 0;
        // A linear search; s ends equal to the array length when no solar event matches.
        for (; s < AppState.solarEvents.length; ++s) {
            if(src.equals(AppState.solarEvents[s]))
                break;
        }
        if(s < AppState.solarEvents.length) {
            settings.enabled = true;
            settings.solarEvent = s;
            settings.hour = -1;
            settings.minute = -1;
            settings.threshold = thres;
        } else {
            settings.enabled = false;
            settings.solarEvent = -1;
            // Time mode stores threshold 0.0, matching the 0.0 limit validateAndSave writes for a
            // clock time.
            settings.threshold = 0.0;
            if(!src.isEmpty()) {
                // Expects the "HH:MM" form that validateAndSave writes.
                String[] time = src.split(":");

                settings.hour = Integer.parseInt(time[0]);
                settings.minute = Integer.parseInt(time[1]);
            } else {
                settings.hour = -1;
                settings.minute = -1;
            }
        }
        return(settings);
    }
}
