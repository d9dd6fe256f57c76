package nl.landanex.erik.ethamanager;

class BrokerSetRunnable implements Runnable {
    final MqttRunnable client;

    BrokerSetRunnable(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void run() {
        // Holds SetBroker.lock so the popup state is checked and changed as one step.
        synchronized (SetBroker.lock) {
            ETHAMqttService.log("MqttRunnable[" + client.brokerIndex + "]", "brokerSetNotify()");
            // Acts only on a showing popup whose tag equals this brokerIndex. brokerSet is set
            // before dismiss so the dismiss handling sees success.
            if ((SetBroker.popupBrokerWindow != null) && SetBroker.popupBrokerWindow.isShowing() && (SetBroker.brokerIndexView.getTag() != null) && (((Integer) SetBroker.brokerIndexView.getTag()) == client.brokerIndex)) {
                SetBroker.brokerSet = true;
                SetBroker.popupBrokerWindow.dismiss();
            }
        }
    }
}
