/*
 * Tells the main activity's list adapter that its data changed, so the list view redraws.
 */
package nl.landanex.erik.ethamanager;

class NotifyDataSetChangedRunnable implements Runnable {
    final MqttRunnable client;

    NotifyDataSetChangedRunnable(MqttRunnable _client) {
        client = _client;
    }

    @Override
    public void run() {
        ETHAManagerActivity.adapter.notifyDataSetChanged();
    }
}
