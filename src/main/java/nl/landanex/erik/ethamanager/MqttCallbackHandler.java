/*
 * Receives MQTT callbacks for one broker client and turns them into changes to the shared light
 * list. A lost connection stores an error on the broker and marks that broker's lights offline
 * with the error, then refreshes and stops the client. Each payload must begin with "<clientId> ",
 * and messages sent with this broker's own client id are dropped. The rest are dispatched on their
 * first word in processMessage, which finds the light by topic and collects a changed flag from
 * the client setters. Waiting popups are woken by setting a static flag before dismissing them,
 * and the list is refreshed once at the end.
 */
package nl.landanex.erik.ethamanager;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

class MqttCallbackHandler implements MqttCallbackExtended {
    final MqttRunnable client;

    MqttCallbackHandler(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Only logs. A reconnect changes no broker or light state here.
        ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "connectComplete()" + (reconnect ? ": reconnect" : ""));
    }

    @Override
    public void connectionLost(final Throwable cause) {
        ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "connectionLost(): exception: " + ((cause == null) ? "null" : cause.toString()) + " | ETHAManagerActivity.activityActive: " + (ETHAManagerActivity.activityActive ? "true" : "false"));
        // Runs only when the broker has a port. A null cause is replaced by a localized "reason
        // unknown" text.
        if (AppState.brokers.get(client.brokerIndex).port != null) {
            boolean changed = client.setErrorMessage((cause == null ? client.context.getResources().getString(R.string.broker_error_message_connection_lost_reason_unknown) : cause.toString()), false);
            for (int i = 0; i < AppState.lights.size(); i++) {
                if (AppState.lights.get(i).brokerIndex == client.brokerIndex) {
                    // Uses |= rather than || so every light on this broker is set offline and
                    // shows the broker's error, not just the first one.
                    changed |= client.setOnline(i, false);
                    // Each light gets the broker's errorMessage as read after setErrorMessage has
                    // run above.
                    changed |= client.setStatusMessage(i, AppState.brokers.get(client.brokerIndex).errorMessage);
                }
            }
            // The list is refreshed once, after every light has been updated, and only then is the
            // client asked to stop.
            client.refreshList(changed);
            client.requestStop();
        }
    }

    //Handled messages:
    //'STATE' <JSON>              Current light state
    //'TERMINATING'               Light is terminating
    //'EVENTS' <STRING>
    //'SOLAR' <STRING>
    //'JSON UPDATED'
    //'JSON' <STRING>
    //'CONFIGURATION ERROR'
    //'CONFIGURATION UPDATED'
    //'CONFIGURATION' <STRING>
    @Override
    public void messageArrived(String topic, final MqttMessage message) {
        // The payload is decoded as UTF-8. If decoding throws, payload stays empty and falls
        // through to the invalid-message log below.
        byte[] data = message.getPayload();
        String payload = "";
        try {
            payload = new String(data, StandardCharsets.UTF_8);
        } catch (Exception ignore) {
        }
        // Example: "<abc> STATE {...}" gives pos 4, remoteClientId "abc", and the text passed on
        // is "STATE {...}". "<> x" gives pos 1 and an empty id, so it is logged as invalid.
        if (payload.startsWith("<")) {
            final int pos = payload.indexOf("> ");
            final String remoteClientId = (pos > 0) ? payload.substring(1, pos) : "";
            if (!remoteClientId.isEmpty()) {
                if (!remoteClientId.equals(AppState.brokers.get(client.brokerIndex).clientId)) { //Discard own messages
                    processMessage(remoteClientId, topic, payload.substring(pos + 2));
                }
                // Returns for this broker's own messages too, so they are not logged as invalid.
                return;
            }
        }
        // Reached when the payload lacks a leading "<", lacks "> ", or carries an empty client id.
        ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "messageArrived(): Invalid MQTT message on topic: '" + topic + "' | message: '" + payload + "'");
    }

    void processMessage(final String remoteClientId, final String topic, final String text) {
        ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "messageArrived(): remoteClientId: '" + remoteClientId + "' | topic: '" + topic + "' | message: '" + text + "'");
        // Splitting on whitespace always yields at least one element, so args[0] is safe even for
        // an empty text.
        final String[] args = text.split("\\s+");
        boolean changed = false;

        // Finds the light on this broker whose full topic matches. For broker topic "home", group
        // "garden" and mqttTopic "lamp1" that is "home/garden/lamp1", or "home/lamp1" with an
        // empty group. The index stays -1 when no light matches.
        int index = -1;
        for (int i = 0; i < AppState.lights.size(); i++) {
            if (AppState.lights.get(i).brokerIndex == client.brokerIndex) {
                if (topic.equals(AppState.brokers.get(client.brokerIndex).topic + "/" + (AppState.lights.get(i).group.isEmpty() ? "" : AppState.lights.get(i).group + "/") + AppState.lights.get(i).mqttTopic)) {
                    index = i;
                    break;
                }
            }
        }
        if (args[0].equals("STATE") && (args.length > 1)) {
            int intervalsPerDay = 0;
            String groupName = "";
            String name = "";
            String group = "";
            String mqttTopic = "";
            boolean active = false;
            boolean restartable = false;
            boolean flash = false;
            boolean inProgram = false;
            String ownerCode = "";
            boolean ownClock = false;
            String serial = "";

            try {
                // getString, getBoolean and getInt throw JSONException on a missing or wrong-typed
                // key. Fields read before the failure keep their parsed values and later ones keep
                // the defaults above.
                final JSONObject jObject = new JSONObject(text.replaceFirst("STATE ", ""));
                groupName = jObject.getString("gn");
                name = jObject.getString("ln");
                group = jObject.getString("gr");
                mqttTopic = jObject.getString("id");
                active = jObject.getBoolean("lo");
                restartable = jObject.getBoolean("sd");
                intervalsPerDay = jObject.getInt("df");
                flash = jObject.getBoolean("fl");
                inProgram = jObject.getBoolean("po");
                ownerCode = jObject.getString("sa");
                ownClock = jObject.getBoolean("sc");
                serial = jObject.getString("hn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The state is accepted only if the topic matches the group and id reported inside the
            // JSON. If parsing failed before "gr" and "id" were read, both are empty and the topic
            // must equal the broker topic followed by "/".
            if (topic.equals(AppState.brokers.get(client.brokerIndex).topic + "/" + (group.isEmpty() ? "" : group + "/") + mqttTopic)) {
                boolean inserted = false;
                // A light not yet known is appended with placeholder flags and a "nothing received
                // yet" status. The inserted flag then forces a refresh.
                if (index == -1) {
                    AppState.lights.add(new LightEntry(client.brokerIndex, groupName, name, group, mqttTopic, false, false, false, client.context.getResources().getString(R.string.lights_error_message_nothing_received_yet), "", "", "", 0, false, false, "", ownerCode, ownClock, serial));
                    index = AppState.lights.size() - 1;
                    inserted = true;
                }
                // statusMessage is written directly, so changing it does not count toward changed.
                AppState.lights.get(index).statusMessage = client.context.getResources().getString(R.string.lights_error_message_connected);
                // Non-short-circuit | makes every setter run even after an earlier one reports a
                // change. A pending refreshPending forces a refresh and is cleared next.
                changed |= inserted
                        | client.setGroupName(index, groupName)
                        | client.setName(index, name)
                        | client.setActive(index, active)
                        | client.setOnline(index, true)
                        | client.setRestartable(index, restartable)
                        | client.setFlash(index, flash)
                        | client.setInProgram(index, inProgram)
                        | client.setOwnClock(index, ownClock)
                        | client.setSerial(index, serial)
                        | ETHAManagerActivity.refreshPending;
                // Cleared only after being folded into changed, so the pending refresh is consumed
                // by this message.
                ETHAManagerActivity.refreshPending = false;
                // intervalsPerDay and ownerCode are written directly and never count as a change.
                AppState.lights.get(index).intervalsPerDay = intervalsPerDay;
                AppState.lights.get(index).ownerCode = ownerCode;
            }
        } else {
            // Every message other than STATE applies only to a light already found by topic.
            if (index >= 0) {
                if (args[0].equals("TERMINATING")) {
                    changed |= client.setActive(index, false);
                    changed |= client.setOnline(index, false);
                    changed |= client.setStatusMessage(index, client.context.getResources().getString(R.string.lights_error_message_has_terminated));
                } else {
                    if (args[0].equals("EVENTS") && args.length > 1) {
                        changed |= client.setOnline(index, true);
                        changed |= client.setEventsJson(index, text.replaceFirst("EVENTS ", ""));
                    } else {
                        if (args[0].equals("SOLAR") && args.length > 1) {
                            changed |= client.setOnline(index, true);
                            changed |= client.setSolarJson(index, text.replaceFirst("SOLAR ", ""));
                        } else {
                            if (text.equals("JSON UPDATED")) {
                                // The result of setOnline is not added to changed here, so this
                                // message alone does not mark the list as changed.
                                client.setOnline(index, true);
                                // The clock popup is closed only if it was waiting on this same
                                // light, with clocksUpdated set first so the popup's dismiss
                                // handling can read it.
                                if (LightSetClock.pendingLightIndex == index) {
                                    if (LightSetClock.popupWindow != null && LightSetClock.popupWindow.isShowing()) {
                                        LightSetClock.clocksUpdated = true;
                                        LightSetClock.popupWindow.dismiss();
                                    }
                                }
                            } else {
                                if (args[0].equals("JSON") && args.length > 1) {
                                    changed |= client.setOnline(index, true);
                                    // The clocks JSON is stored as received after the first "JSON
                                    // " is removed.
                                    AppState.lights.get(index).clocksJson = text.replaceFirst("JSON ", "");
                                    // clocksReceived is set before dismiss so the popup's
                                    // dismiss handling sees it.
                                    if (EthaManagerAdapter.clockIndex == index && EthaManagerAdapter.generalPopup.isShowing()) {
                                        EthaManagerAdapter.clocksReceived = true;
                                        EthaManagerAdapter.generalPopup.dismiss();
                                    }
                                } else {
                                    // configurationError is set before dismiss so the dismiss handling
                                    // can read it.
                                    if (text.equals("CONFIGURATION ERROR")) {
                                        client.setOnline(index, true);
                                        // The settings popup reacts only when it is open for this
                                        // light.
                                        if (LightSettings.popupLightIndex == index) {
                                            if (LightSettings.popup != null && LightSettings.popup.isShowing()) {
                                                LightSettings.configurationError = true;
                                                LightSettings.popup.dismiss();
                                            }
                                        }
                                    } else {
                                        if (text.equals("CONFIGURATION UPDATED")) {
                                            client.setOnline(index, true);
                                            if (LightSettings.popupLightIndex == index) {
                                                if (LightSettings.popup != null && LightSettings.popup.isShowing()) {
                                                    // For an update, configurationUpdated is set instead, before
                                                    // dismiss.
                                                    LightSettings.configurationUpdated = true;
                                                    LightSettings.popup.dismiss();
                                                }
                                            }
                                        } else {
                                            // The configuration text is stored raw, and the
                                            // general popup is closed only if it requested this
                                            // light's configuration.
                                            if (args[0].equals("CONFIGURATION") && args.length > 1) {
                                                changed |= client.setOnline(index, true);
                                                AppState.lights.get(index).configuration = text.replaceFirst("CONFIGURATION ", "");
                                                // configurationReceived is set before dismiss so the popup's
                                                // dismiss handling sees it.
                                                if (EthaManagerAdapter.configurationIndex == index && EthaManagerAdapter.generalPopup.isShowing()) {
                                                    EthaManagerAdapter.configurationReceived = true;
                                                    EthaManagerAdapter.generalPopup.dismiss();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list is refreshed only when a light was found or inserted. A STATE whose topic check
        // failed for an unknown light triggers no refresh.
        if (index >= 0)
            client.refreshList(changed);
    }

    /**
     * Outgoing delivery is not tracked.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
