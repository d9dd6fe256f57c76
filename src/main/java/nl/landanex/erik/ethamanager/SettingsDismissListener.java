package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;

class SettingsDismissListener implements PopupWindow.OnDismissListener {

    final LightSettings settings;

    SettingsDismissListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onDismiss() {
        // configurationError is checked first, so it wins when both flags are set. The snackbar names
        // the light, plus the quoted group name when a group topic is set. It stays until
        // dismissed.
        if (LightSettings.configurationError) {
            Snackbar snackbar = Snackbar.make(settings.coordinatorLayout, settings.getResources().
                            getString(R.string.settings_time_switch_error, settings.lightName,
                                    (settings.lightMqttBrokerGroupTopic.isEmpty()) ? "" : " ('" +
                                            settings.lightGroupName + "')"),
                    Snackbar.LENGTH_INDEFINITE);
            View snackView = snackbar.getView();
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            snackView.setBackgroundColor(ContextCompat.getColor(settings.activityContext, R.color.colorAccent));
            textView.setTextColor(ContextCompat.getColor(settings.activityContext, android.R.color.white));
            // Allows up to ten lines so the long message is not cut off.
            textView.setMaxLines(10);
            snackbar.show();
        } else if (LightSettings.configurationUpdated) {
            // An update refreshes the sorted list, if the main screen exists, and closes the
            // settings screen.
            if (ETHAManagerActivity.adapter != null) {
                Collections.sort(AppState.lights);
                ETHAManagerActivity.adapter.notifyDataSetChanged();
            }
            settings.finish();
        }
    }
}
