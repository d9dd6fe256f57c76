package nl.landanex.erik.ethamanager;

// posted by the service after each start command: updates the empty view, the swipe refresh and the lights list
class ServiceCallback implements Runnable
{
    // Variables
    final ETHAMqttService service;

    // Constructor, to invoke with the service as parameter
    ServiceCallback (ETHAMqttService service)
    {
        this.service = service;
    }

    @Override
    public void run ()
    {
        ETHAManagerActivity.setLoading (ETHAMqttService.anyBrokerActive);
        ETHAManagerActivity.stopRefreshing ();
        ETHAManagerActivity.adapter.notifyDataSetChanged ();
    }
}
