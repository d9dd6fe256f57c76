package nl.landanex.erik.ethamanager;

import android.view.View;

class SecondSwitchToggleListener implements View.OnClickListener {

    final LightSettings settings;

    SecondSwitchToggleListener(LightSettings settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Lets a click on another view invert the LED switch.
        settings.invertNmStateLedSwitch.setChecked(!settings.invertNmStateLedSwitch.isChecked());
    }
}
