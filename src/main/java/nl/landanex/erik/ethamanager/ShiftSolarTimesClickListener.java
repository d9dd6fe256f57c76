/*
 * Flips the LightSettings shift-solar-times switch on each click of the view it is attached to,
 * from checked to unchecked and back.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class ShiftSolarTimesClickListener implements View.OnClickListener {

    final LightSettings settings;

    ShiftSolarTimesClickListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.shiftSolarTimesSwitch.setChecked(!settings.shiftSolarTimesSwitch.isChecked());
    }
}
