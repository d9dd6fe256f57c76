/*
 * Binds each light to a list row showing its name, on/off switch, flash state and one clock icon,
 * plus a broker or group header with collective on, off and flash buttons where a new broker or
 * group begins. Per-light state is read from AppState.lights at the row's position. A header
 * appears only where brokerIndex or groupName changes from the previous row, so each run of
 * adjacent equal values gets one header. One listener object per click kind serves every row and
 * finds its light through position tags refreshed on each bind. When ETHAManagerActivity marks an
 * events or solar-times result as pending for the row being bound, getView fills that popup once
 * and clears the flag. Static and private helpers dim the screen behind a popup, force icons on a
 * popup menu and turn decimal coordinates into degrees, minutes and seconds.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter whose getView takes most per-light state from AppState.lights and AppState.brokers
 * at the adapter position, and uses getItem only for the switch's active state and the row name.
 */
class EthaManagerAdapter extends ArrayAdapter<LightEntry> {

    static int clockIndex = -1;

    /**
     * Static, so one popup is shared by every adapter instance; getView replaces it whenever it
     * inflates a new row and dismisses it on every bind.
     */
    static PopupWindow generalPopup;
    static boolean clocksReceived = false;
    static int configurationIndex = -1;
    static boolean configurationReceived = false;

    /**
     * getView never assigns this picker; it only dismisses it, after a null check, when it binds a
     * row whose light is off.
     */
    TimePickerDialog timePicker = null;
    DatePickerDialog datePicker = null;

    /**
     * Replaced each time getView inflates a new row, together with the header and text views found
     * inside that popup's layout.
     */
    PopupWindow mqttErrorPopup;
    TextView mqttErrorHeader;
    TextView mqttErrorText;

    /**
     * Replaced on each row inflation; once events are pending for the bound row, getView writes
     * into the three private text views and swaps the progress bar for the contents.
     */
    PopupWindow eventsPopup;
    TextView eventsHeader;
    private TextView eventsOperationText;
    private TextView eventsTimeText;
    private TextView eventsFootnotesText;
    LinearLayout eventsContents;
    ProgressBar eventsProgressBar;

    /**
     * Built the same way as the events popup; getView fills the date, coordinates and the two time
     * columns when a solar-times result is pending.
     */
    PopupWindow solarTimesPopup;
    TextView solarTimesHeader;
    LinearLayout solarTimesContents;
    ProgressBar solarTimesProgressBar;
    private TextView solarTimesDate;
    private TextView solarTimesLatitude;
    private TextView solarTimesLongitude;
    private TextView solarTimesSolarTimeText;
    private TextView solarTimesTimeText;

    /**
     * Each of these four listeners is created once, with only the adapter, and attached to the
     * matching control of every row, so it has to find the light from the clicked view's tags.
     */
    private View.OnClickListener rowSwitchListener = new RowClickListener(this);
    private View.OnClickListener clockListener = new LightClockClickListener(this);
    private View.OnClickListener flashClockListener = new SatelliteWarningClickListener(this);
    private View.OnClickListener popupButtonListener = new LightControlClickListener(this);

    Context context;

    /**
     * getView below inflates content_etha_manager_row itself, so the layout id passed to super is
     * not what rows are built from.
     */
    EthaManagerAdapter(Context context, ArrayList<LightEntry> lights) {
        super(context, R.layout.content_etha_manager, lights);
        this.context = context;
    }

