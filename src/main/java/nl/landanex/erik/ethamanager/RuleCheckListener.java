package nl.landanex.erik.ethamanager;

import android.view.View;

class RuleCheckListener implements View.OnClickListener {
    final LightSetClockRule rule;
    RuleCheckListener(LightSetClockRule rule) {
        this.rule = rule;
    }
    @Override
    public void onClick(View view) {
        // Inverts the switch and stores the new state in clockItem.randomize first.
        rule.clockItem.randomize = !rule.randomizeSwitch.isChecked();
        rule.randomizeSwitch.setChecked(rule.clockItem.randomize);
    }
}
