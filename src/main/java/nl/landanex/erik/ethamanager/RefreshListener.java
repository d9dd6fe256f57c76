package nl.landanex.erik.ethamanager;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// called by the swipe to refresh of the lights list: asks the service to let all lights identify again
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    // Variables
    final ETHAManagerActivity activity;

    // Constructor, to invoke with the parent activity as parameter
    RefreshListener (ETHAManagerActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public void onRefresh ()
    {
        Intent intent = new Intent (activity, ETHAMqttService.class);
        intent.putExtra ("action", "identify");
        activity.startService (intent);
    }
}
