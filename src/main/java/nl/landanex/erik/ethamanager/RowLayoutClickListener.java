package nl.landanex.erik.ethamanager;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * A tap on the row of a light that does not answer shows why, in the MQTT error popup. The row
 * tag is an index into lights.
 */
class RowLayoutClickListener implements View.OnClickListener {

    final EthaManagerAdapter adapter;

    RowLayoutClickListener(EthaManagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();

        adapter.mqttErrorHeader.setText(AppState.lights.get(index).name);
        adapter.mqttErrorText.setText(AppState.lights.get(index).statusMessage);
        adapter.mqttErrorPopup.setBackgroundDrawable(new ColorDrawable());
        adapter.mqttErrorPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
        EthaManagerAdapter.dimBackground(adapter.mqttErrorPopup);
    }
}
