/*
 * Sends a solar times request for the date the user sets in the picker. It shows the solar times
 * popup with a progress bar and clears the light's stored solarJson. It then gives the light's
 * broker a GET SOLAR command with the date, status 1 and the light index, and interrupts the
 * worker.
 */
package nl.landanex.erik.ethamanager;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;

class SolarTimesDateListener implements DatePickerDialog.OnDateSetListener {
    final LightMenuItemClickListener menuListener;

    SolarTimesDateListener(LightMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // If the broker has no worker thread, nothing is sent and no popup opens; only the picker
        // reference is cleared.
        if (AppState.brokers.get(AppState.lights.get(menuListener.position).brokerIndex).worker != null) {
            ETHAManagerActivity.solarTimesIndex = menuListener.position;
            ETHAManagerActivity.solarTimesPending = false;
            menuListener.parent.popup.solarTimesContents.setVisibility(View.GONE);
            menuListener.parent.popup.solarTimesProgressBar.setVisibility(View.VISIBLE);
            menuListener.parent.popup.solarTimesHeader.setText(menuListener.parent.popup.context.getResources().getString(R.string.solar_times_popup_header, AppState.lights.get(menuListener.position).name));
            menuListener.parent.popup.solarTimesPopup.setBackgroundDrawable(new ColorDrawable());
            menuListener.parent.popup.solarTimesPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
            EthaManagerAdapter.dimBackground(menuListener.parent.popup.solarTimesPopup);
            AppState.lights.get(menuListener.position).solarJson = "";
            // DatePicker months count from 0, so 1 is added: month 0 and day 5 are written as 01
            // and 05 in the YYYY-MM-DD suffix.
            AppState.brokers.get(AppState.lights.get(menuListener.position).brokerIndex).command = "GET SOLAR" + String.format(" %04d-%02d-%02d", year, month + 1, dayOfMonth);
            AppState.brokers.get(AppState.lights.get(menuListener.position).brokerIndex).status = 1;
            AppState.brokers.get(AppState.lights.get(menuListener.position).brokerIndex).index = menuListener.position;
            AppState.brokers.get(AppState.lights.get(menuListener.position).brokerIndex).worker.interrupt();
        }
        menuListener.parent.popup.datePicker = null;
    }
}
