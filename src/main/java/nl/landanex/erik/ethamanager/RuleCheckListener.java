package nl.landanex.erik.ethamanager;

import android.view.View;

class RuleCheckListener implements View.OnClickListener {
    final LightSetClockRule rule;
    RuleCheckListener(LightSetClockRule rule) {
        this.rule = rule;
    }
    @Override
    public void onClick(View view) {
        // Inverts the switch and stores the new state in clockItem.enabled first.
        rule.clockItem.enabled = !rule.enabledSwitch.isChecked();
        rule.enabledSwitch.setChecked(rule.clockItem.enabled);
    }
}
