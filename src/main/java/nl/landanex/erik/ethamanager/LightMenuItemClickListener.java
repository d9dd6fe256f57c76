/*
 * Carries out the option picked from a light's row menu, for the light index the listener was
 * built with. Most items follow one request pattern: show a dimmed popup over the lights list, set
 * the light's broker command, status 1 and light index, then interrupt that broker's worker.
 * Events and settings first prepare popup or flag state. Solar times first asks for a date through
 * a DatePickerDialog, and reload also marks a refresh pending.
 */
package nl.landanex.erik.ethamanager;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Calendar;

class LightMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final LightMenuClickListener parent;
    final int position;

    LightMenuItemClickListener(LightMenuClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every branch finds the broker through AppState.lights.get(position).brokerIndex, so
        // position must still point to the same light when the item is clicked.
        switch (item.getItemId()) {
            case R.id.lights_row_menu_events:
                ETHAManagerActivity.eventsIndex = position;
                ETHAManagerActivity.eventsPending = false;
                // The events popup opens showing only the progress bar and a header with the
                // light's name.
                parent.popup.eventsContents.setVisibility(View.GONE);
                parent.popup.eventsProgressBar.setVisibility(View.VISIBLE);
                parent.popup.eventsHeader.setText(parent.popup.context.getResources().getString(R.string.events_popup_header, AppState.lights.get(position).name));
                parent.popup.eventsPopup.setBackgroundDrawable(new ColorDrawable());
                parent.popup.eventsPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(parent.popup.eventsPopup);
                // eventsJson is emptied before the request is sent, so text from an earlier
                // request does not stay in it.
                AppState.lights.get(position).eventsJson = "";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "GET EVENTS";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                // Interrupting last means command, status and index are all set before the worker
                // is disturbed.
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                break;

            case R.id.lights_row_menu_solar_times:
                // The picker opens on today's date; Calendar and DatePickerDialog both count
                // months from 0, so the month passes through unchanged.
                final Calendar c = Calendar.getInstance();
                // SolarTimesDateListener sends the request once a date is set; the dialog is kept
                // in the adapter's datePicker field, which that listener clears.
                parent.popup.datePicker = new DatePickerDialog(parent.popup.context, new SolarTimesDateListener(this), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                parent.popup.datePicker.setTitle(parent.popup.context.getResources().getString(R.string.solar_times_datepicker_message));
                parent.popup.datePicker.show();
                break;

            case R.id.lights_row_menu_settings:
                // The light is remembered and configurationReceived cleared. LightSettingsDismissListener
                // opens settings only if the flag is set again before the popup is dismissed.
                EthaManagerAdapter.configurationIndex = position;
                EthaManagerAdapter.configurationReceived = false;
                EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
                EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "GET CONFIGURATION";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                EthaManagerAdapter.generalPopup.setOnDismissListener(new LightSettingsDismissListener(this));
                break;

            // Power off, reboot and restart only send their command with status 1 and open no
            // further screen from here.
            case R.id.lights_row_menu_poweroff:
                EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
                EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "POWEROFF";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                break;

            case R.id.lights_row_menu_reboot:
                EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
                EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "REBOOT";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                break;

            // Reachable only when the light is on and restartable, since LightMenuClickListener
            // disables this item otherwise.
            case R.id.lights_row_menu_restart:
                EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
                EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "RESTART";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                break;

            case R.id.lights_row_menu_reload:
                EthaManagerAdapter.generalPopup.setBackgroundDrawable(new ColorDrawable());
                EthaManagerAdapter.generalPopup.showAtLocation(ETHAManagerActivity.lightsList, Gravity.CENTER, 0, 0);
                EthaManagerAdapter.dimBackground(EthaManagerAdapter.generalPopup);
                // Reload is the one menu item that also sets refreshPending, as the on/off control
                // does.
                ETHAManagerActivity.refreshPending = true;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).command = "RELOAD";
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).status = 1;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).index = position;
                AppState.brokers.get(AppState.lights.get(position).brokerIndex).worker.interrupt();
                break;

        }
        // Returning true marks the click as handled for every item, including IDs that have no
        // case.
        return true;
    }
}
