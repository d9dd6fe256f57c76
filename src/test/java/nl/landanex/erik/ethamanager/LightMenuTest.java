/*
 * Opens the pop-up menu on a light's row and checks what its items lead to: the events of the
 * light's rules, its solar times for a picked date, and a reboot. menu() taps the row's more
 * button, takes the latest pop-up from Robolectric and calls its item listener directly, but only
 * for an enabled item, so a test can also assert on a disabled one. The pop-ups fill in
 * asynchronously, so the tests wait until the contents view turns visible before reading its text
 * views.
 */
package nl.landanex.erik.ethamanager;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LightMenuTest extends Host {
    /**
     * Two daily rules that overlap from 21:00 to 22:00; the second switches in a pattern of 20 on
     * and 10 off, not randomized.
     */
    static final String RULES = "rules=["
            + "{'active':true,'name':'Evening','day':[1,2,3,4,5,6,7],'period':{'from':'18:00','to':'22:00','to_next_day':false},'divider':{'from':0,'to':0}},"
            + "{'active':true,'name':'Late','day':[1,2,3,4,5,6,7],'period':{'from':'21:00','to':'23:30','to_next_day':false},'divider':{'from':0,'to':0},"
            + "'pattern':{'on':20,'off':10,'randomize':false}}]";

    // taps the light's menu button, then the item
    static PopupMenu menu(String light, int item) {
        row(light).findViewById(R.id.lights_row_more_enabled).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().findItem(item);
        // A disabled item is left untouched, and the popup is returned either way so the caller
        // can check its items.
        if (menuItem.isEnabled()) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        return popup;
    }

    static String popupText(android.widget.PopupWindow popup, int id) {
        return text(popup.getContentView(), id);
    }

    @Test
    public void theEventsPopupListsTheEventsOfTheLightsRulesWithTheirFootnotes() throws Exception {
        launchWithLights("id=porch;light_name=Porch light;" + RULES);
        menu("Porch light", R.id.lights_row_menu_events);
        EthaManagerAdapter adapter = ETHAManagerActivity.adapter;
        assertTrue(adapter.eventsPopup.isShowing());
        waitFor("the events", () -> adapter.eventsContents.getVisibility() == View.VISIBLE);

        assertEquals("Events of Porch light", adapter.eventsHeader.getText().toString());
        // Traced from RULES: Evening gives On 18:00 and Off 22:00, Late gives On 21:00 and Off
        // 23:30, all sorted by time. Late's on at 21:00 and Evening's off at 22:00 each fall while
        // the other rule holds the light on, so both carry footnote 1; both of Late's events carry
        // footnote 2 for its pattern.
        assertEquals("On\nOn\nOff\nOff", popupText(adapter.eventsPopup, R.id.events_popup_operation_text));
        assertEquals("18:00\n21:00¹⋅²\n22:00¹\n23:30²", popupText(adapter.eventsPopup, R.id.events_popup_time_text));
        assertEquals("¹ changes nothing: another rule holds the light on\n² switches in a pattern",
                popupText(adapter.eventsPopup, R.id.events_popup_footnotes_text));
        // The progress bar must be gone once the contents show.
        assertEquals(View.GONE, adapter.eventsProgressBar.getVisibility());
    }

    /**
     * Opens the solar times for one date and returns the times column. The month is zero-based as
     * in DatePickerDialog, so 5 is June and 11 is December.
     */
    String solarTimes(int year, int month, int day) throws Exception {
        menu("Porch light", R.id.lights_row_menu_solar_times);
        EthaManagerAdapter adapter = ETHAManagerActivity.adapter;
        DatePickerDialog picker = adapter.datePicker;
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        assertTrue(adapter.solarTimesPopup.isShowing());
        waitFor("the solar times", () -> adapter.solarTimesContents.getVisibility() == View.VISIBLE);
        String times = popupText(adapter.solarTimesPopup, R.id.solar_times_popup_time_text);
        // Dismissing lets the next call open a fresh popup, while the callers still read the date
        // and coordinates from this one's content view.
        adapter.solarTimesPopup.dismiss();
        return times;
    }

    @Test
    public void theSolarPopupShowsTheDateTheCoordinatesInDegreesAndTheTimesOfThatDate() throws Exception {
        launchWithLights("id=porch;light_name=Porch light;latitude=52.37;longitude=-4.9");
        String june = solarTimes(2026, 5, 21);
        EthaManagerAdapter adapter = ETHAManagerActivity.adapter;
        assertEquals("Solar times of Porch light", adapter.solarTimesHeader.getText().toString());
        assertEquals("2026-06-21", popupText(adapter.solarTimesPopup, R.id.solar_times_popup_date));
        // 52.37 degrees is 52 degrees plus 0.37 × 60 = 22.2 minutes, and 0.2 × 60 = 12 seconds;
        // the longitude -4.9 gives 0.9 × 60 = 54 minutes, with the minus sign shown as W.
        assertEquals("52°22′12″N", popupText(adapter.solarTimesPopup, R.id.solar_times_popup_latitude));
        assertEquals("4°54′00″W", popupText(adapter.solarTimesPopup, R.id.solar_times_popup_longitude));
        // Dawn and Dusk are headings with no time of their own, so the times column has a blank
        // line at each, which keeps every time level with its label.
        assertEquals("Dawn\n     Astronomical\n     Nautical\n     Civil\nSunrise\nSolar noon\nSunset\nDusk\n     Civil\n     Nautical\n     Astronomical",
                popupText(adapter.solarTimesPopup, R.id.solar_times_popup_solar_time_text));
        // the sun stays above -18 degrees at midsummer there: no astronomical dawn, a value for each other line
        assertTrue(june, june.matches("\n--:--\n\\d\\d:\\d\\d\n\\d\\d:\\d\\d\n\\d\\d:\\d\\d\n\\d\\d:\\d\\d\n\\d\\d:\\d\\d\n\n\\d\\d:\\d\\d\n\\d\\d:\\d\\d\n--:--"));

        String december = solarTimes(2026, 11, 21);
        assertEquals("2026-12-21", popupText(adapter.solarTimesPopup, R.id.solar_times_popup_date));
        // In December the sun does get below -18 degrees, so every line, the astronomical ones
        // included, has a time.
        assertNotEquals(june, december);
        assertFalse(december.contains("--:--"));
    }

    @Test
    public void coordinatesRoundToWholeMinutesWithoutSixtySeconds() throws Exception {
        // 33.8 minus 33 is just under 0.8 in binary floating point, so the minutes come out just
        // under 48 and the seconds just under 60; the display must carry that to 48′00″, not
        // 47′60″. In the same way 139.7 has to show 42′00″.
        launchWithLights("id=porch;light_name=Porch light;latitude=-33.8;longitude=139.7");
        solarTimes(2026, 5, 21);
        assertEquals("33°48′00″S", popupText(ETHAManagerActivity.adapter.solarTimesPopup, R.id.solar_times_popup_latitude));
        assertEquals("139°42′00″E", popupText(ETHAManagerActivity.adapter.solarTimesPopup, R.id.solar_times_popup_longitude));
    }

    @Test
    public void rebootMarksTheLightUntilItAnswersAgain() throws Exception {
        launchWithLights("id=porch;light_name=Porch light;restartable=false");
        // restartable=false makes the restart item disabled, so the test can check it through the
        // returned popup, while menu() does click the enabled reboot item.
        PopupMenu popup = menu("Porch light", R.id.lights_row_menu_reboot);
        assertFalse(popup.getMenu().findItem(R.id.lights_row_menu_restart).isEnabled());
        // While it reboots the row shows the light as not answering; once the light answers again
        // the plain row comes back.
        waitFor("the light to terminate", () -> screen().contains("Porch light [off] (not answering)"));
        waitFor("the light to answer again", () -> screen().equals("broker Home (buttons enabled)\n    Porch light [off]\n"));
    }
}
