package nl.landanex.erik.ethamanager;

import android.view.View;

/**
 * Switches the to side of the clock rule to solar mode when clicked.
 */
class ToSolarRadioListener implements View.OnClickListener {

    final LightSetClockRule rule;

    ToSolarRadioListener(LightSetClockRule rule) {
        this.rule = rule;
    }

    @Override
    public void onClick(View view) {
        rule.setToSolarMode();
    }
}
