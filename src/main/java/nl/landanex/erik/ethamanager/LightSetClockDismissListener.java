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
        // The clock screen opens only if mqttErrorVisible was set true again after the click
        // cleared it. Both values are reset afterwards, so a later dismiss does nothing.
        if (EthaManagerAdapter.mqttErrorVisible) {
            Intent intent = new Intent(parent.popup.context, LightSetClock.class);
            ETHAManagerActivity.pendingRequests = EthaManagerAdapter.selectedIndex;
            parent.popup.context.startActivity(intent);
            EthaManagerAdapter.selectedIndex = -1;
            EthaManagerAdapter.mqttErrorVisible = false;
        }
    }
}
