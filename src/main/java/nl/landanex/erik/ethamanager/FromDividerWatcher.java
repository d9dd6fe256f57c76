package nl.landanex.erik.ethamanager;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the threshold of the from side in step with its divider field, and the next-day switch
 * with both. Text that is no number yet, such as "" or "-", counts as 0.
 */
class FromDividerWatcher implements TextWatcher {

    final LightSetClockRule rule;

    FromDividerWatcher(LightSetClockRule rule) {
        this.rule = rule;
    }

    SettingsParcel side() {
        return rule.fromTime;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            side().threshold = Double.parseDouble(s.toString());
        } catch (NumberFormatException e) {
            side().threshold = 0.0;
        }
        rule.updateNextDaySwitch(true);
    }
}
