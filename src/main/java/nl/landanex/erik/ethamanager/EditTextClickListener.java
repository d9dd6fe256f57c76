/*
 * Handles a tap on a rule's solar-event field. If the field shows an error and its tag is true,
 * the error snackbar is shown instead. Otherwise a single-choice dialog of solar event names
 * opens.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class EditTextClickListener implements View.OnClickListener {
    final LightSetClockRule rule;

    EditTextClickListener(LightSetClockRule _rule) {
        rule = _rule;
    }

    @Override
    public void onClick(View v) {
        final EditText field = ((EditText) v);
        // The tag is cast to Boolean and unboxed, so it must hold a Boolean whenever the field has
        // an error.
        if ((rule.toSolarText.getError() != null) && ((Boolean) rule.toSolarText.getTag()))
            rule.showErrorSnackbar(rule.toSolarText);
        else {
            AlertDialog.Builder alert = new AlertDialog.Builder(rule.context);
            alert.setTitle(field.getHint());
            // The current solarEvent preselects the matching solar event. A tap is handled by
            // DialogChoiceListener, which stores the choice and closes the dialog.
            alert.setSingleChoiceItems(AppState.solarEventNames, rule.toTime.solarEvent, new DialogChoiceListener(this));
            // The cancel button has no listener, so it closes the dialog and leaves solarEvent
            // unchanged.
            alert.setNegativeButton(android.R.string.no, null);
            final AlertDialog dialog = alert.create();
            // This title replaces the hint-only title set on the builder, giving "to header |
            // hint".
            dialog.setTitle(rule.getResources().getString(R.string.to_header) + " | " + rule.toSolarText.getHint());
            dialog.show();
        }
    }
}
