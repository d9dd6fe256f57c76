package nl.landanex.erik.ethamanager;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Result of subscribing the broker topics. A thread that only tests the broker reports and stops;
 * a service thread asks all lights to identify. A failure is handled as in ConnectListener.
 */
class SubscribeListener extends ConnectListener {

    SubscribeListener(MqttRunnable _client) {
        super(_client);
    }

    // a subscribe token carries the broker index, not the URI: the connect it runs on tells
    @Override
    boolean matches(IMqttToken asyncActionToken) {
        return client.matchesBroker(AppState.brokers.get(client.brokerIndex).connectToken);
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (matches(asyncActionToken)) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "subscribe(): onSuccess");
            if (AppState.brokers.get(client.brokerIndex).stopRequested) {
                client.requestStop();
            } else {
                client.brokerSend(client.brokerIndex, AppState.brokers.get(client.brokerIndex).topic + "/broadcast", "IDENTIFY");
            }
        }
    }
}
