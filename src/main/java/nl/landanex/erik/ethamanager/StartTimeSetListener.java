/*
 * Writes the picked time to the rule's clockItem.patternOn as minutes after midnight and shows
 * that count in patternOnText.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final StartTimeClickListener owner;
	
	StartTimeSetListener(StartTimeClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		ConfigState state = owner.rule.clockItem;
		// Stored as minutes after midnight in state.patternOn: 07:30 gives 450.
		state.patternOn = minute + (hour * 60);   //Convert to minutes
		// The field gets the raw minute count, such as 450, not an hh:mm time.
		owner.rule.patternOnText.setText(Integer.toString(state.patternOn));
	}
}
