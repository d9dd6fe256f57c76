/*
 * Click handler that flips the preferences screen's log-messages switch, so a tap on the view it
 * is attached to toggles that switch.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class SwitchToggleListener implements View.OnClickListener {
    final PreferencesActivity activity;

    SwitchToggleListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.logAppMessagesSwitch.setChecked(!activity.logAppMessagesSwitch.isChecked());
    }
}
