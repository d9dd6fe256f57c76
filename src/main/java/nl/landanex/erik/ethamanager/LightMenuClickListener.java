/*
 * Opens the options menu for a light row, with its icons forced visible. Item clicks go to a
 * LightMenuItemClickListener bound to that light's index. Before the menu shows, its items are
 * enabled according to the light's current state.
 */
package nl.landanex.erik.ethamanager;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

class LightMenuClickListener implements View.OnClickListener {
    final EthaManagerAdapter popup;

    LightMenuClickListener(EthaManagerAdapter popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Pop-up with options.
        PopupMenu popup = new PopupMenu(this.popup.context, v);

        this.popup.forceShowMenuIcons(popup);
        popup.getMenuInflater().inflate(R.menu.lights_row_menu, popup.getMenu());
        // The tag is the light's index in AppState.lights.
        final int position = (Integer) v.getTag();
        popup.setOnMenuItemClickListener(new LightMenuItemClickListener(this, position));
        Menu menu = popup.getMenu();

        // Disable items based on system state.
        menu.findItem(R.id.lights_row_menu_events).setEnabled(AppState.lights.get(position).on);
        menu.findItem(R.id.lights_row_menu_solar_times).setEnabled(AppState.lights.get(position).on);
        menu.findItem(R.id.lights_row_menu_settings).setEnabled(AppState.lights.get(position).on);
        menu.findItem(R.id.lights_row_menu_poweroff).setEnabled(AppState.lights.get(position).on);
        menu.findItem(R.id.lights_row_menu_reboot).setEnabled(AppState.lights.get(position).on);
        menu.findItem(R.id.lights_row_menu_restart).setEnabled(AppState.lights.get(position).on && AppState.lights.get(position).restartable);
        menu.findItem(R.id.lights_row_menu_reload).setEnabled(AppState.lights.get(position).on);

        popup.show();
    }
}
