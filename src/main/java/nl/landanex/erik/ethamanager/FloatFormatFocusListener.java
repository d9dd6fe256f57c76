/*
 * When a field loses focus, text that parses as a float is rewritten in Float.toString form, so
 * "2" becomes "2.0" and ".5" becomes "0.5"; other text stays.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

class FloatFormatFocusListener implements View.OnFocusChangeListener {
	final LightSetClockRule rule;
	
	FloatFormatFocusListener(LightSetClockRule rule) {
		this.rule = rule;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText editText = (EditText)v;
			try {
				Float f = Float.parseFloat(editText.getText().toString());
				editText.getText().clear();
				editText.setText(Float.toString(f));
			} catch (NumberFormatException e) {
				// Leave text that is not a number as it is
			}
		}
	}
}
