/*
 * Shows a broker's stored error message in the SetBroker popup, but only while that popup is still
 * showing and is tagged with this client's broker index. Otherwise it only logs that the popup is
 * no longer waiting. The error text is made visible and the progress indicator is hidden in the
 * same locked step.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class BrokerErrorRunnable implements Runnable {
    final MqttRunnable client;

    BrokerErrorRunnable(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void run() {
        // Holds SetBroker.popupLock so the popup state is checked and changed as one step.
        synchronized (SetBroker.popupLock) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): brokerMqttErrorMessage: " + AppState.brokers.get(client.brokerIndex).errorMessage);
            // The popup view's tag is unboxed as an Integer and compared with brokerIndex, so a
            // popup opened for another broker is left untouched.
            if ((SetBroker.popup != null) && SetBroker.popup.isShowing() && (SetBroker.popupView.getTag() != null) && (((Integer) SetBroker.popupView.getTag()) == client.brokerIndex)) {
                ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): popupBrokerWindow was still waiting");
                SetBroker.popupText.setText(AppState.brokers.get(client.brokerIndex).errorMessage);
                SetBroker.popupText.setVisibility(View.VISIBLE);
                SetBroker.popupProgress.setVisibility(View.GONE);
            } else {
                ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerErrorNotify(): popupBrokerWindow was no longer waiting");
            }
        }
    }
}
