package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

/**
 * Validates a coordinate field when it loses focus. The field's tag must hold the allowed maximum
 * as an Integer, or the cast fails.
 */
class CoordinateFocusListener implements View.OnFocusChangeListener {

    final LightSettings settings;

    CoordinateFocusListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The tag holds the maximum absolute value allowed for this coordinate
        int maxAngle = (int) v.getTag();
        if (!hasFocus) {
            final EditText inputString = (EditText) v;
            // A lone minus sign or decimal point holds no number yet, as an empty field.
            if (inputString.getText().toString().matches("-?\\.?")) {
                inputString.setError(settings.getResources().
                        getString(R.string.settings_error_name_cannot_be_empty, inputString.getHint()));
            }
            else {
                double inputDouble = Double.parseDouble(inputString.getText().toString());
                if (inputDouble < -maxAngle || inputDouble > maxAngle) {
                    inputString.setError(settings.getResources().
                            getString(R.string.settings_error_coordinates_limit, inputString.getHint(), maxAngle));
                }
                // Rewrites the text in Double form, e.g. "5" becomes "5.0". This happens even when
                // the value is out of range, and the error stays.
                inputString.setText(Double.toString(inputDouble));
            }
        }
    }
}
