package nl.landanex.erik.ethamanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LightStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the host that Robolectric leaves out, shared by the tests and the start: started
 * services are created and given their intents, and the main looper runs while the broker threads
 * work. Each test starts from a clean app state (the app keeps its state in statics) and a
 * mosquitto broker on 127.0.0.1 (bin/with-broker), and may start stand-in lights.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static final int PORT = Integer.getInteger("mqtt.port", 18830);
    static final String BROKER = "tcp://127.0.0.1:" + PORT;

    static int devices;
    final List<LightStandIn> standIns = new ArrayList<>();
    ServiceController<ETHAMqttService> service;
    int startId;

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void cleanState() {
        // a device id of its own, so that an MQTT session a previous test left open never takes this one's client id
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device" + ++devices);
        AppState.context = null;
        AppState.brokers.clear();
        AppState.lights.clear();
        AppState.deletedBrokers.clear();
        AppState.translatedNames.clear();
        ETHAManagerActivity.adapter = null;
        ETHAManagerActivity.lightsList = null;
        ETHAManagerActivity.loading = false;
        ETHAManagerActivity.openBrokerListOnCreate = false;
        BrokerList.adapter = null;
        ETHAMqttService.logWriter = null;
    }

    @After
    public void stopAll() throws Exception {
        stopThreads();
        if (service != null) service.destroy();
        for (LightStandIn light : standIns) light.stop();
    }

    // stops the broker threads as the service's onDestroy does, but sends the stop again until each
    // thread ends: one inside paho's bindService waits there for the main looper, which under
    // Robolectric swallows the interrupt (a device's bindService does not block)
    void stopThreads() throws InterruptedException {
        for (Broker broker : AppState.brokers) {
            for (int i = 0; i < 400 && broker.worker != null && broker.worker.isAlive(); i++) {
                broker.status = 3;
                broker.worker.interrupt();
                shadowOf(Looper.getMainLooper()).idle();
                broker.worker.join(25);
            }
        }
    }

    // waits until the threads of the active brokers have connected
    void connected() throws InterruptedException {
        waitFor("the brokers to connect", () -> AppState.brokers.stream().allMatch(broker -> !broker.active
                || (broker.client != null && broker.client.isConnected())));
    }

    // a stand-in light on the test broker, e.g. light("group=kitchen;id=lamp")
    LightStandIn light(String config) throws Exception {
        LightStandIn light = new LightStandIn("broker=" + BROKER + ";base=home;" + config).start();
        standIns.add(light);
        return light;
    }

    // stores a broker as Broker.saveBrokers does, for AppState to load at the start
    void storeBroker(String name, String port) {
        app().getSharedPreferences(app().getPackageName() + ".broker_list", Context.MODE_PRIVATE).edit()
                .putBoolean("active0", true).putString("name0", name).putString("hostname0", "127.0.0.1")
                .putString("uriType0", "tcp").putString("port0", port).putString("username0", "")
                .putString("password0", "").putString("topic0", "home").putBoolean("deleted0", false).commit();
    }

    void storeVersion(String version) {
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("programVersion", version).commit();
    }

    // starts the app as the launcher does and follows it to the main screen
    ETHAManagerActivity launch() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), ETHAManagerActivity.class);
    }

    // starts the stand-in lights, stores a broker for them and launches the app until it lists them all
    ETHAManagerActivity launchWithLights(String... configs) throws Exception {
        for (String config : configs) light(config);
        storeVersion("1.0");
        storeBroker("Home", String.valueOf(PORT));
        ETHAManagerActivity main = launch();
        waitFor("the lights on the main screen", () -> ETHAManagerActivity.lightsList.getChildCount() == configs.length);
        return main;
    }

    // the activity that `from` started, created and resumed
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        runServices(); // as a device does, the services the activity started run at once
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // gives each started service its intent; paho's own MqttService is bound by Robolectric itself
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(ETHAMqttService.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(ETHAMqttService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    // runs the main looper, the services and due alarms until the condition holds
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 25000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ShadowAlarmManager alarms = shadowOf(app().getSystemService(android.app.AlarmManager.class));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) alarms.fireAlarm(alarm);
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    // a swipe down the layout, as a user pulls to refresh
    static void swipeDown(SwipeRefreshLayout swipe) throws Exception {
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 800; y += 50) swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue("the swipe starts refreshing", swipe.isRefreshing());
        // The layout tells its listener at the end of the spinner animation, which runs as the view
        // is drawn; Robolectric draws nothing, so the host does what that end does.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // what the lights list shows, a line per header and row, as the start prints it
    static String screen() {
        StringBuilder text = new StringBuilder();
        ListView list = ETHAManagerActivity.lightsList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.broker_name_layout).getVisibility() == View.VISIBLE)
                text.append("broker ").append(text(row, R.id.broker_name)).append(buttons(row, R.id.lights_broker_on)).append('\n');
            if (row.findViewById(R.id.group_name_layout).getVisibility() == View.VISIBLE)
                text.append("  group ").append(text(row, R.id.group_name)).append(buttons(row, R.id.group_on)).append('\n');
            text.append("    ").append(text(row, R.id.lights_row_name))
                    .append(((android.widget.Switch) row.findViewById(R.id.lights_row_switch)).isChecked() ? " [on]" : " [off]")
                    .append(row.findViewById(R.id.lights_row_name).isEnabled() ? "" : " (not answering)").append('\n');
        }
        return text.toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String buttons(View row, int id) {
        return row.findViewById(id).isEnabled() ? " (buttons enabled)" : " (buttons disabled)";
    }

    // the row of the light with this name
    static View row(String name) {
        ViewGroup list = ETHAManagerActivity.lightsList;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.lights_row_name).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in\n" + screen());
    }
}
