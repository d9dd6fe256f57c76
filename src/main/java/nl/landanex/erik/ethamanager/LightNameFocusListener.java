/*
 * When a name field loses focus, its text is trimmed and each run of whitespace becomes one space,
 * so "  Hall   lamp " becomes "Hall lamp". The field is then flagged with an error if nothing is
 * left.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

class LightNameFocusListener implements View.OnFocusChangeListener {

    final LightSettings settings;

    LightNameFocusListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Group and light names must be non empty
            EditText editText = (EditText) v;
            String name = editText.getText().toString().trim().replaceAll("\\s+", " ");
            editText.setText(name);
            if (editText.getText().toString().isEmpty()) {
                editText.setError(settings.getResources().getString(R.string.settings_error_name_cannot_be_empty, editText.getHint()));
            }
        }
    }
}
