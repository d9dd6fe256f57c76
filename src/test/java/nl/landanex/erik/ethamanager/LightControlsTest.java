package nl.landanex.erik.ethamanager;

import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.junit.Test;

import standin.LightStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LightControlsTest extends Host {

    @Test
    public void theRowSwitchAndFlashReachTheLightAndTheRowFollows() throws Exception {
        launchWithLights("id=porch;light_name=Porch light");
        LightStandIn porch = standIns.get(0);
        row("Porch light").findViewById(R.id.lights_row_switch_and_name_layout).performClick();
        waitFor("the porch light on", () -> screen().contains("Porch light [on]"));
        assertTrue(porch.on);

        ImageView flash = row("Porch light").findViewById(R.id.lights_row_flash);
        flash.performClick();
        int accent = ContextCompat.getColor(app(), R.color.colorAccent);
        // The wait polls the icon's colour filter because the accent colour only appears once the
        // flash has gone through, not at the moment of the tap.
        waitFor("the flash icon in the accent colour", () -> ((PorterDuffColorFilter) flash.getColorFilter()).getColor() == accent);
        assertTrue(porch.flashing);
    }

    @Test
    public void theBrokerButtonsReachEveryLightAndTheGroupButtonsOnlyTheGroup() throws Exception {
        launchWithLights("group=kitchen;group_name=Kitchen;id=table;light_name=Table lamp;serial=K1",
                "group=kitchen;group_name=Kitchen;id=shelf;light_name=Shelf lamp;serial=K2",
                "id=porch;light_name=Porch light;serial=P1");
        // The broker's buttons are looked up through the porch row, which is the first row under
        // the broker header; the other two rows sit under the group header.
        row("Porch light").findViewById(R.id.lights_broker_on).performClick();
        // The expected screen puts the ungrouped light straight under the broker and then the
        // group with its lights in name order, Shelf before Table, whatever order the lights were
        // given in.
        waitFor("all lights on", () -> standIns.stream().allMatch(light -> light.on)
                && screen().equals("broker Home (buttons enabled)\n    Porch light [on]\n  group Kitchen (buttons enabled)\n"
                + "    Shelf lamp [on]\n    Table lamp [on]\n"));

        // The same lookup for the group header: the shelf lamp is the first row under Kitchen.
        row("Shelf lamp").findViewById(R.id.group_off).performClick();
        waitFor("the kitchen lights off", () -> screen().contains("Shelf lamp [off]") && screen().contains("Table lamp [off]"));
        // The assertions take standIns in the order of the strings given to launchWithLights, so 0
        // and 1 are the kitchen lamps and 2 is the porch light, which the group button must leave
        // on.
        assertFalse(standIns.get(0).on || standIns.get(1).on);
        assertTrue(standIns.get(2).on);
        assertTrue(screen().contains("Porch light [on]"));
    }

    @Test
    public void theSatelliteClockNamesTheLightItFollowsUntilATouchElsewhere() throws Exception {
        // The spot follows main through owner=main and has its own group name, Spots, so the
        // warning must name both lights, each with its own group name.
        ETHAManagerActivity main = launchWithLights("group=hall;group_name=Hall;id=main;light_name=Hall light;serial=H1",
                "group=hall;group_name=Spots;id=spot;light_name=Hall spot;serial=H1;owner=main");
        ImageView clock = row("Hall spot").findViewById(R.id.lights_row_set_clock_not_in_program_satellite);
        clock.performClick();
        waitFor("the warning", () -> ETHAManagerActivity.activeSnackbar.isShown());
        assertEquals("Hall spot (Spots) has no clock of its own: it follows the clock of Hall light (Hall).",
                text(ETHAManagerActivity.activeSnackbar.getView(), R.id.snackbar_text));

        long now = SystemClock.uptimeMillis();
        // A touch down anywhere in the activity must dismiss the warning and clear the static
        // reference to it.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNull(ETHAManagerActivity.activeSnackbar);
    }
}
