/*
 * Lets the user view and edit the timer clocks of one light, then sends them back over MQTT as a
 * JSON command. On first creation it parses the light's clocksJson into ConfigState entries and
 * keeps a cloned baseline copy. On recreation, both lists come from the saved bundle. Leaving by
 * back or home compares the edited list with the baseline; if they differ, it serializes the list,
 * places a "SET JSON" command on the broker entry, interrupts its worker and shows a popup.
 * Several fields are static, so their values outlive a single instance and can be read from other
 * classes.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightSetClock extends AppCompatActivity {

    /**
     * Index into AppState.brokers; together with the group topic and topic it identifies the light
     * again when changes are saved.
     */
    int brokerIndex;
    static String lightGroupTopic;
    String lightMqttTopic;
    static String lightName;
    static String lightGroupName;
    /**
     * Working list edited through the adapter. Being static, it can outlive recreation of the
     * activity in the same process, which is why onCreate restores it from the bundle only when it
     * is null.
     */
    static ArrayList<ConfigState> clockList;
    /**
     * Baseline taken when the screen opens; saveClockChanges compares it with clockList using
     * equals to decide whether anything must be sent.
     */
    ArrayList<ConfigState> originalClockList;
    ListView clockListView;
    static ClockRowAdapter clockAdapter;
    Context context;
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds only the indefinite error snackbar and is null when none is showing.
     */
    Snackbar snackbar = null;
    static PopupWindow popupWindow;
    /**
     * Position in AppState.lights of the light whose clocks were just sent, recorded when the
     * popup opens.
     */
    static int pendingLightIndex;
    /**
     * Cleared to false each time the save popup is shown.
     */
    static boolean clocksUpdated;
    View popupView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the error snackbar, the snackbar is dismissed. The raw screen
        // point is shifted by the coordinator layout's screen position to compare it with the
        // snackbar's hit rectangle. For example, with the layout at (0, 80), a touch at raw (100,
        // 300) tests the point (100, 220).
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (snackbar != null) {
                if (snackbar.isShown()) {
                    Rect viewRect = new Rect();
                    snackbar.getView().getHitRect(viewRect);
                    int[] snackbarXY = new int[2];
                    coordinatorLayout.getLocationOnScreen(snackbarXY);
                    if(!viewRect.contains((int)ev.getRawX() - snackbarXY[0], (int)ev.getRawY() - snackbarXY[1])){
                        snackbar.dismiss();
                        snackbar = null;
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still gets it after the dismissal.
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_clock, menu);
        // MenuBuilder is restricted API, hence the annotation; the cast makes menu items show
        // their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ETHAMqttService.log("LightSetClock", "onCreate(): savedInstanceState: " + (savedInstanceState == null ? "null" : "true"));

        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_set_clock);

        // AppState is initialized before AppState.lights is read below.
        AppState.initialize(this);

        if (savedInstanceState == null) {
            // selectedLightIndex is used as an index into AppState.lights for the light chosen on
            // the previous screen. It is read only on first creation.
            brokerIndex = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).brokerIndex;
            lightGroupTopic = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).group;
            lightMqttTopic = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).mqttTopic;
            lightName = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).name;
            lightGroupName = AppState.lights.get(ETHAManagerActivity.selectedLightIndex).groupName;

            clockList = new ArrayList<>();
            try {
                // Each element needs the keys active, name, day, period and divider, and may have
                // a pattern. A missing key throws JSONException, which ends parsing and keeps only
                // the entries already added.
                JSONArray jArray = new JSONArray(AppState.lights.get(ETHAManagerActivity.selectedLightIndex).clocksJson);
                for (int i = 0; i < jArray.length(); i++) {
                    // The values -1 and false stand for an entry without a pattern object.
                    int patternOn = -1;
                    int patternOff = -1;
                    boolean hasRandomizePattern = false;
                    boolean randomizePattern = false;

                    ArrayList<Integer> dayList = new ArrayList<>();
                    JSONObject StateElement = jArray.getJSONObject(i);
                    JSONObject periodObject = StateElement.getJSONObject("period");
                    JSONObject dividerObject = StateElement.getJSONObject("divider");
                    JSONArray dayJsonArray = StateElement.getJSONArray("day");
                    for (int j = 0; j < dayJsonArray.length(); j++) {
                        dayList.add(dayJsonArray.getInt(j));
                    }

                    if (StateElement.has("pattern")) {
                        hasRandomizePattern = true;
                        JSONObject randomizePatternObject = StateElement.getJSONObject("pattern");
                        patternOn = randomizePatternObject.getInt("on");
                        patternOff = randomizePatternObject.getInt("off");
                        randomizePattern = randomizePatternObject.getBoolean("randomize");
                    }

                    ConfigState tempConfigState = new ConfigState(StateElement.getBoolean("active"),
                            StateElement.getString("name"),
                            dayList,
                            periodObject.getString("from"),
                            periodObject.getString("to"),
                            periodObject.getBoolean("to_next_day"),
                            dividerObject.getDouble("from"),
                            dividerObject.getDouble("to"),
                            hasRandomizePattern,
                            patternOn,
                            patternOff,
                            randomizePattern);

                    clockList.add(tempConfigState);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Each entry is cloned, so edits to clockList items leave the baseline unchanged. An
            // entry whose clone fails is left out, and the two lists then differ in size and
            // compare unequal.
            originalClockList = new ArrayList<>();
            for (ConfigState cl : clockList) {
                try {
                    originalClockList.add((ConfigState) cl.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            brokerIndex = savedInstanceState.getInt("saveBrokerIndex");
            lightGroupTopic = savedInstanceState.getString("saveLightMqttBrokerGroupTopic");
            lightMqttTopic = savedInstanceState.getString("saveLightMqttBrokerTopic");
            lightName = savedInstanceState.getString("saveLightName");
            lightGroupName = savedInstanceState.getString("saveLightGroupName");

            if (clockList == null) {
                clockList = savedInstanceState.getParcelableArrayList("clockList");
            }

            originalClockList = savedInstanceState.getParcelableArrayList("oldClockList");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new AddClockClickListener(this));

        context = this;
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        TextView lightNameText = findViewById(R.id.light_name);

        clockListView = findViewById(R.id.set_clock_list);
        clockAdapter = new ClockRowAdapter(this, clockList);
        clockListView.setAdapter(clockAdapter);
        clockListView.setOnItemClickListener(new ClockItemClickListener(this));

        // When the group topic is empty, only the light name is shown; otherwise the group name
        // follows in parentheses, for example "Porch (Garden)".
        lightNameText.setText(lightName + (lightGroupTopic.isEmpty() ? "" : " (" + lightGroupName + ")"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation behaves like back: the activity finishes only when nothing needed
            // saving; otherwise it stays open behind the popup or snackbar.
            case android.R.id.home:
                if (!saveClockChanges()) {
                    finish();
                }
                break;
            case R.id.action_help:
                // The starting point is set as a static value before the manual starts, since the
                // intent carries no extras.
                ManualActivity.startingPoint = 3;
                Intent manualActivity = new Intent(context, ManualActivity.class);
                startActivity(manualActivity);
                return super.onOptionsItemSelected(item);
            // Cancel finishes without comparing or sending anything, so all edits are dropped.
            case R.id.cancel:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        if (!saveClockChanges()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the list differs from the baseline, meaning the caller must not finish
     * now. Returns false when the list is unchanged and the screen may close.
     */
    private boolean saveClockChanges() {

        if (!clockList.equals(originalClockList)) {
            int i = 0;
            // The entry is looked up again by broker index, group topic and topic rather than by
            // selectedLightIndex, because the lights list may have changed while this screen was
            // open.
            while (i < AppState.lights.size() &&
                    (!(AppState.lights.get(i).brokerIndex == brokerIndex && lightGroupTopic.equals(AppState.lights.get(i).group) && lightMqttTopic.equals(AppState.lights.get(i).mqttTopic)))) {
                i++;
            }

            // The clocks are sent only when the light is still listed and it still answers.
            // Otherwise an indefinite snackbar explains the problem and the screen stays open.
            if (i < AppState.lights.size() && AppState.lights.get(i).on) {
                // Builds the same structure that onCreate parses, so the key names here and there
                // must stay in step.
                JSONArray jArray = new JSONArray();
                try {
                    for (int j = 0; j < clockList.size(); j++) {

                        JSONObject StateElement = new JSONObject();
                        JSONObject periodObject = new JSONObject();
                        JSONObject dividerObject = new JSONObject();

                        StateElement.put("active", clockList.get(j).enabled);
                        StateElement.put("name", clockList.get(j).label);

                        JSONArray dayJSonArray = new JSONArray();
                        for (int k=0; k<clockList.get(j).ids.size(); k++) {
                            dayJSonArray.put(clockList.get(j).ids.get(k));
                        }
                        StateElement.put("day", dayJSonArray);

                        periodObject.put("from", clockList.get(j).from);
                        periodObject.put("to", clockList.get(j).to);
                        periodObject.put("to_next_day", clockList.get(j).toNextDay);
                        StateElement.put("period", periodObject);

                        dividerObject.put("from", clockList.get(j).lowLimit);
                        dividerObject.put("to", clockList.get(j).highLimit);
                        StateElement.put("divider", dividerObject);

                        if (clockList.get(j).active) {
                            JSONObject randomizePatternObject = new JSONObject();

                            randomizePatternObject.put("on", clockList.get(j).patternOn);
                            randomizePatternObject.put("off", clockList.get(j).patternOff);
                            randomizePatternObject.put("randomize", clockList.get(j).randomize);

                            StateElement.put("pattern", randomizePatternObject);
                        }

                        jArray.put(StateElement);
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop, and the elements already added are still sent
                    // below.
                    e.printStackTrace();
                }

                // The command, status code 1 and the light's index are written to the broker entry
                // before its worker thread is interrupted, so all three are set when the interrupt
                // happens.
                AppState.brokers.get(brokerIndex).command = "SET JSON " + jArray.toString();
                AppState.brokers.get(brokerIndex).status = 1;
                AppState.brokers.get(brokerIndex).index = i;
                AppState.brokers.get(brokerIndex).worker.interrupt();

                popupView = View.inflate(this, R.layout.etha_manager_general_popup, null);
                // The last argument makes the popup focusable, so input goes to the popup rather
                // than the list while it is open.
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                // The pending index and flag are reset before the dismiss listener is attached, so
                // no value from an earlier save carries over.
                pendingLightIndex = i;
                clocksUpdated = false;
                popupWindow.setOnDismissListener(new PopupDismissListener(this));
                // A background drawable is set so that the focusable popup can close on an outside
                // touch or back press, which then runs the dismiss listener.
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.showAtLocation(clockListView, Gravity.CENTER, 0, 0);

                // Dim the background
                EthaManagerAdapter.dimBackground(popupWindow);
            }
            else {

                // The format arguments are the light name and, when the group topic is not empty,
                // the group name in parentheses.
                Snackbar snack = Snackbar.make(coordinatorLayout, getResources().getString(R.string.light_settings_light_gone_error, lightName, (lightGroupTopic.isEmpty() ? "" : " (" + lightGroupName + ")")), Snackbar.LENGTH_INDEFINITE);
                View sbView;

                // A custom behavior replaces the default one. Storing the snackbar in the field
                // lets dispatchTouchEvent dismiss it.
                snack.setBehavior(new NoSwipeBehavior());
                snackbar = snack;
                sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                // Up to ten lines are allowed so a long message is not cut short.
                textView.setMaxLines(10);

                snackbar.show();
            }

            // True in both branches, so the activity stays open whether the clocks were sent or
            // the light was not found.
            return true;
        }

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        ETHAMqttService.log("LightSetClock", "onResume()");
        // The MQTT service is started on every resume, including the return from the manual.
        ETHAManagerActivity.startMqttService(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ETHAMqttService.log("LightSetClock", "onSaveInstanceState(): started");

        outState.putInt("saveBrokerIndex", brokerIndex);
        outState.putString("saveLightMqttBrokerGroupTopic", lightGroupTopic);
        outState.putString("saveLightMqttBrokerTopic", lightMqttTopic);
        outState.putString("saveLightName", lightName);
        outState.putString("saveLightGroupName", lightGroupName);

        // Both lists go into the bundle as parcelable lists; onCreate uses the saved clockList
        // only when the static list is null.
        outState.putParcelableArrayList("clockList", clockList);
        outState.putParcelableArrayList("oldClockList", originalClockList);

        ETHAMqttService.log("LightSetClock", "onSaveInstanceState(): finished");
    }
}
