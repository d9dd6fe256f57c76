package nl.landanex.erik.ethamanager;

import android.view.View;

/**
 * Shows the broker's MQTT error in the broker popup, if that popup is still waiting on this
 * broker.
 */
class BrokerErrorRunnable implements Runnable {
    final MqttRunnable client;

    BrokerErrorRunnable(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void run() {
        // Holds SetBroker.lock so the popup state is checked and changed as one step.
        synchronized (SetBroker.lock) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): brokerMqttErrorMessage: " + AppState.brokers.get(client.brokerIndex).mqttErrorMessage);
            // The popup tag must equal this brokerIndex, so an error from another broker never
            // lands in the wrong popup.
            if ((SetBroker.popupBrokerWindow != null) && SetBroker.popupBrokerWindow.isShowing() && (SetBroker.brokerIndexView.getTag() != null) && (((Integer) SetBroker.brokerIndexView.getTag()) == client.brokerIndex)) {
                ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): popupBrokerWindow was still waiting");
                SetBroker.errorText.setText(AppState.brokers.get(client.brokerIndex).mqttErrorMessage);
                SetBroker.errorText.setVisibility(View.VISIBLE);
                SetBroker.waitingView.setVisibility(View.GONE);
            } else {
                ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): popupBrokerWindow was no longer waiting");
            }
        }
    }
}
