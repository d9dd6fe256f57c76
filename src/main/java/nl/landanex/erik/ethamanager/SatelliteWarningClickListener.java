/*
 * Shows a lasting snackbar that tells the user the clicked satellite light does not keep its own
 * clock and names the light that owns it. The owner is the first light in AppState.lights with the
 * same serial and group and an empty ownerCode. When no light matches, a generic owner text is
 * used instead.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class SatelliteWarningClickListener implements View.OnClickListener {
    final EthaManagerAdapter popup;

    SatelliteWarningClickListener(EthaManagerAdapter popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // The tag is the satellite's index in AppState.lights.
        int itemIndex = (Integer) v.getTag();
        int ownerIndex;
        String satelliteLabel, ownerLabel, ownerName;

        // The search can stop on the clicked light itself if its own ownerCode is empty; when
        // nothing matches, ownerIndex ends equal to the list size.
        for (ownerIndex = 0; ownerIndex < AppState.lights.size(); ownerIndex++) {
            if (AppState.lights.get(ownerIndex).serial.equals(AppState.lights.get(itemIndex).serial) &&
                    AppState.lights.get(ownerIndex).group.equals(AppState.lights.get(itemIndex).group) &&
                    AppState.lights.get(ownerIndex).ownerCode.isEmpty())
            {
                break;
            }
        }
        // ownerIndex < AppState.lights.size() means we found the owner, else the owner is unknown
        ownerName = ownerIndex < AppState.lights.size() ? AppState.lights.get(ownerIndex).name : "";
        ownerLabel = ownerIndex < AppState.lights.size() ? (AppState.lights.get(ownerIndex).group.isEmpty() ? "" : " (" + AppState.lights.get(ownerIndex).groupName + ")" ) : "";
        // ownerName is reused to hold the whole owner phrase: part2a with the owner's name and
        // group label, or part2b when no owner was found.
        ownerName = ownerIndex < AppState.lights.size() ?
                popup.context.getResources().getString(R.string.set_clock_satellite_not_own_clock_part2a, ownerName, ownerLabel) :
                popup.context.getResources().getString(R.string.set_clock_satellite_not_own_clock_part2b);

        // The group name in parentheses is added only when the satellite belongs to a group.
        satelliteLabel = (!AppState.lights.get(itemIndex).group.isEmpty() ? " (" + AppState.lights.get(itemIndex).groupName + ")" : "");
        ETHAManagerActivity.activeSnackbar =
                Snackbar.make(
                        ETHAManagerActivity.coordinatorLayout,
                        popup.context.getResources().getString(R.string.set_clock_satellite_not_own_clock, AppState.lights.get(itemIndex).name, satelliteLabel, ownerName),
                        Snackbar.LENGTH_INDEFINITE);

        BaseTransientBottomBar.Behavior noSwipeBehavior = new NoSwipeBehavior();
        ETHAManagerActivity.activeSnackbar.setBehavior(noSwipeBehavior);

        View sackbarView = ETHAManagerActivity.activeSnackbar.getView();
        TextView textView = sackbarView.findViewById(R.id.snackbar_text);

        sackbarView.setBackgroundColor(ContextCompat.getColor(popup.context, R.color.colorAccent));
        textView.setTextColor(ContextCompat.getColor(popup.context, android.R.color.white));
        // Raises the line limit so that the long message is not cut short.
        textView.setMaxLines(10);
        ETHAManagerActivity.activeSnackbar.show();
    }
}
