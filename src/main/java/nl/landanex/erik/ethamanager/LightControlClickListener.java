/*
 * Switches the clicked light on or off, or makes it flash, based on flags stored as view tags. It
 * shows the dimmed general popup, marks a refresh pending and fills the light's broker with the
 * command, a status and the light index. Then it interrupts the broker's worker.
 */
package nl.landanex.erik.ethamanager;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

class LightControlClickListener implements View.OnClickListener {
    final EthaManagerAdapter popup;

    LightControlClickListener(EthaManagerAdapter popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Turn the light on/off or let it flash.
        int pos = (Integer) v.getTag(R.id.itemPosition);
        EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
        EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
        EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
        ETHAManagerActivity.refreshPending = true;
        if ((Boolean) v.getTag(R.id.flash)) {
            AppState.brokers.get(AppState.lights.get(pos).brokerIndex).command = "FLASH";
        } else {
            AppState.brokers.get(AppState.lights.get(pos).brokerIndex).command = (Boolean) v.getTag(R.id.switchOn) ? "ON" : "OFF";
        }
        if ((Boolean) v.getTag(R.id.group)) {
            AppState.brokers.get(AppState.lights.get(pos).brokerIndex).status = 5;
        } else {
            AppState.brokers.get(AppState.lights.get(pos).brokerIndex).status = 4;
        }
        AppState.brokers.get(AppState.lights.get(pos).brokerIndex).index = pos;
        AppState.brokers.get(AppState.lights.get(pos).brokerIndex).worker.interrupt();
    }
}
