/*
 * Handles a click on a clock field of a set-clock rule. If the from-solar field has an error and
 * its tag is true, the error is shown in a snackbar. Otherwise the error is cleared and a
 * single-choice dialog of solar event names opens, preselected on the rule's current from solar
 * event. The user's choice goes to FromSolarSelectListener.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

class ClockFieldClickListener implements View.OnClickListener {

    final LightSetClockRule rule;

    ClockFieldClickListener(LightSetClockRule rule) {
        this.rule = rule;
    }

    @Override
    public void onClick(View view) {

        EditText editText = (EditText) view; // the caller is one of the edit texts

        if (rule.fromSolarText.getError() != null && (boolean) rule.fromSolarText.getTag()) {
            // Show the error
            rule.showErrorSnackbar(rule.fromSolarText);

        } else {
            rule.fromSolarText.setError(null);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(rule.context);
            builder.setTitle(editText.getHint());

            builder.setSingleChoiceItems(AppState.solarEventNames, rule.fromTime.solarEvent, new FromSolarSelectListener(this));

            // Cancel button
            builder.setNegativeButton(android.R.string.no, null);

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            // Replaces the title taken from the hint on the builder with the from header and the
            // from-solar field's hint, joined by a bar.
            alertDialog.setTitle(rule.getResources().getString(R.string.from_header) + " | " + rule.fromSolarText.getHint());

            alertDialog.show();
        }
    }
}
