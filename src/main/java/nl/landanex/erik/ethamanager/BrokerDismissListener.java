package nl.landanex.erik.ethamanager;

import android.widget.PopupWindow;

// when the popup window is dismissed by the broker thread, the broker changes are applied, the service is (re)started,
// the brokers are saved, the broker list is updated and the activity is finished
class BrokerDismissListener implements PopupWindow.OnDismissListener
{
    // Variables
    final SetBroker broker;

    // Constructor, to invoke with the parent activity as parameter
    BrokerDismissListener (SetBroker parent)
    {
        this.broker = parent;
    }

    @Override
    public void onDismiss ()
    {
        // The lock keeps other holders of popupLock from changing the lists between taking
        // the last index and removing it.
        synchronized (SetBroker.popupLock)
        {
            ETHAMqttService.log ("SetBroker", "onDismiss(): dismissedByBrokerThread: " + (SetBroker.dismissed ? "true" : "false"));

            // A dismiss that did not come from the broker thread leaves the broker lists
            // untouched.
            if (SetBroker.dismissed)
            {
                // the broker under test is always the last one in the list
                int index = AppState.brokers.size () - 1;
                SetBroker.removeBroker (index);

                // brokerIndex >= 0 means an existing broker was being edited. Otherwise the tested
                // broker is new and stays as the last entry.
                if (SetBroker.brokerIndex >= 0)
                {
                    // remove the test broker from the end, and save the changed details on the existing one
                    AppState.brokers.remove (index);
                    AppState.deletedBrokers.remove (index);

                    broker.broker.stopRequested = false;
                    SetBroker.removeBroker (SetBroker.brokerIndex);
                    AppState.brokers.set (SetBroker.brokerIndex, (Broker) broker.broker.copy ());
                }

                else
                {
                    AppState.brokers.get (index).stopRequested = false;
                    AppState.deletedBrokers.remove (index);
                }

                // The service is started only after the lists are final, so its onStartCommand
                // sees the result and starts or restarts threads for it.
                ETHAManagerActivity.startMqttService (broker.context);
                Broker.saveBrokers (broker.context);

                if (BrokerList.adapter != null)
                {
                    BrokerList.adapter.notifyDataSetChanged ();
                }

                broker.finish ();
            }
        }
    }
}
