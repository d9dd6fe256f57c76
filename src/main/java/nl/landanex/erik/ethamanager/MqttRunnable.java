/*
 * Runs one worker loop for the broker entry at brokerIndex in AppState.brokers. It starts an MQTT
 * client connection, then sleeps in growing timed waits and wakes on thread interrupts to carry
 * out the command stored in the entry's status field. All state lives in the shared broker and
 * light lists, so the worker thread and any code holding the same entries read and write the same
 * fields. Failures record an error message and go through requestStop, which either tears the
 * client down for a reconnect or sets the stop command. The setters change light fields and report
 * whether anything changed, which is the flag refreshList takes to re-sort the lights and post an
 * adapter refresh.
 */
package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Init, configure and run the mqtt connection to a broker instance
 */
public class MqttRunnable implements Runnable {
    /**
     * Index into AppState.brokers; every read and write of broker state goes through it, and the
     * light used by the send commands is the broker entry's own index field.
     */
    int brokerIndex;

    /**
     * Used to build the Android MQTT client, to look up ANDROID_ID and to read string resources.
     */
    Context context;
    /**
     * counter is reset to resetValue - 1, so after run's increment the next wait is resetValue
     * seconds, 10 here.
     */
    private int resetValue = 10;
    /**
     * Cap on the wait: once counter passes it, run sets it back to maxCounter, so the waits settle
     * between 59 and 60 seconds.
     */
    private int maxCounter = 59;
    /**
     * One callback object per runnable, attached to each client that brokerConnect creates.
     */
    private org.eclipse.paho.client.mqttv3.MqttCallback callback = new MqttCallbackHandler(this);
    MqttRunnable(Context context, int brokerIndex) {
        this.context = context;
        this.brokerIndex = brokerIndex;
    }

    @Override
    public void run() {
        // Keeps the interrupt for the rest of this pass; the command it signals is handled at the
        // top of the next pass.
        boolean threadInterrupted = false;
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "run(): " + BrokerList.buildUri(AppState.brokers.get(this.brokerIndex).uriType, AppState.brokers.get(this.brokerIndex).hostname, AppState.brokers.get(this.brokerIndex).port));
        // Starting with running false makes the first pass call brokerConnect.
        AppState.brokers.get(this.brokerIndex).running = false;
        // Status 0 matches no command case, so an interrupt with it only leads on to the reconnect
        // check.
        AppState.brokers.get(this.brokerIndex).status = 0;
        AppState.brokers.get(this.brokerIndex).connectFailed = false;
        // Trace: 9 here, raised to 10 just before the first wait.
        AppState.brokers.get(this.brokerIndex).counter = resetValue - 1;

        loop:
        for (; ; ) {
            // Whoever interrupts the worker must set status first, and for sends also command and
            // index, since the switch reads them only after waking.
            if (threadInterrupted) {
                ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "threadInterrupted");
                switch (AppState.brokers.get(this.brokerIndex).status) {
                    case 1: // THREAD_COMMAND_SEND
                        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "THREAD_COMMAND_SEND");
                        // With topicRoot "home", group "kitchen" and name "lamp" the topic is
                        // "home/kitchen/lamp"; an empty group gives "home/lamp". A client torn down
                        // for a reconnect drops the command, as in case 4.
                        if (AppState.brokers.get(this.brokerIndex).client != null)
                        brokerSend(
                                this.brokerIndex,
                                AppState.brokers.get(this.brokerIndex).topic + "/" +
                                        (AppState.lights.get(AppState.brokers.get(this.brokerIndex).index).group.isEmpty() ? "" : (AppState.lights.get(AppState.brokers.get(this.brokerIndex).index).group + "/")) +
                                        AppState.lights.get(AppState.brokers.get(this.brokerIndex).index).mqttTopic,
                                AppState.brokers.get(this.brokerIndex).command
                        );
                        break;

                    case 4: // THREAD_COMMAND_SEND_ALL
                        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "THREAD_COMMAND_SEND_ALL");
                        // Unlike cases 1 and 5, this broadcast also requires the client to report
                        // itself connected.
                        if (AppState.brokers.get(this.brokerIndex).client != null && AppState.brokers.get(this.brokerIndex).client.isConnected()) {
                            brokerSend(
                                    this.brokerIndex,
                                    AppState.brokers.get(this.brokerIndex).topic + "/broadcast",
                                    AppState.brokers.get(this.brokerIndex).command
                            );
                        }
                        break;

