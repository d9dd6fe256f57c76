package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.widget.PopupWindow;

class LightSettingsDismissListener implements PopupWindow.OnDismissListener {
    final LightMenuItemClickListener menuListener;

    LightSettingsDismissListener(LightMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onDismiss() {
        // Opens settings only if solarVisible was raised after the menu item cleared it. If
        // starting the activity throws, the error is printed and both values stay set.
        if (EthaManagerAdapter.solarVisible) {
            try {
                Intent intent = new Intent(menuListener.parent.popup.context, LightSettings.class);
                ETHAManagerActivity.pendingRequests = EthaManagerAdapter.selectedSolarIndex;
                menuListener.parent.popup.context.startActivity(intent);
                EthaManagerAdapter.selectedSolarIndex = -1;
                EthaManagerAdapter.solarVisible = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