    /**
     * Binds one row: reuses or inflates the view and its holder, refreshes position tags, shows
     * broker and group headers, sets enabled, clickable and colour state from the light's on,
     * flash, inProgram and ownClock flags, and fills a pending events or solar-times popup for
     * this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final LightEntry light = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Only a fresh inflation creates popups and looks up row views. A recycled row reuses the
        // holder kept in its tag, so all per-light state below is set again on every call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            result = inflater.inflate(R.layout.content_etha_manager_row, parent, false);

            // Initialize the popup windows.
            View popupView;

            // Every inflation builds new popup windows and overwrites the adapter's fields, so
            // those fields refer to the popups made with the most recently inflated row; the final
            // true makes each popup focusable.
            popupView = View.inflate(context, R.layout.etha_manager_general_popup, null);
            generalPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupView = View.inflate(context, R.layout.etha_manager_mqtt_error_popup, null);
            mqttErrorPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mqttErrorHeader = popupView.findViewById(R.id.mqtt_error_popup_header);
            mqttErrorText = popupView.findViewById(R.id.mqtt_error_popup_text);

            popupView = View.inflate(context, R.layout.etha_manager_events_popup, null);
            eventsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            eventsHeader = popupView.findViewById(R.id.events_popup_header);
            eventsOperationText = popupView.findViewById(R.id.events_popup_operation_text);
            eventsTimeText = popupView.findViewById(R.id.events_popup_time_text);
            eventsFootnotesText = popupView.findViewById(R.id.events_popup_footnotes_text);
            eventsContents = popupView.findViewById(R.id.events_popup_contents);
            eventsProgressBar = popupView.findViewById(R.id.events_popup_progress_bar);

            popupView = View.inflate(context, R.layout.etha_manager_solar_times_popup, null);
            solarTimesPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            solarTimesHeader = popupView.findViewById(R.id.solar_times_popup_header);
            solarTimesContents = popupView.findViewById(R.id.solar_times_popup_contents);
            solarTimesProgressBar = popupView.findViewById(R.id.solar_times_popup_progress_bar);
            solarTimesDate = popupView.findViewById(R.id.solar_times_popup_date);
            solarTimesLatitude = popupView.findViewById(R.id.solar_times_popup_latitude);
            solarTimesLongitude = popupView.findViewById(R.id.solar_times_popup_longitude);
            solarTimesSolarTimeText = popupView.findViewById(R.id.solar_times_popup_solar_time_text);
            solarTimesTimeText = popupView.findViewById(R.id.solar_times_popup_time_text);

            viewHolder.lightsBrokerFlash = result.findViewById(R.id.lights_broker_flash);
            viewHolder.lightsBrokerOn = result.findViewById(R.id.lights_broker_on);
            viewHolder.lightsBrokerOff = result.findViewById(R.id.lights_broker_off);

            viewHolder.groupFlash = result.findViewById(R.id.group_flash);
            viewHolder.groupOn = result.findViewById(R.id.group_on);
            viewHolder.groupOff = result.findViewById(R.id.group_off);

            viewHolder.rowLayout = result.findViewById(R.id.lights_row);
            viewHolder.rowSwitchLayout = result.findViewById(R.id.lights_row_switch_and_name_layout);
            viewHolder.brokerNameLayout = result.findViewById(R.id.broker_name_layout);
            viewHolder.brokerName = result.findViewById(R.id.broker_name);
            viewHolder.rowName = result.findViewById(R.id.lights_row_name);
            viewHolder.rowSwitch = result.findViewById(R.id.lights_row_switch);
            // The switch's own background is saved so that rows whose light is on can restore it
            // after an off row has set it to null.
            viewHolder.switchBackground = viewHolder.rowSwitch.getBackground();
            viewHolder.moreEnabled = result.findViewById(R.id.lights_row_more_enabled);
            viewHolder.moreDisabled = result.findViewById(R.id.lights_row_more_disabled);
            viewHolder.setClockNotInProgram = result.findViewById(R.id.lights_row_set_clock_not_in_program);
            viewHolder.setClockInProgram = result.findViewById(R.id.lights_row_set_clock_in_program);
            viewHolder.setClockNotInProgramSatellite = result.findViewById(R.id.lights_row_set_clock_not_in_program_satellite);
            viewHolder.setClockInProgramSatellite = result.findViewById(R.id.lights_row_set_clock_in_program_satellite);

            viewHolder.rowFlash = result.findViewById(R.id.lights_row_flash);
            viewHolder.groupNameLayout = result.findViewById(R.id.group_name_layout);
            viewHolder.groupName = result.findViewById(R.id.group_name);

            // The shared listeners read the row controls' position tag, set on every bind below,
            // to find the light, so one listener instance serves every row.
            viewHolder.rowSwitchLayout.setOnClickListener(rowSwitchListener);
            // The menu, flash and row-layout listeners are created for each inflated row instead
            // of being shared like the four above.
            viewHolder.moreEnabled.setOnClickListener(new LightMenuClickListener(this));
            viewHolder.setClockInProgram.setOnClickListener(clockListener);
            viewHolder.setClockNotInProgram.setOnClickListener(clockListener);
            viewHolder.setClockInProgramSatellite.setOnClickListener(flashClockListener);
            viewHolder.setClockNotInProgramSatellite.setOnClickListener(flashClockListener);
            viewHolder.rowFlash.setOnClickListener(new FlashClickListener(this));
            viewHolder.rowLayout.setOnClickListener(new RowLayoutClickListener(this));

            // Keeping the holder in the tag is what lets the else branch skip all findViewById
            // calls for a recycled view.
            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // A recycled view still carries the tags of the row it showed before, so every clickable
        // control gets the current position on each bind.
        viewHolder.rowSwitchLayout.setTag(position);
        viewHolder.moreEnabled.setTag(position);
        viewHolder.setClockInProgram.setTag(position);
        viewHolder.setClockNotInProgram.setTag(position);
        viewHolder.setClockInProgramSatellite.setTag(position);
        viewHolder.setClockNotInProgramSatellite.setTag(position);
        viewHolder.rowFlash.setTag(position);
        viewHolder.rowLayout.setTag(position);

        // Any open general popup is closed whenever a row is bound.
        generalPopup.dismiss();

        // Populate the broker data into the template view using the data object
        if (position == 0 || (AppState.lights.get(position).brokerIndex != AppState.lights.get(position - 1).brokerIndex)) {
            viewHolder.brokerName.setText(AppState.brokers.get(AppState.lights.get(position).brokerIndex).name);
            viewHolder.brokerNameLayout.setVisibility(View.VISIBLE);

            // True when at least one light with this brokerIndex is on; the whole list is scanned,
            // not only the adjacent rows.
            Boolean anyBrokerOn = false;
            for (int i = 0; i < AppState.lights.size(); i++) {
                if (AppState.lights.get(position).brokerIndex == AppState.lights.get(i).brokerIndex) {
                    anyBrokerOn = anyBrokerOn || AppState.lights.get(i).on;
                }
            }
            if (anyBrokerOn) {
                viewHolder.lightsBrokerOn.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                // The shared control listener tells buttons apart by these tags: itemPosition is
                // the header row, switchOn the requested state, flash marks the flash button and
                // group false selects broker scope. The flash button gets no switchOn tag.
                viewHolder.lightsBrokerOn.setTag(R.id.itemPosition, position);
                viewHolder.lightsBrokerOn.setTag(R.id.switchOn, true);
                viewHolder.lightsBrokerOn.setTag(R.id.flash, false);
                viewHolder.lightsBrokerOn.setTag(R.id.group, false);
                viewHolder.lightsBrokerOn.setOnClickListener(popupButtonListener);

                viewHolder.lightsBrokerOff.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                viewHolder.lightsBrokerOff.setTag(R.id.itemPosition, position);
                viewHolder.lightsBrokerOff.setTag(R.id.switchOn, false);
                viewHolder.lightsBrokerOff.setTag(R.id.flash, false);
                viewHolder.lightsBrokerOff.setTag(R.id.group, false);
                viewHolder.lightsBrokerOff.setOnClickListener(popupButtonListener);

                viewHolder.lightsBrokerFlash.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                viewHolder.lightsBrokerFlash.setTag(R.id.itemPosition, position);
                viewHolder.lightsBrokerFlash.setTag(R.id.flash, true);
                viewHolder.lightsBrokerFlash.setTag(R.id.group, false);
                viewHolder.lightsBrokerFlash.setOnClickListener(popupButtonListener);
            } else {
                // With no light on, the buttons are only dimmed; tags and listener from an earlier
                // bind stay, and the setEnabled(false) calls below disable them.
                viewHolder.lightsBrokerFlash.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.lightsBrokerOn.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.lightsBrokerOff.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
            }

            viewHolder.lightsBrokerFlash.setEnabled(anyBrokerOn);
            viewHolder.lightsBrokerOn.setEnabled(anyBrokerOn);
            viewHolder.lightsBrokerOff.setEnabled(anyBrokerOn);
        } else {
            viewHolder.brokerNameLayout.setVisibility(View.GONE);
        }

        // A light with an empty groupName never shows a group header. Otherwise a header starts at
        // the first row, at a broker change or where the group name differs from the previous row.
        if (!AppState.lights.get(position).groupName.isEmpty() && (position == 0 || (AppState.lights.get(position).brokerIndex != AppState.lights.get(position-1).brokerIndex) || !AppState.lights.get(position).groupName.equals(AppState.lights.get(position-1).groupName))) {
            viewHolder.groupNameLayout.setVisibility(View.VISIBLE);
            viewHolder.groupName.setText(AppState.lights.get(position).groupName);

            // A light counts as a member only with the same brokerIndex and an equal groupName, so
            // equal names under two brokers are separate groups.
            Boolean anyGroupOn = false;
            for (int i = 0; i < AppState.lights.size(); i++) {
                if (AppState.lights.get(position).brokerIndex == AppState.lights.get(i).brokerIndex && AppState.lights.get(position).groupName.equals(AppState.lights.get(i).groupName)) {
                    anyGroupOn = anyGroupOn || AppState.lights.get(i).on;
                }
            }
            if (anyGroupOn) {
                viewHolder.groupOn.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                // Same tag scheme as the broker buttons, with group set true so the listener acts
                // on this group instead of the whole broker.
                viewHolder.groupOn.setTag(R.id.itemPosition, position);
                viewHolder.groupOn.setTag(R.id.switchOn, true);
                viewHolder.groupOn.setTag(R.id.flash, false);
                viewHolder.groupOn.setTag(R.id.group, true);
                viewHolder.groupOn.setOnClickListener(popupButtonListener);

                viewHolder.groupOff.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                viewHolder.groupOff.setTag(R.id.itemPosition, position);
                viewHolder.groupOff.setTag(R.id.switchOn, false);
                viewHolder.groupOff.setTag(R.id.flash, false);
                viewHolder.groupOff.setTag(R.id.group, true);
                viewHolder.groupOff.setOnClickListener(popupButtonListener);

                viewHolder.groupFlash.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
                viewHolder.groupFlash.setTag(R.id.itemPosition, position);
                viewHolder.groupFlash.setTag(R.id.flash, true);
                viewHolder.groupFlash.setTag(R.id.group, true);
                viewHolder.groupFlash.setOnClickListener(popupButtonListener);
            } else {
                viewHolder.groupFlash.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.groupOn.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.groupOff.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
            }

            viewHolder.groupFlash.setEnabled(anyGroupOn);
            viewHolder.groupOn.setEnabled(anyGroupOn);
            viewHolder.groupOff.setEnabled(anyGroupOn);

        } else {
            viewHolder.groupNameLayout.setVisibility(View.GONE);
        }

        // All four clock icons are hidden and disabled first, because a recycled row may still
        // show the icon chosen for an earlier light.
        viewHolder.setClockNotInProgram.setEnabled(false);
        viewHolder.setClockNotInProgram.setVisibility(View.GONE);
        viewHolder.setClockInProgram.setEnabled(false);
        viewHolder.setClockInProgram.setVisibility(View.GONE);
        viewHolder.setClockNotInProgramSatellite.setEnabled(false);
        viewHolder.setClockNotInProgramSatellite.setVisibility(View.GONE);
        viewHolder.setClockInProgramSatellite.setEnabled(false);
        viewHolder.setClockInProgramSatellite.setVisibility(View.GONE);

        // Only an on light shows the entry's active state; an off light's switch is always
        // unchecked and has no background.
        if (AppState.lights.get(position).on) {
            viewHolder.rowSwitch.setChecked(light.active);
            viewHolder.rowSwitch.setBackground(viewHolder.switchBackground);

            viewHolder.setClockNotInProgram.setColorFilter(ContextCompat.getColor(context, R.color.primary_text), PorterDuff.Mode.SRC_IN);
            viewHolder.setClockNotInProgramSatellite.setColorFilter(ContextCompat.getColor(context, R.color.primary_text), PorterDuff.Mode.SRC_IN);

            // The accent tint marks a light that is flashing; any other on light gets the primary
            // text colour.
            if (AppState.lights.get(position).flash) {
                viewHolder.rowFlash.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN);
            } else {
                viewHolder.rowFlash.setColorFilter(ContextCompat.getColor(context, R.color.primary_text),
                        PorterDuff.Mode.SRC_IN);
            }

            // On rows show exactly one clock icon, chosen by inProgram and ownClock.
            if (AppState.lights.get(position).inProgram) {
                if (AppState.lights.get(position).ownClock) {
                    viewHolder.setClockInProgram.setEnabled(true);
                    viewHolder.setClockInProgram.setVisibility(View.VISIBLE);
                }
                else {
                    // For example, inProgram true with ownClock false shows only the in-program
                    // satellite icon.
                    viewHolder.setClockInProgramSatellite.setEnabled(true);
                    viewHolder.setClockInProgramSatellite.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (AppState.lights.get(position).ownClock) {
                    viewHolder.setClockNotInProgram.setEnabled(true);
                    viewHolder.setClockNotInProgram.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.setClockNotInProgramSatellite.setEnabled(true);
                    viewHolder.setClockNotInProgramSatellite.setVisibility(View.VISIBLE);
                }
            }
            // These lines recompute enabled for the two own-clock icons from inProgram alone. For
            // a satellite light the affected icon stays hidden, so only its enabled flag changes.
            // With inProgram false and ownClock true, setClockNotInProgram stays visible and
            // enabled.
            viewHolder.setClockNotInProgram.setEnabled(!AppState.lights.get(position).inProgram);
            viewHolder.setClockInProgram.setEnabled(AppState.lights.get(position).inProgram);

            viewHolder.moreEnabled.setVisibility(View.VISIBLE);
            viewHolder.moreDisabled.setVisibility(View.GONE);
        } else {
            viewHolder.rowSwitch.setChecked(false);
            viewHolder.rowSwitch.setBackground(null);
            // Off rows show only the not-in-program icon, own or satellite, dimmed and left
            // disabled by the reset above.
            if (AppState.lights.get(position).ownClock) {
                viewHolder.setClockNotInProgram.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.setClockNotInProgram.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.setClockNotInProgramSatellite.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light), PorterDuff.Mode.SRC_IN);
                viewHolder.setClockNotInProgramSatellite.setVisibility(View.VISIBLE);
            }
            viewHolder.rowFlash.setColorFilter(ContextCompat.getColor(context, R.color.dim_foreground_disabled_material_light),
                    PorterDuff.Mode.SRC_IN);
            viewHolder.moreEnabled.setVisibility(View.GONE);
            viewHolder.moreDisabled.setVisibility(View.VISIBLE);
            // An open time picker is closed once any row whose light is off is bound.
            if (timePicker != null) {
                timePicker.dismiss();
            }
        }

        // The row layout is enabled and clickable only while the light is off; the name, flash,
        // menu, broker name and switch area respond only while it is on. The satellite clock icons
        // get no clickable setting here and rely on their enabled state.
        viewHolder.rowLayout.setEnabled(!AppState.lights.get(position).on);
        viewHolder.rowName.setEnabled(AppState.lights.get(position).on);
        viewHolder.rowFlash.setEnabled(AppState.lights.get(position).on);
        viewHolder.moreEnabled.setEnabled(AppState.lights.get(position).on);
        viewHolder.brokerName.setEnabled(AppState.lights.get(position).on);
        viewHolder.rowSwitchLayout.setEnabled(AppState.lights.get(position).on);

        viewHolder.rowLayout.setClickable(!AppState.lights.get(position).on);
        viewHolder.rowFlash.setClickable(AppState.lights.get(position).on);
        viewHolder.moreEnabled.setClickable(AppState.lights.get(position).on);
        viewHolder.setClockNotInProgram.setClickable(AppState.lights.get(position).on);
        viewHolder.setClockInProgram.setClickable(AppState.lights.get(position).on);
        viewHolder.rowSwitchLayout.setClickable(AppState.lights.get(position).on);

        // Runs only when the activity has flagged an events result for exactly this position.
        // Resetting eventsIndex and eventsPending afterwards means later binds of the same row
        // leave the popup text unchanged.
        if (ETHAManagerActivity.eventsPending && position == ETHAManagerActivity.eventsIndex) {
            String[] switchOperations = context.getResources().getStringArray(R.array.switch_operations);
            String[] footnoteIndications = context.getResources().getStringArray(R.array.footnote_indications);

            String eventOpText = "", eventTimeText = "", eventFootnotesText = "";
            String footnoteIrrelevant = "", footnoteIrrelevantFlash = "", footnoteFlashEnd = "", footnoteSchedule = "";
            JSONObject eventJSON;
            int footnote = 0;
            try {
                // eventsJson is an array of objects with an int switch that indexes
                // switch_operations, a time string and four boolean flags. Operation and time
                // texts grow one line per event in parallel, so their columns line up.
                JSONArray eventsJSON = new JSONArray(AppState.lights.get(position).eventsJson);
                for (int k = 0; k < eventsJSON.length(); k++) {
                    eventJSON = eventsJSON.getJSONObject(k);
                    // Whether this event's time already carries a footnote mark
                    boolean footnoteMarked = false;

                    eventOpText = eventOpText + (k > 0 ? System.getProperty("line.separator") : "") + switchOperations[eventJSON.getInt("switch")];
                    eventTimeText = eventTimeText + (k > 0 ? System.getProperty("line.separator") : "") + eventJSON.getString("time");

                    // Each flag kind takes the next footnote indication the first time any event
                    // has it, and adds one explanation line; later events with that kind reuse the
                    // same mark. Marks on one time are joined by a dot operator.
                    if (eventJSON.getBoolean("irrelevant")) {
                        if (footnoteIrrelevant.isEmpty()) {
                            footnoteIrrelevant = footnoteIndications[footnote];
                            eventFootnotesText = eventFootnotesText + (eventFootnotesText.isEmpty() ? "" : System.getProperty("line.separator")) + footnoteIrrelevant + context.getResources().getString(R.string.events_popup_irrelevant_message);
                            footnote++;
                        }
                        eventTimeText = eventTimeText + footnoteIrrelevant;
                        footnoteMarked = true;
                    }

                    if (eventJSON.getBoolean("irrelevant_flash")) {
                        if (footnoteIrrelevantFlash.isEmpty()) {
                            footnoteIrrelevantFlash = footnoteIndications[footnote];
                            eventFootnotesText = eventFootnotesText + (eventFootnotesText.isEmpty() ? "" : System.getProperty("line.separator")) + footnoteIrrelevantFlash + context.getResources().getString(R.string.events_popup_irrelevant_flash_message);
                            footnote++;
                        }
                        eventTimeText = eventTimeText + (footnoteMarked ? "\u22c5" : "") + footnoteIrrelevantFlash;
                        footnoteMarked = true;
                    }

                    // For a first event with irrelevant and a second with flash_end and schedule,
                    // the first time gets mark 0 and the second gets mark 1, a dot, then mark 2,
                    // with three footnote lines. footnote_indications needs one entry per distinct
                    // kind present, at most four.
                    if (eventJSON.getBoolean("flash_end")) {
                        if (footnoteFlashEnd.isEmpty()) {
                            footnoteFlashEnd = footnoteIndications[footnote];
                            eventFootnotesText = eventFootnotesText + (eventFootnotesText.isEmpty() ? "" : System.getProperty("line.separator")) + footnoteFlashEnd + context.getResources().getString(R.string.events_popup_flash_end_message);
                            footnote++;
                        }
                        eventTimeText = eventTimeText + (footnoteMarked ? "\u22c5" : "") + footnoteFlashEnd;
                        footnoteMarked = true;
                    }

                    if (eventJSON.getBoolean("schedule")) {
                        if (footnoteSchedule.isEmpty()) {
                            footnoteSchedule = footnoteIndications[footnote];
                            eventFootnotesText = eventFootnotesText + (eventFootnotesText.isEmpty() ? "" : System.getProperty("line.separator")) + footnoteSchedule + context.getResources().getString(R.string.events_popup_schedule_message);
                            footnote++;
                        }
                        // footnoteMarked is not set here because schedule is the last kind checked
                        // for this event.
                        eventTimeText = eventTimeText + (footnoteMarked ? "\u22c5" : "") + footnoteSchedule;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            eventsOperationText.setText(eventOpText);
            eventsTimeText.setText(eventTimeText);
            eventsFootnotesText.setText(eventFootnotesText);

            eventsContents.setVisibility(View.VISIBLE);
            eventsProgressBar.setVisibility(View.GONE);

            ETHAManagerActivity.eventsIndex = -1;
            ETHAManagerActivity.eventsPending = false;
        }

        // Same one-shot scheme as the events popup, driven by solarTimesPending and
        // solarTimesIndex.
        if (ETHAManagerActivity.solarTimesPending && position == ETHAManagerActivity.solarTimesIndex) {
            JSONObject solarJSON;
            try {
                // solarJson must hold date, latitude, longitude and a string for every entry of
                // AppState.solarKeys; solarGroups and solarLabels are indexed in step with
                // solarKeys.
                solarJSON = new JSONObject(AppState.lights.get(position).solarJson);
                solarTimesDate.setText(solarJSON.getString("date"));
                solarTimesLatitude.setText(formatCoordinate(solarJSON.getString("latitude"), new String[]{"N", "S"}));
                solarTimesLongitude.setText(formatCoordinate(solarJSON.getString("longitude"), new String[]{"E", "W"}));
                String solarTimes = "";
                String solarTimeValues = "";
                String previousSolarGroup = "";
                for (int k = 0; k < AppState.solarKeys.length; k++) {
                    solarTimes = solarTimes + (k > 0 ? System.getProperty("line.separator") : "");
                    solarTimeValues = solarTimeValues + (k > 0 ? System.getProperty("line.separator") : "");
                    // A heading with its first letter upper-cased is inserted when the group is
                    // non-empty and differs, ignoring case, from the previous key's group. The
                    // values column gets an empty line at the same point to stay aligned, and
                    // labels inside a group are indented by five spaces.
                    if (!(AppState.solarGroups[k].isEmpty()) && ! (AppState.solarGroups[k].equalsIgnoreCase(previousSolarGroup))) {
                        solarTimes = solarTimes + AppState.solarGroups[k].substring(0,1).toUpperCase() + AppState.solarGroups[k].substring(1) + System.getProperty("line.separator");
                        solarTimeValues = solarTimeValues + System.getProperty("line.separator");
                    }
                    previousSolarGroup = AppState.solarGroups[k];
                    solarTimes = solarTimes + (previousSolarGroup.isEmpty() ? "" : "     ") + AppState.solarLabels[k];
                    solarTimeValues = solarTimeValues + solarJSON.getString(AppState.solarKeys[k]);
                }
                solarTimesSolarTimeText.setText(solarTimes);
                solarTimesTimeText.setText(solarTimeValues);
            } catch (JSONException ignored) {
            }
            solarTimesContents.setVisibility(View.VISIBLE);
            solarTimesProgressBar.setVisibility(View.GONE);
            ETHAManagerActivity.solarTimesIndex = -1;
            ETHAManagerActivity.solarTimesPending = false;
        }

        // The row name comes from getItem, not from AppState.lights.
        viewHolder.rowName.setText(light.name);
        // Return the completed view to render on screen
        return result;
    }

    /**
     * Adds FLAG_DIM_BEHIND at 0.6 to the window holding the popup's content. It must run after the
     * popup is showing, because only then is the root view attached to a window with WindowManager
     * layout params.
     */
    static void dimBackground(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.6f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Uses reflection to find PopupMenu's declared field named mPopup and calls
     * setForceShowIcon(true) on the helper it holds, stopping at the first match. Any Throwable is
     * printed and the menu keeps its default icon behaviour.
     */
    @SuppressLint("PrivateApi")
    void forceShowMenuIcons(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a decimal degree string into degrees, minutes and seconds with a hemisphere letter
     * from directions.
     */
    private String formatCoordinate(String coordinate, String[] directions) {
        DecimalFormat decimalFormat = new DecimalFormat("00.#####");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Double.parseDouble throws NumberFormatException for text that is not a number, and that
        // is not a JSONException.
        double decimalCoordinate = Double.parseDouble(coordinate);
        // The total seconds are rounded first, so -33.8 gives 33°48′00″ and no part reads 60.
        BigDecimal totalSeconds = BigDecimal.valueOf(Math.abs(decimalCoordinate) * 3600.0).setScale(5, RoundingMode.HALF_UP);
        // Degrees are the whole total seconds divided by 3600 and are not zero-padded.
        int degrees = totalSeconds.intValue() / 3600;
        // Minutes come from the whole total minutes, then taking them mod 60. For 52.5 that is
        // 189000 / 60 % 60 = 30.
        int minutes = totalSeconds.intValue() / 60 % 60;
        // Seconds keep their fraction: the pattern gives at least two integer digits and up to
        // five decimals without trailing zeros. For 4.123456 the total is 14844.4416 s, giving
        // 4°07′24.4416″.
        String seconds = decimalFormat.format(totalSeconds.remainder(BigDecimal.valueOf(60)));
        // directions[0] is used for zero and positive input and directions[1] for negative, so
        // callers pass {N, S} for latitude and {E, W} for longitude.
        return Math.abs(degrees) + "°" + String.format("%02d", minutes) + "′" + seconds + "″" + directions[!(decimalCoordinate < 0.0) ? 0 : 1];
    }

    // View lookup cache stored in tag
    private class ViewHolder {
        LinearLayout rowLayout;
        LinearLayout brokerNameLayout;
        TextView brokerName;
        TextView rowName;
        LinearLayout rowSwitchLayout;
        Switch rowSwitch;
        /**
         * Saved at inflation and put back on each bind of an on light, since off lights clear the
         * switch background.
         */
        Drawable switchBackground;
        ImageView moreEnabled;
        ImageView moreDisabled;
        /**
         * Own-clock or satellite, in program or not; each bind leaves exactly one of these four
         * visible.
         */
        ImageView setClockInProgram;
        ImageView setClockNotInProgram;
        ImageView setClockInProgramSatellite;
        ImageView setClockNotInProgramSatellite;
        ImageView rowFlash;
        /**
         * Broker-wide and group-wide buttons, set up only on rows that show the matching header.
         */
        ImageView lightsBrokerFlash;
        ImageView lightsBrokerOn;
        ImageView lightsBrokerOff;
        ImageView groupFlash;
        ImageView groupOn;
        ImageView groupOff;
        LinearLayout groupNameLayout;
        TextView groupName;
    }
}
