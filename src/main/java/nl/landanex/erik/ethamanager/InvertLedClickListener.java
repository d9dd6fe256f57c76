/*
 * Flips the LightSettings invert-LED switch on each click of the view it is attached to, from
 * checked to unchecked and back.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class InvertLedClickListener implements View.OnClickListener {

    final LightSettings settings;

    InvertLedClickListener(LightSettings settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.invertNmStateLedSwitch.setChecked(!settings.invertNmStateLedSwitch.isChecked());
    }
}