                    case 5: // THREAD_COMMAND_SEND_ALL_GROUP
                        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "THREAD_COMMAND_SEND_ALL_GROUP");
                        if (AppState.brokers.get(this.brokerIndex).client != null)
                        brokerSend(
                                this.brokerIndex,
                                AppState.brokers.get(this.brokerIndex).topic + "/" +
                                        AppState.lights.get(AppState.brokers.get(this.brokerIndex).index).group,
                                AppState.brokers.get(this.brokerIndex).command
                        );
                        break;

                    case 2: // THREAD_COMMAND_RESET_COUNTER
                        // reset the counter if not already at zero
                        if (AppState.brokers.get(this.brokerIndex).counter > 0) {
                            // Trace: 9 becomes 10 at the next increment, so the waits start again
                            // at 10 seconds.
                            AppState.brokers.get(this.brokerIndex).counter = resetValue - 1;
                        }
                        break;

                    case 3: // THREAD_COMMAND_STOP
                        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "THREAD_COMMAND_STOP");
                        closeAndStop();
                        AppState.brokers.get(this.brokerIndex).running = false;
                        // Leaving by the label skips the stopRequested block below, so this path
                        // posts no connect or error status.
                        break loop; // leave the thread
                }
                threadInterrupted = false;
            }

            // requestStop also clears running, so this block handles every reconnect as well as
            // the first connect.
            if (!AppState.brokers.get(this.brokerIndex).running) {
                AppState.brokers.get(this.brokerIndex).running = true;
                // Cleared so an earlier failure does not block this pass's wait or the new connect
                // attempt.
                AppState.brokers.get(this.brokerIndex).connectFailed = false;
                if (AppState.brokers.get(this.brokerIndex).stopRequested) {
                    AppState.brokers.get(this.brokerIndex).counter = 29; // keep the counter above 0 while stopping
                }
                // Connecting is asynchronous: this pass goes on to the wait while the result
                // arrives through ConnectListener.
                brokerConnect();
            }

            // While connectFailed is set the wait is skipped, so a failure that cleared running
            // through requestStop leads straight back to brokerConnect on the next pass.
            if (!AppState.brokers.get(this.brokerIndex).connectFailed) {
                // A counter of 0 is left alone and waits with no timeout. Otherwise each pass adds
                // one: 9 to 59 give waits of 10 to 60 seconds, then 60 > 59 sets it to 59, so the
                // waits alternate between 60 and 59. During a stop, 29 becomes 30 for a 30 second
                // wait.
                if (AppState.brokers.get(this.brokerIndex).counter > 0 && AppState.brokers.get(this.brokerIndex).counter++ > maxCounter) {
                    AppState.brokers.get(this.brokerIndex).counter = maxCounter;
                }

                // break the loop every x seconds
                try {
                    waitSeconds(AppState.brokers.get(this.brokerIndex).counter);
                    // Getting here means the wait ran out without an interrupt while a stop was
                    // still requested, which is recorded as a timeout.
                    if (AppState.brokers.get(this.brokerIndex).stopRequested) {
                        setErrorMessage(context.getResources().getString(R.string.broker_error_message_timeout), true);
                    }

                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt status, so this
                    // flag carries it to the next pass.
                    threadInterrupted = true;
                }
            }

            // Checked on every pass, interrupted or not, so a pending stop wins over any status
            // command.
            if (AppState.brokers.get(this.brokerIndex).stopRequested) {
                closeAndStop();

                // BrokerSetRunnable is posted when no error was recorded, BrokerErrorRunnable
                // otherwise.
                if (AppState.brokers.get(this.brokerIndex).errorMessage.isEmpty()) {
                    postConnectStatus();
                } else {
                    postErrorStatus();
                }
                break; // leave the thread
            }
        }
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "run(): finished");
    }

    // connection control
    private void brokerConnect() {
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "brokerConnect()");

        // Once closeAndStop has cleared client, a new client and new connect options are built;
        // otherwise the existing client and its connectOptions are reused.
        if (AppState.brokers.get(this.brokerIndex).client == null) {
            ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "brokerConnect(): new brokerMqttAndroidClient: " + BrokerList.buildUri(AppState.brokers.get(this.brokerIndex).uriType, AppState.brokers.get(this.brokerIndex).hostname, AppState.brokers.get(this.brokerIndex).port));
            String brokerUri = BrokerList.buildUri(AppState.brokers.get(this.brokerIndex).uriType, AppState.brokers.get(this.brokerIndex).hostname, AppState.brokers.get(this.brokerIndex).port);
            // Example: username "user", clientPrefix "App", index 0 and id "abc123" give
            // "user-App-[0]-abc123", slugged to "user-app-[0]-abc123"; with username and prefix
            // both empty the result is "0]-abc123".
            AppState.brokers.get(this.brokerIndex).clientId = toSlug(
                    (AppState.brokers.get(this.brokerIndex).username.isEmpty() ? "" : (AppState.brokers.get(this.brokerIndex).username + "-")) +
                            (AppState.clientPrefix.isEmpty() ? "" : (AppState.clientPrefix + "-[")) +
                            this.brokerIndex + "]-" +
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
            ); // clientId as a lower-case slug without whitespace

            try {
                AppState.brokers.get(this.brokerIndex).client =
                        new org.eclipse.paho.android.service.MqttAndroidClient(context, brokerUri, AppState.brokers.get(this.brokerIndex).clientId);
                // A fresh options object, so no setting carries over from a torn-down client.
                AppState.brokers.get(this.brokerIndex).connectOptions = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

                // The 10 second connection timeout is set only while a stop is requested;
                // otherwise the library default applies.
                if (AppState.brokers.get(this.brokerIndex).stopRequested) {
                    AppState.brokers.get(this.brokerIndex).connectOptions.setConnectionTimeout(10);
                }
                try {
                    // An IllegalArgumentException from setUserName is printed and setup goes on
                    // with the remaining options.
                    AppState.brokers.get(this.brokerIndex).connectOptions.setUserName(AppState.brokers.get(this.brokerIndex).username);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                AppState.brokers.get(this.brokerIndex).connectOptions.setPassword(AppState.brokers.get(this.brokerIndex).password.toCharArray());
                // A non-clean session keeps the broker-side session across reconnects, and
                // automatic reconnect lets the client restore a lost connection on its own.
                AppState.brokers.get(this.brokerIndex).connectOptions.setCleanSession(false);
                AppState.brokers.get(this.brokerIndex).connectOptions.setAutomaticReconnect(true);
                AppState.brokers.get(this.brokerIndex).client.setCallback(callback);
            } catch (Exception exception) {
                // connectFailed skips the connect call below and makes run skip its wait.
                AppState.brokers.get(this.brokerIndex).connectFailed = true;
                setErrorMessage(exception.toString(), true);
            }

        } else {
            ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "brokerConnect(): brokerMqttAndroidClient: " + BrokerList.buildUri(AppState.brokers.get(this.brokerIndex).uriType, AppState.brokers.get(this.brokerIndex).hostname, AppState.brokers.get(this.brokerIndex).port));
        }
        if (!AppState.brokers.get(this.brokerIndex).connectFailed) {
            try {
                // brokerIndex is passed as the user context here, then replaced by the URI on the
                // next line; the token is kept in connectToken.
                AppState.brokers.get(this.brokerIndex).connectToken = AppState.brokers.get(this.brokerIndex).client.connect(AppState.brokers.get(this.brokerIndex).connectOptions, this.brokerIndex, new ConnectListener(this));
                // This URI is the value matchesBroker compares a token's user context against.
                AppState.brokers.get(this.brokerIndex).connectToken.setUserContext(BrokerList.buildUri(AppState.brokers.get(this.brokerIndex).uriType, AppState.brokers.get(this.brokerIndex).hostname, AppState.brokers.get(this.brokerIndex).port));
            } catch (org.eclipse.paho.client.mqttv3.MqttException mqttException) {
                ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "connect(): mqttException:" + mqttException.toString());
                AppState.brokers.get(this.brokerIndex).connectFailed = true;
                setErrorMessage(mqttException.toString(), true);
                requestStop();
            }
        }
    }

    /**
     * Publishes "<clientId> message" as UTF-8, e.g. clientId "user-app-[0]-abc123" and message
     * "on" give "<user-app-[0]-abc123> on". Only MqttException is caught, so callers check client
     * for null first. The client, clientId and connectFailed come from the brokerIndex argument,
     * while setErrorMessage and requestStop act on this.brokerIndex.
     */
    final void brokerSend(int brokerIndex, String topic, String message) {
        ETHAMqttService.log("MqttRunnable[" + brokerIndex + "]", "brokerSend(): topic: '" + topic + "' | message: '" + message + "'");
        try {
            AppState.brokers.get(brokerIndex).client.publish(topic, new org.eclipse.paho.client.mqttv3.MqttMessage((("<" + AppState.brokers.get(brokerIndex).clientId + "> ") + message).getBytes(StandardCharsets.UTF_8)));
        } catch (org.eclipse.paho.client.mqttv3.MqttException mqttException) {
            ETHAMqttService.log("MqttRunnable[" + brokerIndex + "]", "publish(): mqttException: " + mqttException.toString());
            setErrorMessage(mqttException.toString(), true);
            AppState.brokers.get(brokerIndex).connectFailed = true;
            requestStop();
        }
    }

    /**
     * Subscribes to topic + "/#" at QoS 0, which matches the root and every level below it, e.g.
     * "home" and "home/kitchen/lamp". A null client or a failing subscribe records an error, sets
     * connectFailed and goes through requestStop.
     */
    void brokerSubscribe(org.eclipse.paho.client.mqttv3.IMqttToken connectToken) {
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "brokerSubscribe()");
        if (AppState.brokers.get(this.brokerIndex).client == null) {
            ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "brokerSubscribe(): brokerMqttAndroidClient: null");
            setErrorMessage(context.getResources().getString(R.string.broker_error_message_subscription_null_failure), true);
            AppState.brokers.get(this.brokerIndex).connectFailed = true;
            requestStop();
        } else {
            try {
                // The token is kept in subscribeToken; the outcome arrives through
                // SubscribeListener.
                AppState.brokers.get(this.brokerIndex).subscribeToken = AppState.brokers.get(this.brokerIndex).client.subscribe(AppState.brokers.get(this.brokerIndex).topic + "/#", 0, this.brokerIndex, new SubscribeListener(this));
            } catch (org.eclipse.paho.client.mqttv3.MqttException mqttException) {
                ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "subscribe(): mqttException: " + mqttException.toString());
                setErrorMessage(mqttException.toString(), true);
                AppState.brokers.get(this.brokerIndex).connectFailed = true;
                requestStop();
            }
        }
    }

    /**
     * Teardown holds clientLock and ends with client null, so the next brokerConnect builds a
     * fresh client.
     */
    private void closeAndStop() {
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "closeAndStop(): MqttAndroidClient: " + (AppState.brokers.get(this.brokerIndex).client == null ? "null" : BrokerList.buildUri(AppState.brokers.get(brokerIndex).uriType, AppState.brokers.get(brokerIndex).hostname, AppState.brokers.get(brokerIndex).port)));

        // The check is made under the lock, so of a listener's requestStop and the run loop only
        // the first tears the client down.
        synchronized (AppState.brokers.get(brokerIndex).lock) {
            if (AppState.brokers.get(this.brokerIndex).client != null) {
                AppState.brokers.get(this.brokerIndex).client.unregisterResources();
                AppState.brokers.get(this.brokerIndex).client.close();
                // A failing disconnect is only printed, so the callback is still cleared and
                // client still set to null.
                try {
                    AppState.brokers.get(this.brokerIndex).client.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppState.brokers.get(this.brokerIndex).client.setCallback(null);
                AppState.brokers.get(this.brokerIndex).client = null;
            }
        }
    }

    /**
     * Clears running so the next pass of run either reconnects or stops. When this runs on the
     * worker thread itself, as from brokerSend inside the command switch, interrupt only sets the
     * interrupt flag, so the next waitSeconds throws at once and run handles the new status.
     */
    final void requestStop() {
        AppState.brokers.get(this.brokerIndex).running = false; // not running anymore
        // With activityActive and no user stop, the client is closed now and command 0 leaves the
        // loop to reconnect on its next pass.
        if (ETHAManagerActivity.activityActive && !AppState.brokers.get(this.brokerIndex).stopRequested) {
            closeAndStop();
            AppState.brokers.get(this.brokerIndex).status = 0;
        } else {
            // Status 3 makes the next interrupted pass close the client and leave the loop.
            AppState.brokers.get(this.brokerIndex).status = 3; // THREAD_COMMAND_STOP
        }

        if (AppState.brokers.get(this.brokerIndex).counter == 0) { // waiting without timeout, interrupt the thread
            AppState.brokers.get(this.brokerIndex).counter = resetValue - 1;
            AppState.brokers.get(this.brokerIndex).worker.interrupt();
        }
        // interrupt at once when a stop was requested
        if (AppState.brokers.get(this.brokerIndex).stopRequested) {
            AppState.brokers.get(this.brokerIndex).worker.interrupt();
        }
    }

    // helper functions
    private void waitSeconds(int seconds) throws InterruptedException {
        ETHAMqttService.log("MqttRunnable[" + this.brokerIndex + "]", "freeze(): " + seconds + " seconds");
        // The lock object is local, so nothing can notify it and the wait ends only on timeout or
        // interrupt. Example: 10 waits 10000 ms, and 0 waits until interrupted.
        Object lock = new Object();
        synchronized (lock) {
            lock.wait(seconds * 1000);
        }
    }

    // modifiers
    boolean setOnline(int lightIndex, boolean online) {
        // Stores online in the light's on field. Like the other light setters it writes only on a
        // change and returns whether it did, the flag refreshList(boolean) takes.
        boolean modified;
        if (AppState.lights.get(lightIndex).on != online) {
            AppState.lights.get(lightIndex).on = online;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setActive(int lightIndex, boolean active) {
        boolean modified;
        if (AppState.lights.get(lightIndex).active != active) {
            AppState.lights.get(lightIndex).active = active;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setOwnClock(int lightIndex, boolean ownClock) {
        boolean modified;
        if (AppState.lights.get(lightIndex).ownClock != ownClock) {
            AppState.lights.get(lightIndex).ownClock = ownClock;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setFlash(int lightIndex, boolean flash) {
        boolean modified;
        if (AppState.lights.get(lightIndex).flash != flash) {
            AppState.lights.get(lightIndex).flash = flash;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    /**
     * Returns true only when the message changed and refresh is false; with refresh set it already
     * calls refreshList(true) and returns false, so the caller has nothing left to refresh. An
     * equal message returns false and refreshes nothing.
     */
    boolean setErrorMessage(String errorMessage, boolean refresh) {
        boolean modified;
        if (!AppState.brokers.get(this.brokerIndex).errorMessage.equals(errorMessage)) {
            AppState.brokers.get(this.brokerIndex).errorMessage = errorMessage;
            if (refresh) {
                // This also re-sorts AppState.lights, even though the message belongs to the
                // broker.
                refreshList(true);
                modified = false;
            } else {
                modified = true;
            }
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setSerial(int lightIndex, String serial) {
        boolean modified;
        if (!AppState.lights.get(lightIndex).serial.equals(serial)) {
            AppState.lights.get(lightIndex).serial = serial;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setInProgram(int lightIndex, boolean inProgram) {
        boolean modified;
        if (AppState.lights.get(lightIndex).inProgram != inProgram) {
            AppState.lights.get(lightIndex).inProgram = inProgram;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setEventsJson(int lightIndex, String eventsJson) {
        // eventsPending is set on an index match even when the text is equal.
        if(lightIndex == ETHAManagerActivity.eventsIndex) {
            ETHAManagerActivity.eventsPending = true;
        }
        boolean modified;
        if (!AppState.lights.get(lightIndex).eventsJson.equals(eventsJson)) {
            AppState.lights.get(lightIndex).eventsJson = eventsJson;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setSolarJson(int lightIndex, String solarJson) {
        // solarTimesPending is set on an index match even when the text is equal.
        if(lightIndex == ETHAManagerActivity.solarTimesIndex) {
            ETHAManagerActivity.solarTimesPending = true;
        }
        boolean modified;
        if (!AppState.lights.get(lightIndex).solarJson.equals(solarJson)) {
            AppState.lights.get(lightIndex).solarJson = solarJson;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setRestartable(int lightIndex, boolean restartable) {
        boolean modified;
        if (AppState.lights.get(lightIndex).restartable != restartable) {
            AppState.lights.get(lightIndex).restartable = restartable;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    boolean setName(int lightIndex, String name) {
        boolean modified = false;
        if (!AppState.lights.get(lightIndex).name.equals(name)) {
            AppState.lights.get(lightIndex).name = name;
            modified = true;
        }
        return modified;
    }

    /**
     * A null token, or a null getUserContext() result, counts as a match. Otherwise it is compared with this
     * broker's URI.
     */
    final boolean matchesBroker(org.eclipse.paho.client.mqttv3.IMqttToken token) {
        return token == null || token.getUserContext() == null ||
                token.getUserContext().equals(BrokerList.buildUri(AppState.brokers.get(brokerIndex).uriType, AppState.brokers.get(brokerIndex).hostname, AppState.brokers.get(brokerIndex).port));
    }

    boolean setGroupName(int lightIndex, String groupName) {
        boolean modified = false;
        if (!AppState.lights.get(lightIndex).groupName.equals(groupName)) {
            AppState.lights.get(lightIndex).groupName = groupName;
            modified = true;
        }
        return modified;
    }

    boolean setStatusMessage(int lightIndex, String statusMessage) {
        boolean modified;
        if (!AppState.lights.get(lightIndex).statusMessage.equals(statusMessage)) {
            AppState.lights.get(lightIndex).statusMessage = statusMessage;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    private void postConnectStatus() {
        AppState.post(new BrokerSetRunnable(this));
    }

    private void postErrorStatus() {
        AppState.post(new BrokerErrorRunnable(this));
    }

    private String toSlug(String input) {
        // Trimming first keeps edge whitespace from turning into dashes, and each whitespace run
        // becomes one dash, e.g. "  My Phone X " gives "my-phone-x".
        return input.trim().replaceAll("\\s+", "-").toLowerCase();
    }

    // refresh list
    void refreshList(boolean modified) {
        if (modified) {
            // Sorts AppState.lights in place on the calling thread, so a light index saved before
            // this call may point at a different light afterwards.
            Collections.sort(AppState.lights);

            // The refresh is posted only when an adapter exists; the sort above happens either
            // way.
            if (ETHAManagerActivity.adapter != null) {
                AppState.post(new NotifyDataSetChangedRunnable(this));
            }
        }
    }
}
