/*
 * Toggles a clock rule's pattern on click: it keeps clockItem.active and the switch in step and
 * hides or shows the pattern layout. On showing, it posts ScrollToFocusRunnable, so the scroll
 * runs in a later message, after this handler returns.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class ToggleRowListener implements View.OnClickListener {
    final LightSetClockRule rule;
    ToggleRowListener(LightSetClockRule rule) {
        this.rule = rule;
    }
    @Override
    public void onClick(View view) {
        if (rule.patternActiveSwitch.isChecked()) {
            rule.clockItem.active = false;
            rule.patternActiveSwitch.setChecked(false);
            rule.patternLayout.setVisibility(View.GONE);
        } else {
            rule.clockItem.active = true;
            rule.patternActiveSwitch.setChecked(true);
            rule.patternLayout.setVisibility(View.VISIBLE);
            rule.scrollView.post(new ScrollToFocusRunnable(this));
        }
    }
}
