/*
 * On focus loss, trims the field and collapses each whitespace run to one space, so "  Home
 * broker " becomes "Home broker"; an empty result sets an error naming the field's hint.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

class NameFocusListener implements View.OnFocusChangeListener {
	final SetBroker broker;
	
	NameFocusListener(SetBroker broker) {
		this.broker = broker;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Remove enclosing spaces and multiple "en-passant" spaces
			EditText editText = (EditText)v;
			editText.setText(editText.getText().toString().trim().replaceAll("\\s+", " "));
			if (editText.getText().toString().isEmpty()) {
				editText.setError(broker.getResources().getString(R.string.settings_error_name_cannot_be_empty, editText.getHint()));
			}
		}
	}
}
