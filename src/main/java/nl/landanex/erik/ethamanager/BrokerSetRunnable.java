package nl.landanex.erik.ethamanager;

class BrokerSetRunnable implements Runnable {
    final MqttRunnable client;

    BrokerSetRunnable(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void run() {
        // Holds SetBroker.popupLock so the popup state is checked and changed as one step.
        synchronized (SetBroker.popupLock) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerSetNotify()");
            // Acts only on a showing popup whose tag equals this brokerIndex. dismissed is set
            // before dismiss so the dismiss handling sees success.
            if ((SetBroker.popup != null) && SetBroker.popup.isShowing() && (SetBroker.popupView.getTag() != null) && (((Integer) SetBroker.popupView.getTag()) == client.brokerIndex)) {
                SetBroker.dismissed = true;
                SetBroker.popup.dismiss();
            }
        }
    }
}
