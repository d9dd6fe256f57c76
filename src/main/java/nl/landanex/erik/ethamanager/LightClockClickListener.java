/*
 * Starts a clock request for the clicked light. It records the light index, shows the dimmed
 * general popup, gives the light's broker a GET JSON command and interrupts that broker's worker.
 * LightSetClockDismissListener later opens the clock screen if clocksReceived was set while the
 * popup was up.
 */
package nl.landanex.erik.ethamanager;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

class LightClockClickListener implements View.OnClickListener {
    final EthaManagerAdapter popup;

    LightClockClickListener(EthaManagerAdapter popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        EthaManagerAdapter.clockIndex = (Integer) v.getTag();
        // Cleared here so that the dismiss listener opens the clock screen only if the flag is set
        // again after this click.
        EthaManagerAdapter.clocksReceived = false;
        EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
        EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
        EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
        AppState.brokers.get(AppState.lights.get(EthaManagerAdapter.clockIndex).brokerIndex).command = "GET JSON";
        AppState.brokers.get(AppState.lights.get(EthaManagerAdapter.clockIndex).brokerIndex).status = 1;
        AppState.brokers.get(AppState.lights.get(EthaManagerAdapter.clockIndex).brokerIndex).index = EthaManagerAdapter.clockIndex;
        // The command, status and index are all set before the interrupt, so the request is
        // complete when the worker is disturbed.
        AppState.brokers.get(AppState.lights.get(EthaManagerAdapter.clockIndex).brokerIndex).worker.interrupt();
        EthaManagerAdapter.generalPopup.setOnDismissListener(new LightSetClockDismissListener(this));
    }
}
