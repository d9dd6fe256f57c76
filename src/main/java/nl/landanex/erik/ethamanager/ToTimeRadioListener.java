/*
 * Switches a set-clock rule into to-time mode when its radio button is clicked.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class ToTimeRadioListener implements View.OnClickListener {

    final LightSetClockRule rule;

    ToTimeRadioListener(LightSetClockRule rule) {
        this.rule = rule;
    }

    @Override
    public void onClick(View view) {
        // Set to time mode
        rule.setToTimeMode();
    }
}
