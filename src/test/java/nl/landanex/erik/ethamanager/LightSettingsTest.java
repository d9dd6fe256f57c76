package nl.landanex.erik.ethamanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;

import standin.LightStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LightSettingsTest extends Host {
    /**
     * A grouped light with coordinates, so the group name field shows and the latitude is filled.
     */
    static final String TABLE = "group=kitchen;group_name=Kitchen;id=table;light_name=Table lamp;latitude=52.37;longitude=4.9";

    LightSettings openSettings(ETHAManagerActivity main, String light) throws Exception {
        LightMenuTest.menu(light, R.id.lights_row_menu_settings);
        // The settings activity starts after the menu tap has been handled, so the wait lets
        // Robolectric record the intent before it is followed.
        waitFor("the settings screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, LightSettings.class);
    }

    static String snackbar(LightSettings settings) {
        return text(settings.findViewById(R.id.coordinator_layout), R.id.snackbar_text);
    }

    @Test
    public void savedSettingsRenameTheLightInTheList() throws Exception {
        ETHAManagerActivity main = launchWithLights(TABLE);
        LightSettings settings = openSettings(main, "Table lamp");
        assertEquals("Table lamp (Kitchen)", settings.settingsNameView.getText().toString());
        assertEquals("Kitchen", settings.groupNameInput.getText().toString());
        assertEquals(View.VISIBLE, settings.groupNameLayout.getVisibility());
        assertEquals("5", settings.flashTimeInput.getText().toString());
        assertEquals("52.37", settings.latitudeInput.getText().toString());

        settings.lightNameInput.setText("Desk lamp");
        // Two spaces inside and one at the end; the list is expected to show the name as "Kitchen
        // east".
        settings.groupNameInput.setText("Kitchen  east ");
        // With changes, back shows the popup and sends the settings; the screen finishes only once
        // the light has taken them.
        settings.onBackPressed();
        assertTrue(LightSettings.popup.isShowing());
        waitFor("the light to take the settings", settings::isFinishing);
        waitFor("the new names in the list", () -> screen().contains("group Kitchen east") && screen().contains("Desk lamp [off]"));
        assertEquals("Desk lamp", standIns.get(0).lightName);
    }

    @Test
    public void aLatitudeOf91IsRefusedOnLeavingTheFieldAndTheScreen() throws Exception {
        LightSettings settings = openSettings(launchWithLights(TABLE), "Table lamp");
        settings.latitudeInput.setText("91");
        // The focus listener is called directly with false, which acts as leaving the field.
        settings.latitudeInput.getOnFocusChangeListener().onFocusChange(settings.latitudeInput, false);
        assertEquals("Latitude must be from -90 to 90", settings.latitudeInput.getError().toString());

        // With the error cleared, the same message on back shows that back checks the field again.
        settings.latitudeInput.setError(null);
        settings.onBackPressed();
        assertEquals("Latitude must be from -90 to 90", settings.latitudeInput.getError().toString());
        assertFalse(settings.isFinishing());
        assertTrue(LightSettings.popup == null || !LightSettings.popup.isShowing());
        assertEquals(52.37, standIns.get(0).latitude, 0);
    }

    @Test
    public void coordinatesWithoutDigitsAreRefusedOnLeavingTheFieldAndTheScreen() throws Exception {
        LightSettings settings = openSettings(launchWithLights(TABLE), "Table lamp");
        settings.latitudeInput.setText("-"); // a lone minus sign
        settings.latitudeInput.getOnFocusChangeListener().onFocusChange(settings.latitudeInput, false);
        // A lone minus sign has no digits, so it counts as empty.
        assertEquals("Latitude cannot be empty", settings.latitudeInput.getError().toString());

        settings.latitudeInput.setError(null);
        // The empty longitude is only checked on back, so after back both fields carry their own
        // error.
        settings.longitudeInput.setText("");
        settings.onBackPressed();
        assertEquals("Latitude cannot be empty", settings.latitudeInput.getError().toString());
        assertEquals("Longitude cannot be empty", settings.longitudeInput.getError().toString());
        assertFalse(settings.isFinishing());
        assertEquals(52.37, standIns.get(0).latitude, 0);
    }

    @Test
    public void theLocationIconAsksForThePermissionAndKeepsTheBestFix() throws Exception {
        LightSettings settings = openSettings(launchWithLights(TABLE), "Table lamp");
        settings.getLocationIconLayout.performClick();
        // The tap asks for fine location before it starts locating.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting only changes what permission checks return, so the test hands the result to the
        // activity itself with request code 1.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, settings.getLocationProgressLayout.getVisibility());

        LocationManager locations = (LocationManager) settings.getSystemService(LocationManager.class);
        // Of the three fixes, 20 m is taken first, 25 m is worse and skipped, and 12 m is better
        // and replaces it, so the fields end at 51.6 and 4.2.
        shadowOf(locations).simulateLocation(fix(51.5, 4.1, 20));
        shadowOf(locations).simulateLocation(fix(53.0, 6.0, 25)); // less precise: not taken
        shadowOf(locations).simulateLocation(fix(51.6, 4.2, 12));
        // Runs the main looper so the location updates reach the fields before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("51.6", settings.latitudeInput.getText().toString());
        assertEquals("4.2", settings.longitudeInput.getText().toString());

        settings.getLocationProgressLayout.performClick(); // stops locating
        // Stopping swaps the progress view back for the location icon.
        assertEquals(View.VISIBLE, settings.getLocationIconLayout.getVisibility());
    }

    /**
     * Builds a GPS fix with the given coordinates, an accuracy in metres and the current time.
     */
    static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void aRefusalOrAGoneLightShowsItsSnackbarAndDiscardLeaves() throws Exception {
        ETHAManagerActivity main = launchWithLights(TABLE);
        LightSettings settings = openSettings(main, "Table lamp");
        settings.onBackPressed(); // unchanged: closes
        assertTrue(settings.isFinishing());

        settings = openSettings(main, "Table lamp");
        settings.flashTimeInput.setText("0"); // the light takes no flash time under a minute
        settings.onBackPressed();
        // A copy the lambdas can capture, because settings is reassigned above and so cannot be
        // used in them.
        LightSettings screen = settings;
        waitFor("the refusal", () -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("Table lamp ('Kitchen') refused the settings.", snackbar(settings));
        assertFalse(settings.isFinishing());

        LightStandIn table = standIns.get(0);
        table.terminate();
        waitFor("the light to be gone", () -> screen().contains("(not answering)"));
        settings.lightNameInput.setText("Desk lamp");
        settings.onBackPressed();
        // The refusal snackbar is still there, so the wait is on the text changing to the
        // light-gone message.
        waitFor("the light gone snackbar", () -> snackbar(screen).startsWith("Table lamp (Kitchen) no longer"));
        assertEquals("Table lamp (Kitchen) no longer answers, so nothing was sent.", snackbar(settings));
        assertFalse(settings.isFinishing());

        shadowOf(settings).clickMenuItem(R.id.cancel);
        assertTrue(settings.isFinishing());
        assertEquals("Table lamp", table.lightName);
    }
}
