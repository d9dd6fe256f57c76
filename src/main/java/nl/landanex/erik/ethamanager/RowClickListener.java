/*
 * Toggles a light when its row is clicked. It shows the shared popup and hands the command to the
 * worker of the light's broker.
 */
package nl.landanex.erik.ethamanager;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

class RowClickListener implements View.OnClickListener {

    final EthaManagerAdapter owner;

    RowClickListener(EthaManagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The row's tag holds the light's position in AppState.lights.
        int index = (int) v.getTag();

        EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
        EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
        EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);

        // An active light is sent OFF and an inactive one ON. Command, status and index are all
        // set before the interrupt, so they are in place when the worker wakes.
        AppState.brokers.get(AppState.lights.get(index).brokerIndex).command =
                (AppState.lights.get(index).active) ? "OFF" : "ON";
        AppState.brokers.get(AppState.lights.get(index).brokerIndex).status = 1;
        AppState.brokers.get(AppState.lights.get(index).brokerIndex).index = index;
        AppState.brokers.get(AppState.lights.get(index).brokerIndex).worker.interrupt();
    }
}
