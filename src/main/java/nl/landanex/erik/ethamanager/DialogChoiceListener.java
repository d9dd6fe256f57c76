package nl.landanex.erik.ethamanager;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {
    final EditTextClickListener clickListener;

    DialogChoiceListener(EditTextClickListener _clickListener) {
        clickListener = _clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the chosen position in solarEventNames. It is stored as solarEvent and its name
        // is shown in the field.
        clickListener.rule.toTime.solarEvent = which;
        clickListener.rule.toSolarText.setText(AppState.solarEventNames[clickListener.rule.toTime.solarEvent]);
        clickListener.rule.updateNextDaySwitch(true);
        dialog.dismiss();
    }
}
