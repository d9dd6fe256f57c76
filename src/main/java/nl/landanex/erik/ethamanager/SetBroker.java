/*
 * Activity for adding or editing one MQTT broker. onCreate fills the form from a copy of the
 * AppState.brokers entry at the static brokerIndex, or from defaults when that index is negative.
 * On back, home or deactivate, validateAndSave reads the form, checks it when the broker is
 * active, and passes new or changed settings to testOrSaveBroker. An active broker is appended and
 * handed to an MqttRunnable worker behind a connect popup, and the activity stays open. An
 * inactive broker is stored and saved to preferences at once.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.Iterator;

public class SetBroker extends AppCompatActivity {

    /**
     * Static like popupText, popupProgress and popup, and recreated on each onCreate;
     * testOrSaveBroker sets its tag to the list position of the broker under test.
     */
    static View popupView;
    TextView popupHeader;
    static TextView popupText;
    static ProgressBar popupProgress;

    static PopupWindow popup;
    /**
     * Guards dismissed and the popup tag, which testOrSaveBroker resets together before a test
     * starts.
     */
    final static Object popupLock = new Object();
    static boolean dismissed;
    /**
     * Position in AppState.brokers of the broker being edited; a negative value means a new
     * broker. onSaveInstanceState keeps it when the activity is recreated.
     */
    static int brokerIndex;

    EditText nameField;
    EditText hostnameField;
    RadioButton tcpButton;
    RadioButton sslButton;
    EditText portField;
    TextInputLayout topicLayout;
    EditText topicField;
    EditText usernameField;
    EditText passwordField;
    Switch activeSwitch;

    View.OnFocusChangeListener nameFocusListener = new NameFocusListener(this);
    View.OnFocusChangeListener hostFocusListener = new NoSpaceFocusListener(this);

    Broker broker = null;
    Context context;

    /**
     * Stops the worker of the broker at deletedIndex and removes that broker's lights. The broker
     * entry itself stays in AppState.brokers for the caller to replace, as testOrSaveBroker does.
     */
    public static void removeBroker(int deletedIndex){
        // Stop the broker worker thread
        if (AppState.brokers.get(deletedIndex).worker != null && AppState.brokers.get(deletedIndex).worker.isAlive()) {
            // Status 3 is set before the interrupt so it is in place when the worker wakes; join
            // then waits until the thread has ended.
            AppState.brokers.get(deletedIndex).status = 3;
            AppState.brokers.get(deletedIndex).worker.interrupt();
            try {
                AppState.brokers.get(deletedIndex).worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Remove all light entries that belong to the deleted broker
        Iterator<LightEntry> iterator = AppState.lights.iterator();
        while (iterator.hasNext()) {
            // Iterator.remove avoids the ConcurrentModificationException that removing from the
            // list inside this loop would cause.
            if (iterator.next().brokerIndex == deletedIndex) iterator.remove();
        }
        Collections.sort(AppState.lights);
        if (ETHAManagerActivity.adapter != null) {
            Collections.sort(AppState.lights);
            ETHAManagerActivity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the activity may close: an inactive broker was saved, or an existing
     * broker is unchanged. A new or changed active broker returns false, because testOrSaveBroker
     * starts a connection test instead. A validation error also returns false and leaves error
     * marks on the fields.
     */
    private boolean validateAndSave() {
        broker.active = activeSwitch.isChecked();
        // Runs of inner spaces in names collapse to one, so "  Living   room " becomes "Living
        // room"; hostnames lose all whitespace.
        broker.name = nameField.getText().toString().trim().replaceAll("\\s+", " ");
        broker.hostname = hostnameField.getText().toString().trim().replaceAll("\\s+", "");
        if (tcpButton.isChecked()) broker.uriType = "tcp";
        else broker.uriType = "ssl";
        broker.port = portField.getText().toString();
        broker.topic = topicField.getText().toString();
        broker.username = usernameField.getText().toString();
        broker.password = passwordField.getText().toString();

        // Validate all values if the broker is active
        if (broker.active) {
            // Every check runs before the method returns, so all invalid fields show an error at
            // once.
            boolean validationError = false;

            if (broker.name.isEmpty()) {
                validationError = true;
                nameField.setError(getResources().
                        getString(R.string.settings_error_name_cannot_be_empty, nameField.getHint()));
            }

            if (broker.hostname.isEmpty()) {
                validationError = true;
                hostnameField.setError(getResources().
                        getString(R.string.settings_error_name_cannot_be_empty, hostnameField.getHint()));
            }

            if (broker.port.isEmpty()) {
                validationError = true;
                portField.setError(getResources().
                        getString(R.string.settings_error_name_cannot_be_empty, portField.getHint()));
            }
            else {
                // Example: 0 and 70000 are rejected; 1883 passes.
                int portNr = Integer.parseInt(broker.port);
                if (portNr < 1 || portNr > 65535) {
                    validationError = true;
                    portField.setError(getResources().
                            getString(R.string.error_port_number, portField.getHint()));
                }
            }

            // Straighten up the topic (remove double and triple and etc slashes, tabs and spaces)
            broker.topic = broker.topic.replaceAll("\\s+","").replaceAll("/+", "/");
            // Example: " /home//lights/ " becomes "/home//lights/", then "/home/lights/", then
            // "home/lights" once leading and trailing slashes are stripped. The field is updated
            // to show the result.
            broker.topic = broker.topic.replaceAll("^/*|/*$","");
            topicField.setText(broker.topic);

            // The characters # and + are MQTT topic wildcards, which a broker topic may not
            // contain.
            if (broker.topic.isEmpty()) {
                validationError = true;
                topicField.setError(getResources().
                        getString(R.string.settings_error_name_cannot_be_empty, topicField.getHint()));
            }
            else if (broker.topic.contains("#") || broker.topic.contains("+")) {
                validationError = true;
                topicField.setError(getResources().
                        getString(R.string.error_topic_wildcards_not_allowed));
            }

            if (validationError) {
                return false;
            }
        }
        // An existing broker whose eight configuration fields equal the listed entry is left
        // alone, with no test and no save; otherwise the new values go to testOrSaveBroker.
        if (brokerIndex >=0) {
            if (!AppState.brokers.get(brokerIndex).equals(broker)) return testOrSaveBroker();
            else return true;
        }
        else return testOrSaveBroker();
    }

    /**
     * Shows the topic with /# appended as helper text, or the placeholder topic text when the
     * field is empty. Whitespace is removed as in validateAndSave, but slashes are not tidied.
     */
    final void updateTopicHelper() {
        if (topicField.getText().toString().isEmpty()) topicLayout.setHelperText(
                getResources().getString(R.string.topic_helper_text, getResources().
                        getString(R.string.topic_helper_text_topic) + "/#"));
        else topicLayout.setHelperText(
                getResources().getString(R.string.topic_helper_text,
                        topicField.getText().toString().trim().replaceAll("\\s+","") + "/#"));
    }

    /**
     * Active brokers are tested and inactive ones stored directly. It returns false while a test
     * runs, so the caller keeps the activity open, and true after a direct save.
     */
    private boolean testOrSaveBroker() {
        ETHAMqttService.log("SetBroker", "testChanges()");

        if (broker.active) {
            // The copy goes at the end, so its position is the current size. With 3 brokers it
            // gets position 3, which is also added to deletedBrokers, so a save during the test
            // writes it with deleted set.
            int index = AppState.brokers.size();
            AppState.deletedBrokers.add(index);
            AppState.brokers.add((Broker) broker.copy());
            // Both values are reset under popupLock, so a reader holding the same lock sees them
            // together.
            synchronized (popupLock) {
                dismissed = false;
                popupView.setTag(index);
            }
            // The listener is set before the popup is shown, so every dismissal reaches it.
            popup.setOnDismissListener(new BrokerDismissListener(this));

            // Set the text of connect popup
            popupHeader.setText(getResources().getString(R.string.broker_popup_header,
                    BrokerList.buildUri(AppState.brokers.get(index).uriType, AppState.brokers.get(index).hostname, AppState.brokers.get(index).port)));
            popupText.setVisibility(View.GONE);
            popupProgress.setVisibility(View.VISIBLE);

            popup.setBackgroundDrawable(new ColorDrawable());
            popup.showAtLocation(activeSwitch, Gravity.CENTER, 0, 0);
            EthaManagerAdapter.dimBackground(popup);

            // stopRequested is set before start so the new thread sees it from its first check.
            AppState.brokers.get(index).stopRequested = true;
            AppState.brokers.get(index).worker = new Thread(new MqttRunnable(this, index));
            AppState.brokers.get(index).worker.start();
            return false;

        } else {
            // Editing an existing broker stops its worker and drops its lights, then replaces the
            // entry in place, so other brokers keep their positions. A new inactive broker is
            // appended.
            if (brokerIndex>=0) {
                removeBroker(brokerIndex);
                AppState.brokers.set(brokerIndex, (Broker) broker.copy());
            }
            else AppState.brokers.add((Broker) broker.copy());
            // Writes the whole list, then refreshes the broker list screen if it exists.
            Broker.saveBrokers(this);
            if (BrokerList.adapter != null) BrokerList.adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when validateAndSave allows it; during a connection test the
        // activity stays open.
        if (validateAndSave()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ETHAMqttService.log("SetBroker", "onCreate(): savedInstanceState: "
                + ((savedInstanceState == null) ? "null" : "true"));

        setTheme(R.style.AppTheme);
        AppState.initialize(this);
        // brokerIndex is restored before the form is filled, so a recreated activity edits the
        // same broker.
        if (savedInstanceState != null) brokerIndex = savedInstanceState.getInt("brokerIndex");

        // When this flag is set, the splash screen's popup is closed and the program version is
        // stored, so SplashActivity no longer takes its onboarding branch. The flag is then
        // cleared so this runs once.
        if (ETHAManagerActivity.openBrokerListOnCreate) {
            SplashActivity.popup.dismiss();
            SharedPreferences.Editor prefEditor = AppState.preferences.edit();

            AppState.programVersion = "1.0";
            prefEditor.putString("programVersion", AppState.programVersion);
            prefEditor.commit();
            ETHAManagerActivity.openBrokerListOnCreate = false;
        }

        context = this;
        setContentView(R.layout.activity_set_broker);

        // Get all widgets
        activeSwitch = findViewById(R.id.broker_active);
        nameField = findViewById(R.id.broker_name);
        hostnameField = findViewById(R.id.domain_or_ip);
        sslButton = findViewById(R.id.scheme_ssl);
        tcpButton = findViewById(R.id.scheme_tcp);
        portField = findViewById(R.id.port);
        topicLayout = findViewById(R.id.topic_layout);
        topicField = findViewById(R.id.topic);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);

        // The popup is rebuilt on every onCreate and stored in the static fields that
        // testOrSaveBroker uses.
        popupView = View.inflate(this, R.layout.etha_manager_broker_popup, null);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupHeader = popupView.findViewById(R.id.broker_popup_header);
        popupText = popupView.findViewById(R.id.broker_popup_text);
        popupProgress = popupView.findViewById(R.id.broker_popup_progress_bar);

        // Load all attributes into the activity widgets
        if (broker == null) {
            // Editing works on a copy, so AppState.brokers changes only when testOrSaveBroker
            // stores a copy of it.
            if (brokerIndex >= 0) broker = (Broker) AppState.brokers.get(brokerIndex).copy();
            else {
                // A new broker starts active, using tcp on port 1883, with empty text fields.
                broker = new Broker(/*active*/true,
                        /* name */ "",
                        /* hostname */ "",
                        /* uriType */ "tcp",
                        /* port */ "1883",
                        /* username */ "",
                        /* password */ "",
                        /* topic */ "",
                        /* clientId */ "",
                        /* worker */ null,
                        /* connectFailed */ false,
                        /* running */ false,
                        /* counter */ -1,
                        /* client */ null,
                        /* lock */ new Object(),
                        /* connectOptions */ null,
                        /* connectToken */ null,
                        /* subscribeToken */ null,
                        /* status */ 0,
                        /* index */ -1,
                        /* command */ "",
                        /* errorMessage */ "",
                        /* stopRequested */ false);
                setTitle(getResources().getString(R.string.add_broker));
            }
        }

        activeSwitch.setChecked(broker.active);

        portField.setText(broker.port);
        usernameField.setText(broker.username);
        passwordField.setText(broker.password);

        nameField.setText(broker.name);
        nameField.setOnFocusChangeListener(nameFocusListener);
        hostnameField.setText(broker.hostname);
        hostnameField.setOnFocusChangeListener(hostFocusListener);
        // Any uriType other than tcp selects the ssl button.
        if (broker.uriType.equals("tcp")) {
            tcpButton.setChecked(true);
            sslButton.setChecked(false);
        } else {
            tcpButton.setChecked(false);
            sslButton.setChecked(true);
        }
        tcpButton.setOnClickListener(new TlsCheckClickListener(this));
        sslButton.setOnClickListener(new TlsPortClickListener(this));

        portField.setOnFocusChangeListener(new PortFocusListener(this));

        topicField.setText(broker.topic);

        topicField.setOnFocusChangeListener(new TopicFocusListener(this));
        // Called once so the helper text matches the loaded topic before any typing.
        updateTopicHelper();
        topicField.addTextChangedListener(new TopicTextWatcher(this));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_broker, menu);

        // Make the icons appear in the overflow menu
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and deactivate close only when validateAndSave returns true. Deactivate clears the
        // switch first, so the broker is saved as inactive with no validation and no test. Cancel
        // closes without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (validateAndSave()) finish();
                return true;
            case R.id.cancel: {
                finish();
                return true;
            }
            case R.id.deactivate: {
                activeSwitch.setChecked(false);
                if (validateAndSave()) finish();
                return true;
            }
            case R.id.help: {
                // Help opens the manual at starting point 1 and then leaves the switch, going on
                // to the superclass handler.
                ManualActivity.startingPoint = 1;
                startActivity(new Intent(this, ManualActivity.class));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        ETHAMqttService.log("SetBroker", "onResume()");
        // The MQTT service is started on every resume, including the return from the manual.
        ETHAManagerActivity.startMqttService(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("brokerIndex", brokerIndex);
    }
}
