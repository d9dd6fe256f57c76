/*
 * On focus loss, removes all whitespace, so " my host " becomes "myhost"; an empty result sets the
 * same cannot-be-empty error with the field's hint.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

class NoSpaceFocusListener implements View.OnFocusChangeListener {
	final SetBroker broker;
	
	NoSpaceFocusListener(SetBroker broker) {
		this.broker = broker;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText editText = (EditText)v;
			editText.setText(editText.getText().toString().trim().replaceAll("\\s+", ""));
			if (editText.getText().toString().isEmpty()) {
				editText.setError(broker.getResources().getString(R.string.settings_error_name_cannot_be_empty, editText.getHint()));
			}
		}
	}
}
