package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LightsListTest extends Host {
    static final String TABLE = "group=kitchen;group_name=Kitchen;id=table;light_name=Table lamp;serial=K1";
    static final String SHELF = "group=kitchen;group_name=Kitchen;id=shelf;light_name=Shelf lamp;serial=K2";
    static final String PORCH = "id=porch;light_name=Porch light;serial=P1";

    @Test
    public void stateRepliesListTheLightsUnderTheirBrokerAndGroupHeaders() throws Exception {
        // The lights are given out of order; the screen still lists the porch light first and the
        // kitchen lamps in name order.
        launchWithLights(TABLE, PORCH, SHELF);
        assertEquals("broker Home (buttons enabled)\n"
                + "    Porch light [off]\n"
                + "  group Kitchen (buttons enabled)\n"
                + "    Shelf lamp [off]\n"
                + "    Table lamp [off]\n", screen());
    }

    @Test
    public void aTerminatedLightIsDimmedAndItsTapTellsWhy() throws Exception {
        launchWithLights(PORCH);
        standIns.get(0).terminate();
        // Only the name is dimmed; the row stays enabled and clickable, so a tap can still tell
        // why.
        waitFor("the porch light to be dimmed", () -> !row("Porch light").findViewById(R.id.lights_row_name).isEnabled());

        View rowLayout = row("Porch light").findViewById(R.id.lights_row);
        assertTrue(rowLayout.isEnabled() && rowLayout.isClickable());
        rowLayout.performClick();
        assertTrue(ETHAManagerActivity.adapter.mqttErrorPopup.isShowing());
        assertEquals("Porch light", ETHAManagerActivity.adapter.mqttErrorHeader.getText().toString());
        assertEquals("The light has terminated.", ETHAManagerActivity.adapter.mqttErrorText.getText().toString());
    }

    @Test
    public void aLostConnectionDimsTheLightsAndTheirTapTellsTheBrokersError() throws Exception {
        launchWithLights(PORCH);
        // A second client with the app's own client id on the same broker.
        MqttClient other = new MqttClient(BROKER, AppState.brokers.get(0).clientId, new MemoryPersistence());
        other.connect(); // takes over the app's client id: the broker drops the app's connection
        waitFor("the porch light to be dimmed", () -> !row("Porch light").findViewById(R.id.lights_row_name).isEnabled());

        row("Porch light").findViewById(R.id.lights_row).performClick();
        String why = ETHAManagerActivity.adapter.mqttErrorText.getText().toString();
        // The text starts with Paho's message for a lost connection and its reason code.
        assertTrue(why, why.startsWith("Connection lost (32109)"));
        // The second client is dropped and closed so it keeps no connection after the test.
        other.disconnectForcibly();
        other.close();
    }

    @Test
    public void afterScrollingEachRowActsOnTheLightItShows() throws Exception {
        // %1$02d uses the one argument for both placeholders, zero-padded, giving lamp01 with Lamp
        // 01 up to lamp10 with Lamp 10.
        for (int i = 1; i <= 10; i++) light(String.format("id=lamp%1$02d;light_name=Lamp %1$02d", i));
        storeVersion("1.0");
        storeBroker("Home", String.valueOf(PORT));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a finger uses the screen: no row is selected
        launch();
        waitFor("the ten lamps", () -> AppState.lights.size() == 10 && ETHAManagerActivity.lightsList.getChildCount() > 0);
        ListView list = ETHAManagerActivity.lightsList;
        // Scrolls 50 pixels at a time, at most 100 times, until position 9, the tenth lamp, is
        // visible.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < 9; i++) list.scrollListBy(50); // a drag to the end: rows are reused
        waitFor("the last lamp", () -> screen().contains("Lamp 10"));

        row("Lamp 10").findViewById(R.id.lights_row_switch_and_name_layout).performClick();
        waitFor("lamp 10 on", () -> screen().contains("Lamp 10 [on]"));
        assertTrue(standIns.get(9).on);
        assertEquals(1, standIns.stream().filter(lamp -> lamp.on).count());
    }

    @Test
    public void swipeToRefreshBringsBackTheLightsTheListDropped() throws Exception {
        ETHAManagerActivity main = launchWithLights(PORCH);
        SetBroker.removeBroker(0); // as saving the broker again does: its thread stops, its lights go
        waitFor("the list to empty", () -> ETHAManagerActivity.lightsList.getChildCount() == 0);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        swipeDown(swipe);
        waitFor("the porch light again", () -> ETHAManagerActivity.lightsList.getChildCount() == 1);
        assertEquals("broker Home (buttons enabled)\n    Porch light [off]\n", screen());
        // The refresh spinner must stop once the lights are back.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void anActiveBrokerShowsTheSpinnerAndIsTriedAgainAfterAFailedConnect() throws Exception {
        storeVersion("1.0");
        storeBroker("Home", "1"); // nothing listens there
        ETHAManagerActivity main = launch();
        // The error message stays empty until the connect has failed.
        waitFor("the connect to fail", () -> !AppState.brokers.get(0).errorMessage.isEmpty());
        // an active broker without lights: the empty list shows the spinner, not the "no brokers" text
        assertEquals(View.VISIBLE, main.findViewById(R.id.lights_no_lights_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lights_no_brokers_view).getVisibility());
        // Keeps the failed token; a different token later shows the app tried to connect again by
        // itself.
        org.eclipse.paho.client.mqttv3.IMqttToken failed = AppState.brokers.get(0).connectToken;
        waitFor("a new connect after the wait", () -> AppState.brokers.get(0).connectToken != failed);
    }
}
