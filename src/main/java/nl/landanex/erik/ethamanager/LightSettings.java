/*
 * Lets the user edit one light's configuration and hand it to the light's broker: group and light
 * name, default flash time, solar time shift, LED inversion and coordinates. onCreate reads the
 * light's identity and JSON configuration, keeps the original values and fills the views;
 * satellites, marked by a non-empty ownerCode, get fewer fields. Leaving by back or Up runs
 * validateAndSave, which normalizes and checks the fields. If anything differs, it builds a new
 * JSON object for the broker worker and shows a popup while that runs. Coordinates can be filled
 * from GPS between startLocating and stopLocating.
 */
package nl.landanex.erik.ethamanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the configuration of one light. On first creation the light is the entry at
 * ETHAManagerActivity.selectedLightIndex in AppState.lights; after recreation it comes from the saved
 * bundle.
 */
public class LightSettings extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Popup state is static, so the dismiss listener and any instance of this screen share it.
     * validateAndSave clears both flags and records the light index just before each popup is
     * shown.
     */
    static PopupWindow popup = null;
    static boolean configurationUpdated = false;
    static boolean configurationError = false;
    static int popupLightIndex;
    Context activityContext;
    CoordinatorLayout coordinatorLayout;
    TextView settingsNameView;
    EditText groupNameInput;
    EditText lightNameInput;
    EditText flashTimeInput;
    EditText latitudeInput;
    EditText longitudeInput;
    Switch shiftSolarTimesSwitch;
    Switch invertNmStateLedSwitch;
    LinearLayout groupNameLayout;
    LinearLayout shiftSolarTimesLayout;
    LinearLayout invertNmStateLedLayout;
    LinearLayout coordinatesLayout;
    LinearLayout getLocationProgressLayout;
    LinearLayout getLocationIconLayout;
    LocationManager locationManager;
    /**
     * Reset to -1 by startLocating at the start of each locating session, before any update
     * arrives.
     */
    float locationAccuracy;
    /**
     * Non-null only while locating; stopLocating treats it as the marker of an active session.
     */
    LocationListener locationListener = null;
    /**
     * Set when the light-gone snackbar is shown, and cleared when a touch outside it dismisses it.
     */
    Snackbar snackbar = null;
    int brokerIndex;
    /**
     * JSON text of the light's configuration, the source of every original value below.
     */
    String configuration;
    String lightName;
    String lightGroupName;
    String lightMqttBrokerTopic;
    String lightMqttBrokerGroupTopic;
    /**
     * The light's ownerCode. Every satellite check below only tests whether it is empty, and empty
     * means not a satellite.
     */
    String satellite;
    /**
     * Originals parsed in onCreate; validateAndSave compares the edited values against them to
     * decide whether anything must be handed off.
     */
    String originalGroupName;
    String originalLightName;
    int originalFlashTime;
    boolean originalShiftSolarTimes;
    boolean originalInvertNmStateLed;
    double originalLatitude;
    double originalLongitude;
    double lastLatitude;
    double lastLongitude;
    View popupContent;
    /**
     * One name listener instance serves both the group and the light name fields.
     */
    View.OnFocusChangeListener nameFocusListener = new LightNameFocusListener(this);
    View.OnFocusChangeListener coordinateFocusListener = new CoordinateFocusListener(this);

    /**
     * Returns true to keep the user on this screen, either because a field failed validation or
     * because a changed configuration was handed off or could not be. Returns false only when
     * every value equals its original, so the caller may leave. Each field with a problem gets its
     * own error, so several can be flagged at once.
     */
    private boolean validateAndSave() {
        boolean error = false;

        // Stop updating the location periodically, if we were doing so
        stopLocating();

        // Group names must be non empty
        if (!lightMqttBrokerGroupTopic.isEmpty() && satellite.isEmpty()) {
            // This block runs only for a light with a group topic that is not a satellite, the
            // same condition under which onCreate shows the group field. For example " Living
            // room " becomes "Living room" and is written back, so the comparison and the JSON
            // below read the normalized text.
            String groupName = groupNameInput.getText().toString().trim().replaceAll("\\s+", " ");
            groupNameInput.setText(groupName);
            if (groupNameInput.getText().toString().isEmpty()) {
                groupNameInput.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty,
                        groupNameInput.getHint()));
                error = true;
            }
        }

        // Light names must be non empty
        String lightName = lightNameInput.getText().toString().trim().replaceAll("\\s+", " ");
        // Written back because the change check and the JSON below read the name from the field,
        // not from this local.
        lightNameInput.setText(lightName);
        if (lightNameInput.getText().toString().isEmpty()) {
            lightNameInput.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty,
                    lightNameInput.getHint()));
            error = true;
        }

        // Both fields are parsed even for satellites, whose coordinate fields are hidden. There
        // they still hold the originals written in onCreate, so they compare equal. A field with no
        // digits, such as "" or "-", is not parsed, and gets its error below.
        double latitude = latitudeInput.getText().toString().matches("-?\\.?") ? Double.NaN : Double.parseDouble(latitudeInput.getText().toString());
        double longitude = longitudeInput.getText().toString().matches("-?\\.?") ? Double.NaN : Double.parseDouble(longitudeInput.getText().toString());
        // Emptiness and range errors apply only to non-satellites, whose coordinate fields are
        // visible.
        if (satellite.isEmpty()) {
            // Latitude must be in -90 and +90 interval
            if (Double.isNaN(latitude)) {
                latitudeInput.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty,
                        latitudeInput.getHint()));
                error = true;
            } else if (latitude < -90 || latitude > 90) {
                // The bound 90 is passed as a format argument of the message; a value such as 91.5
                // lands here.
                latitudeInput.setError(getResources().getString(R.string.settings_error_coordinates_limit,
                        latitudeInput.getHint(), 90));
                error = true;
            }

            // Longitude must be in -180 and +180 interval
            if (Double.isNaN(longitude)) {
                longitudeInput.setError(getResources().getString(R.string.settings_error_name_cannot_be_empty,
                        longitudeInput.getHint()));
                error = true;
            } else if (longitude < -180 || longitude > 180) {
                // The bound 180 is passed the same way; for example -181 lands here.
                longitudeInput.setError(getResources().getString(R.string.settings_error_coordinates_limit,
                        longitudeInput.getHint(), 180));
                error = true;
            }
        }

        // Any error keeps the screen open without comparing or handing anything off.
        if (error) {
            return true; // there was an error, don't leave the view
        } else {

            // No error, continue with the save procedure
            if (!groupNameInput.getText().toString().equals(originalGroupName)
                    || !lightNameInput.getText().toString().equals(originalLightName)
                    || Integer.parseInt(flashTimeInput.getText().toString()) != originalFlashTime
                    || shiftSolarTimesSwitch.isChecked() != originalShiftSolarTimes
                    || invertNmStateLedSwitch.isChecked() != originalInvertNmStateLed
                    || latitude != originalLatitude
                    || longitude != originalLongitude) {

                // The configuration was changed, save it
                JSONObject conf = new JSONObject();
                // Reached only when at least one value differs from its original. All seven keys
                // are written from the edited fields, with the flash time parsed as an integer
                // again. A JSONException is ignored, leaving the object with the keys put before
                // it.
                try {
                    conf.put("group_name", groupNameInput.getText().toString());
                    conf.put("light_name", lightNameInput.getText().toString());
                    conf.put("default_flash_time", Integer.parseInt(flashTimeInput.getText().toString()));
                    conf.put("shift_solar_times", shiftSolarTimesSwitch.isChecked());
                    conf.put("invert_nm_state_led", invertNmStateLedSwitch.isChecked());
                    conf.put("latitude", latitude);
                    conf.put("longitude", longitude);
                } catch (JSONException ignored) {
                }

                // Lookup this light in the list; not found leaves the index at the list size
                int lookForIndex = AppState.lights.size();
                // Matches on broker index, group topic and MQTT topic together, so a light with
                // the same topic on another broker or group is not taken; the first match wins.
                for (int k = 0; k < AppState.lights.size(); k++) {
                    if (AppState.lights.get(k).brokerIndex == brokerIndex
                            && lightMqttBrokerGroupTopic.equals(AppState.lights.get(k).group)
                            && lightMqttBrokerTopic.equals(AppState.lights.get(k).mqttTopic)
                            ) {
                        lookForIndex = k;
                        break;
                    }
                }
                // The index test comes first, so get is never called with the list size. A light
                // missing from the list, or one whose on flag is false, takes the snackbar branch.
                if (lookForIndex < AppState.lights.size() && AppState.lights.get(lookForIndex).on) {
                    // Hand the new configuration to the broker thread
                    AppState.brokers.get(brokerIndex).command = "SET CONFIGURATION " + conf.toString();
                    // The command is SET CONFIGURATION followed by the JSON text. The command, the
                    // status and the target light index are all set on the broker before its
                    // worker is interrupted.
                    AppState.brokers.get(brokerIndex).status = 1;
                    AppState.brokers.get(brokerIndex).index = lookForIndex;
                    AppState.brokers.get(brokerIndex).worker.interrupt();

                    // Show popup, while we wait for the thread to process
                    popupContent = View.inflate(this, R.layout.etha_manager_general_popup, null);
                    // The last argument makes the popup focusable, so it takes focus from the
                    // activity while shown.
                    popup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // Both flags are cleared for this request before the popup appears.
                    configurationUpdated = false;
                    configurationError = false;
                    popupLightIndex = lookForIndex;
                    // What happens when the popup closes is left to SettingsDismissListener, which
                    // receives this activity.
                    popup.setOnDismissListener(new SettingsDismissListener(this));
                    // An empty ColorDrawable gives the popup a transparent background.
                    popup.setBackgroundDrawable(new ColorDrawable());
                    popup.showAtLocation(settingsNameView, Gravity.CENTER, 0, 0);
                    EthaManagerAdapter.dimBackground(popup);
                } else {
                    // The light is gone or not available: show error, do not post on topic
                    snackbar = Snackbar.make(coordinatorLayout,
                            getResources().getString(R.string.light_settings_light_gone_error, this.lightName, lightMqttBrokerGroupTopic.isEmpty() ? "" : " (" + lightGroupName + ")"),
                            Snackbar.LENGTH_INDEFINITE);
                    // The message shows the light name, followed by the group name in parentheses
                    // only for lights with a group topic. The indefinite snackbar gets
                    // NoSwipeBehavior and is dismissed by a touch outside it in
                    // dispatchTouchEvent.
                    snackbar.setBehavior(new NoSwipeBehavior());
                    View snackView = snackbar.getView();
                    TextView tv = snackView.findViewById(R.id.snackbar_text);
                    snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    tv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    tv.setMaxLines(10); // allows to show longer texts
                    snackbar.show();
                }
                // Both the handed-off and the light-gone cases return true, so the caller does not
                // leave the screen here.
                return true;

            } else {
                // Nothing changed, don't post on topic
                return false;
            }
        }
    }

    /**
     * Locks both coordinate fields against editing and swaps the location icon for a tinted
     * progress indicator. It then requests GPS updates with a minimum time and distance of 0, so
     * each fix is delivered to LocationUpdateListener. Fine location permission must already be
     * held; onRequestPermissionsResult calls this only after a grant.
     */
    final void startLocating() {
        latitudeInput.setFocusable(false);
        latitudeInput.setFocusableInTouchMode(false);
        longitudeInput.setFocusable(false);
        longitudeInput.setFocusableInTouchMode(false);
        getLocationIconLayout.setVisibility(View.GONE);
        getLocationProgressLayout.setVisibility(View.VISIBLE);
        getLocationProgressLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        locationAccuracy = -1;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationUpdateListener(this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    /**
     * Undoes startLocating: restores focusability, shows the icon again with its usual tint and
     * removes the updates. Guarded by locationListener, so calling it when not locating, as
     * validateAndSave and onDestroy may, does nothing.
     */
    final void stopLocating() {
        if (locationListener != null) {
            latitudeInput.setFocusable(true);
            latitudeInput.setFocusableInTouchMode(true);
            longitudeInput.setFocusable(true);
            longitudeInput.setFocusableInTouchMode(true);
            getLocationIconLayout.setVisibility(View.VISIBLE);
            getLocationIconLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryLight), PorterDuff.Mode.SRC_IN);
            getLocationProgressLayout.setVisibility(View.GONE);
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * A touch down outside the shown snackbar dismisses it. The event is passed on to the
     * superclass in every case, so the touch still reaches the views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (snackbar != null && snackbar.isShown()) {
                Rect bounds = new Rect();
                snackbar.getView().getHitRect(bounds);
                int[] location = new int[2];
                coordinatorLayout.getLocationOnScreen(location);
                // The hit rect is in the coordinator layout's coordinates, so the raw screen
                // position is shifted by the layout's screen origin. With the layout at y 210 and
                // a touch at raw y 500, y 290 is tested.
                if (!bounds.contains((int) event.getRawX() - location[0], (int) event.getRawY() - location[1])) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Leaves only when validateAndSave reports that nothing changed.
     */
    @Override
    public void onBackPressed() {
        // On hardware back click
        if (!validateAndSave()) {
            super.onBackPressed();
        }
    }

    /**
     * AppState.initialize runs before AppState.lights is read. The rest reads the light identity,
     * parses the original configuration values, and fills and wires the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ETHAMqttService.log("LightSettings", "onCreate(): savedInstanceState: " + (savedInstanceState == null ? "null" : "true"));

        setTheme(R.style.AppTheme);
        setContentView(R.layout.light_settings);

        // Load the global state
        AppState.initialize(this);

        // On first creation the identity comes from the list entry chosen in ETHAManagerActivity;
        // on recreation it comes from the keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            brokerIndex = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).brokerIndex;
            configuration = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).configuration;
            lightName = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).name;
            lightGroupName = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).groupName;
            lightMqttBrokerTopic = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).mqttTopic;
            lightMqttBrokerGroupTopic = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).group;
            satellite = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).ownerCode;
        } else {
            brokerIndex = savedInstanceState.getInt("saveBrokerIndex");
            configuration = savedInstanceState.getString("saveConfiguration");
            lightName = savedInstanceState.getString("saveLightName");
            lightGroupName = savedInstanceState.getString("saveLightGroupName");
            lightMqttBrokerTopic = savedInstanceState.getString("saveLightMqttBrokerTopic");
            lightMqttBrokerGroupTopic = savedInstanceState.getString("saveLightMqttBrokerGroupTopic");
            satellite = savedInstanceState.getString("saveLightSatellite");
        }
        activityContext = this;

        // Get all views
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        settingsNameView = findViewById(R.id.settings_name);
        lightNameInput = findViewById(R.id.settings_name_input);
        flashTimeInput = findViewById(R.id.settings_default_flash_time);
        latitudeInput = findViewById(R.id.settings_latitude);
        longitudeInput = findViewById(R.id.settings_longitude);
        shiftSolarTimesLayout = findViewById(R.id.settings_shift_solar_times_layout);
        shiftSolarTimesSwitch = findViewById(R.id.settings_shift_solar_times);
        invertNmStateLedLayout = findViewById(R.id.settings_invert_nm_state_led_layout);
        invertNmStateLedSwitch = findViewById(R.id.settings_invert_nm_state_led);
        getLocationIconLayout = findViewById(R.id.settings_get_location_icon_layout);
        getLocationProgressLayout = findViewById(R.id.settings_get_location_progress_bar_layout);
        groupNameLayout = findViewById(R.id.settings_group_name_layout);
        groupNameInput = findViewById(R.id.settings_group_name);
        coordinatesLayout = findViewById(R.id.settings_coordinates_layout);

        // Gives the location icon the light primary tint, the same tint stopLocating restores.
        getLocationIconLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryLight), PorterDuff.Mode.SRC_IN);

        // If the configuration cannot be parsed, the stack trace is printed and any originals not
        // yet read keep their Java defaults: null strings, 0 and false.
        try {
            // Read the original values from the configuration
            JSONObject conf = new JSONObject(configuration);
            originalGroupName = conf.getString("group_name");
            originalLightName = conf.getString("light_name");
            originalFlashTime = conf.getInt("default_flash_time");
            originalShiftSolarTimes = conf.getBoolean("shift_solar_times");
            originalInvertNmStateLed = conf.getBoolean("invert_nm_state_led");
            originalLatitude = conf.getDouble("latitude");
            originalLongitude = conf.getDouble("longitude");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The header shows the light name, with the group name in parentheses only for lights with
        // a group topic, e.g. "Lamp (Hall)".
        settingsNameView.setText(lightName + (lightMqttBrokerGroupTopic.isEmpty() ? "" : " (" + lightGroupName + ")"));
        groupNameInput.setText(originalGroupName);
        // The group field is hidden for lights without a group topic and for satellites, matching
        // the condition under which validateAndSave checks the group name. Its focus listener is
        // attached only when it is shown.
        if (lightMqttBrokerGroupTopic.isEmpty() || !satellite.isEmpty()) {
            groupNameLayout.setVisibility(View.GONE);
        } else {
            groupNameLayout.setVisibility(View.VISIBLE);
            groupNameInput.setOnFocusChangeListener(nameFocusListener);
        }
        lightNameInput.setText(originalLightName);
        lightNameInput.setOnFocusChangeListener(nameFocusListener);
        flashTimeInput.setText(Integer.toString(originalFlashTime));
        // Flash time is entered through TimePickerClickListener, and validateAndSave reads the
        // field as an integer.
        flashTimeInput.setOnClickListener(new TimePickerClickListener(this));
        shiftSolarTimesSwitch.setChecked(originalShiftSolarTimes);
        shiftSolarTimesLayout.setOnClickListener(new ShiftSolarTimesClickListener(this));
        // Coordinates are written for satellites too, so validateAndSave parses them back to the
        // original values.
        latitudeInput.setText(Double.toString(originalLatitude));
        longitudeInput.setText(Double.toString(originalLongitude));
        if (satellite.isEmpty()) {
            invertNmStateLedLayout.setVisibility(View.VISIBLE);
            invertNmStateLedSwitch.setChecked(originalInvertNmStateLed);
            invertNmStateLedLayout.setOnClickListener(new InvertLedClickListener(this));
            coordinatesLayout.setVisibility(View.VISIBLE);
            // Each coordinate field's tag holds its absolute limit, 90 or 180, the same bounds
            // validateAndSave checks.
            latitudeInput.setTag(90);
            latitudeInput.setOnFocusChangeListener(coordinateFocusListener);
            longitudeInput.setTag(180);
            longitudeInput.setOnFocusChangeListener(coordinateFocusListener);

            // Check permission for accessing fine location
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || !AppState.rationaleTestValid ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Permission granted, or it may still be requested
                getLocationIconLayout.setOnClickListener(new LocationPermissionListener(this));
                // Tapping the progress indicator while locating runs StopLocatingClickListener.
                // The icon stays usable while permission is granted, while no permission result
                // has been recorded yet (rationaleTestValid false), or while a rationale should be
                // shown; otherwise it is hidden.
                getLocationProgressLayout.setOnClickListener(new StopLocatingClickListener(this));

            } else {
                // Permission denied
                getLocationIconLayout.setVisibility(View.GONE);
            }
        } else {
            // Satellites get neither the LED inversion switch nor the coordinates.
            invertNmStateLedLayout.setVisibility(View.GONE);
            coordinatesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setOptionalIconsVisible on the support MenuBuilder shows icons for items in the overflow
     * menu.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_clock, menu);
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Stops GPS updates so the listener does not stay registered after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocating();
    }

    /**
     * Up behaves like back and leaves only when nothing changed. Discard leaves without
     * validating, so edited values are dropped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                if (!validateAndSave()) {
                    finish();
                }
                return true;
            case R.id.cancel:
                // Respond to the Discard button
                finish();
                return true;
            // Opens the manual at entry 4 of its arrays. No return follows, so control falls into
            // default and the result comes from the superclass.
            case R.id.action_help:
                ManualActivity.startingPoint = 4;
                startActivity(new Intent(activityContext, ManualActivity.class));
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles request code 1. Any result marks the rationale test as valid, both in AppState and
     * in preferences, with commit writing synchronously. An empty grantResults array counts as a
     * denial and hides the location icon.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            SharedPreferences.Editor editor = AppState.preferences.edit();
            AppState.rationaleTestValid = true;
            editor.putBoolean("shouldShowRequestPermissionRationaleTestValid", true);
            editor.commit();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted
                startLocating();
            } else {
                // Denied
                getLocationIconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the MQTT service on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        ETHAMqttService.log("LightSettings", "onResume()");

        ETHAManagerActivity.startMqttService(this);
    }

    /**
     * Saves the seven identity values read back in onCreate. The originals are not saved because
     * onCreate parses them again from configuration.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("saveBrokerIndex", brokerIndex);
        savedInstanceState.putString("saveConfiguration", configuration);
        savedInstanceState.putString("saveLightName", lightName);
        savedInstanceState.putString("saveLightGroupName", lightGroupName);
        savedInstanceState.putString("saveLightMqttBrokerTopic", lightMqttBrokerTopic);
        savedInstanceState.putString("saveLightMqttBrokerGroupTopic", lightMqttBrokerGroupTopic);
        savedInstanceState.putString("saveLightSatellite", satellite);
    }
}
