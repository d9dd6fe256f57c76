/*
 * Writes the picked time to the rule's clockItem.patternOff as minutes after midnight and shows
 * that count in patternOffText.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final EndTimeClickListener owner;
	
	EndTimeSetListener(EndTimeClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		ConfigState state = owner.rule.clockItem;
		// Stored as minutes after midnight in state.patternOff: 22:15 gives 1335.
		state.patternOff = minute + (hour * 60);   //Convert to minutes
		// The field gets the raw minute count, such as 1335, not an hh:mm time.
		owner.rule.patternOffText.setText(Integer.toString(state.patternOff));
	}
}
