package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.widget.PopupWindow;

class LightSetClockDismissListener implements PopupWindow.OnDismissListener {
    final LightClockClickListener parent;

    LightSetClockDismissListener(LightClockClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss() {
        // The clock screen opens only if clocksReceived was set true again after the click
        // cleared it. Both values are reset afterwards, so a later dismiss does nothing.
        if (EthaManagerAdapter.clocksReceived) {
            Intent intent = new Intent(parent.popup.context, LightSetClock.class);
            ETHAManagerActivity.selectedLightIndex = EthaManagerAdapter.clockIndex;
            parent.popup.context.startActivity(intent);
            EthaManagerAdapter.clockIndex = -1;
            EthaManagerAdapter.clocksReceived = false;
        }
    }
}
