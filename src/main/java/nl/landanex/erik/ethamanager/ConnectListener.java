package nl.landanex.erik.ethamanager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Result of a broker connect: on success the broker topics are subscribed. On failure, here and
 * in SubscribeListener, the error is stored and the thread is asked to stop or reconnect. Tokens
 * of another broker are ignored.
 */
class ConnectListener implements IMqttActionListener {
    final MqttRunnable client;

    ConnectListener(MqttRunnable _client) {
        client = _client;
    }

    // whether the token belongs to this broker as it is configured now
    boolean matches(IMqttToken asyncActionToken) {
        return client.matchesBroker(asyncActionToken);
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (matches(asyncActionToken)) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "connect(): onSuccess");
            client.brokerSubscribe(asyncActionToken);
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        if (matches(asyncActionToken)) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "onFailure(): " + exception);
            client.setErrorMessage(String.valueOf(exception), true);
            AppState.brokers.get(client.brokerIndex).connectFailed = true;
            client.requestStop();
        }
    }
}
