/*
 * Handles a tap on a light's flash control. It shows the general popup centred over the lights
 * list and dims what lies behind it, then hands a FLASH command to the worker thread of that
 * light's broker.
 */
package nl.landanex.erik.ethamanager;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * Lets a light flash through its broker's worker. The row tag is an index into lights.
 */
class FlashClickListener implements View.OnClickListener {

    final EthaManagerAdapter owner;

    FlashClickListener(EthaManagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();

        EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
        EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
        EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);

        // The broker comes from the light's brokerIndex. Command, status 1 and the light index are
        // all set before interrupt(), so the woken worker finds them in place.
        Broker broker = AppState.brokers.get(AppState.lights.get(index).brokerIndex);
        broker.command = "FLASH";
        broker.status = 1;
        broker.index = index;
        broker.worker.interrupt();
    }
}
