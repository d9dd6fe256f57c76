/*
 * Opens a 24-hour TimePickerDialog for the rule's end time, started at clockItem.patternOff, with
 * EndTimeSetListener taking the pick. When patternOffText has an error and its Boolean tag is
 * true, an error snackbar is shown instead.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

class EndTimeClickListener implements View.OnClickListener {
	final LightSetClockRule rule;

	EndTimeClickListener(LightSetClockRule rule) {
		this.rule = rule;
	}
	
	@Override
	public void onClick(View view) {
		if (rule.patternOffText.getError() == null || !((Boolean) rule.patternOffText.getTag())) {
			int h = 0;
			int m = 0;
			// patternOff holds minutes after midnight: 1335 opens at 22:15; a negative value opens
			// the picker at 00:00.
			if (rule.clockItem.patternOff >= 0) h = rule.clockItem.patternOff / 60;
			if (rule.clockItem.patternOff >= 0) m = rule.clockItem.patternOff % 60;
			TimePickerDialog timepicker = new TimePickerDialog(rule.context,new EndTimeSetListener(this), h, m, true);
			timepicker.setTitle(rule.getResources().getString(R.string.pattern_header) + " | " + rule.patternOffText.getHint());
			timepicker.show();
			TextView hourTextView = timepicker.findViewById(Resources.getSystem().getIdentifier("minutes", "id", "android"));
			if (hourTextView != null) {
				hourTextView.setFocusableInTouchMode(true);
				hourTextView.requestFocus();
				hourTextView.setFocusableInTouchMode(false);
			}
		} else {
			rule.showErrorSnackbar(rule.patternOffText);
		}
	}
}
