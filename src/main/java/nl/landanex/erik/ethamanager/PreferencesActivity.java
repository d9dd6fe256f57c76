/*
 * Lets the user turn logging of app messages on or off and send the log. The setting at creation
 * is kept in initialLogAppMessages. Leaving by back or Up calls saveLogAppMessagesSetting, which
 * applies and stores a change only when the switch differs from that value; Discard leaves without
 * applying it. A snackbar shown by showSnackbar is dismissed by a touch outside it in
 * dispatchTouchEvent.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class PreferencesActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so every instance of this activity shares the same snackbar reference.
     */
    static Snackbar snackbar = null;
    boolean initialLogAppMessages;
    LinearLayout rootLayout;
    Switch logAppMessagesSwitch;
    Button sendLogcatButton;

    /**
     * The order of steps differs by direction. On enable, the flag is set before the entry is
     * written; on disable, the entry is logged before the flag is cleared and the log closed. When
     * the switch matches its initial value nothing is stored, and every path returns true.
     */
    private boolean saveLogAppMessagesSetting() {
        if (logAppMessagesSwitch.isChecked() && !initialLogAppMessages) {
            AppState.logAppMessages = true;
            ETHAMqttService.writeLog("PreferencesActivity", "settingsLogAppMessages: true", false);
        } else if (!logAppMessagesSwitch.isChecked() && initialLogAppMessages) {
            ETHAMqttService.log("PreferencesActivity", "settingsLogAppMessages: false");
            AppState.logAppMessages = false;
            ETHAMqttService.closeLog();
        } else {
            return true;
        }

        // apply stores the new value asynchronously.
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putBoolean("logAppMessages", AppState.logAppMessages);
        editor.apply();
        return true;
    }

    /**
     * Shows an indefinite, non-swipeable, accent-colored snackbar of up to ten lines, which stays
     * until a touch outside it.
     */
    void showSnackbar(String text) {
        snackbar = Snackbar.make(rootLayout, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBehavior(new NoSwipeBehavior());
        View snackView = snackbar.getView();
        TextView tv = snackView.findViewById(R.id.snackbar_text);
        snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tv.setMaxLines(10); // allows to show longer texts

        snackbar.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (PreferencesActivity.snackbar != null && PreferencesActivity.snackbar.isShown()) {
                Rect bounds = new Rect();
                PreferencesActivity.snackbar.getView().getHitRect(bounds);
                int[] location = new int[2];
                rootLayout.getLocationOnScreen(location);
                // Raw screen coordinates are shifted by rootLayout's screen origin to match the
                // hit rect, which is relative to the layout.
                if (!bounds.contains((int) event.getRawX() - location[0], (int) event.getRawY() - location[1])) {
                    PreferencesActivity.snackbar.dismiss();
                    PreferencesActivity.snackbar = null;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * saveLogAppMessagesSetting always returns true, so back always leaves after storing any
     * change.
     */
    @Override
    public void onBackPressed() {
        // On hardware back click
        if (saveLogAppMessagesSetting()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_preferences);

        // Load the global state
        AppState.initialize(this);

        rootLayout = findViewById(R.id.linear_layout_view);

        logAppMessagesSwitch = findViewById(R.id.preferences_info);
        logAppMessagesSwitch.setChecked(AppState.logAppMessages);
        LinearLayout logAppMessagesLayout = findViewById(R.id.preferences_info_layout);
        logAppMessagesLayout.setOnClickListener(new SwitchToggleListener(this));

        sendLogcatButton = findViewById(R.id.preferences_send_logcat);
        sendLogcatButton.setOnClickListener(new SendLogClickListener(this));

        // Captured after AppState.initialize loads the stored setting; it is the baseline for the
        // change check.
        initialLogAppMessages = AppState.logAppMessages;

        // On recreation the switch is set again to the stored value.
        if (savedInstanceState != null) {
            logAppMessagesSwitch.setChecked(initialLogAppMessages);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_only_discard, menu);
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Up stores any change and leaves, while Discard leaves without storing it, so
     * AppState.logAppMessages keeps its value. Help opens the manual at entry 5 and, with no
     * return, falls through to default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                if (saveLogAppMessagesSetting()) {
                    finish();
                }
                return true;
            case R.id.cancel:
                // Respond to the Discard button
                finish();
                return true;
            case R.id.action_help:
                ManualActivity.startingPoint = 5;
                startActivity(new Intent(this, ManualActivity.class));
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ETHAMqttService.log("PreferencesActivity", "onResume()");

        // Starts the MQTT service on each resume.
        ETHAManagerActivity.startMqttService(this);
    }
}
