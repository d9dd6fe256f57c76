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
        // Opens settings only if configurationReceived was raised after the menu item cleared it. If
        // starting the activity throws, the error is printed and both values stay set.
        if (EthaManagerAdapter.configurationReceived) {
            try {
                Intent intent = new Intent(menuListener.parent.popup.context, LightSettings.class);
                ETHAManagerActivity.selectedLightIndex = EthaManagerAdapter.configurationIndex;
                menuListener.parent.popup.context.startActivity(intent);
                EthaManagerAdapter.configurationIndex = -1;
                EthaManagerAdapter.configurationReceived = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
