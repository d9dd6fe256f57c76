package nl.landanex.erik.ethamanager;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses every edit after which the field would not be a signed decimal number, or the start of
 * one: "-", "1.", "-0.5" pass, "1-", "1.2.3" and "a" do not.
 */
class DecimalInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // null keeps the edit, "" drops it
        return result.matches("-?\\d*\\.?\\d*") ? null : "";
    }
}
