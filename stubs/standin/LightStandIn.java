/*
 * STAND-IN, not part of the app: a small program that acts as one or more ETHA lights on an MQTT
 * broker, so that the app can be run and tested without the devices. Each light keeps its own
 * state (on/off, flashing, clock rules, configuration) and speaks the light protocol the app's
 * code speaks: it hears its own topic base/[group/]id, base/broadcast and base/group, answers on
 * its own topic, and every payload is "<clientId> TEXT".
 *
 * Run: java standin.LightStandIn 'broker=tcp://127.0.0.1:18830;base=home;id=lamp;light_name=Lamp' ...
 * Config keys: broker, base, group, id, group_name, light_name, serial, owner (the light a satellite
 * follows), restartable, latitude, longitude, rules (the clock rules as a JSON array).
 */
package standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LightStandIn implements MqttCallback {
    // solar events in order of the day, with the sun's altitude that marks them
    static final String[] SOLAR_EVENTS = {"astronomical_dawn", "nautical_dawn", "civil_dawn", "sunrise", "noon",
            "sunset", "civil_dusk", "nautical_dusk", "astronomical_dusk"};
    static final double[] SOLAR_ALTITUDES = {-18, -12, -6, -0.833, 90, -0.833, -6, -12, -18};

    final String broker, base, group, id, serial, owner, topic, clientId;
    final boolean restartable;
    final Timer timer = new Timer(true);
    MqttAsyncClient client;

    public volatile boolean on, flashing, connected;
    public volatile String groupName, lightName;
    public volatile JSONArray rules;
    volatile int defaultFlashTime = 5;
    volatile boolean shiftSolarTimes, invertLed;
    public volatile double latitude, longitude;
    volatile long flashEnd;

    public LightStandIn(String config) throws JSONException {
        Map<String, String> c = new HashMap<>();
        for (String pair : config.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) c.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        broker = c.getOrDefault("broker", "tcp://127.0.0.1:18830");
        base = c.getOrDefault("base", "home");
        group = c.getOrDefault("group", "");
        id = c.getOrDefault("id", "light");
        groupName = c.getOrDefault("group_name", "");
        lightName = c.getOrDefault("light_name", id);
        serial = c.getOrDefault("serial", id);
        owner = c.getOrDefault("owner", "");
        restartable = Boolean.parseBoolean(c.getOrDefault("restartable", "true"));
        latitude = Double.parseDouble(c.getOrDefault("latitude", "52.0"));
        longitude = Double.parseDouble(c.getOrDefault("longitude", "5.0"));
        rules = new JSONArray(c.getOrDefault("rules", "[]"));
        topic = base + "/" + (group.isEmpty() ? "" : group + "/") + id;
        clientId = "light-" + serial + "-" + id;
    }

    public static void main(String[] args) throws Exception {
        for (String config : args) new LightStandIn(config).start();
        Thread.currentThread().join();
    }

    // connects, listens and announces itself. The waits stay outside the light's lock: paho's
    // callback thread, which ends them, may be waiting for that lock with a message.
    public LightStandIn start() throws MqttException, JSONException {
        MqttAsyncClient newClient = new MqttAsyncClient(broker, clientId, new MemoryPersistence());
        newClient.setCallback(this);
        newClient.connect().waitForCompletion();
        String[] topics = group.isEmpty() ? new String[]{topic, base + "/broadcast"} : new String[]{topic, base + "/broadcast", base + "/" + group};
        newClient.subscribe(topics, new int[topics.length]).waitForCompletion();
        synchronized (this) {
            client = newClient;
            connected = true;
            state();
        }
        return this;
    }

    // says TERMINATING and leaves the broker, as a light does that powers off or restarts
    public void terminate() throws MqttException {
        synchronized (this) {
            if (!connected) return;
            connected = false;
        }
        client.publish(topic, payload("TERMINATING"), 0, false).waitForCompletion();
        client.disconnect().waitForCompletion();
        client.close();
    }

    public void stop() throws MqttException {
        timer.cancel();
        terminate();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        int pos = text.indexOf("> ");
        if (!text.startsWith("<") || pos < 1 || text.substring(1, pos).equals(clientId)) return;
        try {
            handle(text.substring(pos + 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void handle(String text) throws Exception {
        if (!connected) return;
        if (text.equals("IDENTIFY") || text.equals("RELOAD")) {
            state();
        } else if (text.equals("ON") || text.equals("OFF")) {
            on = text.equals("ON");
            flashing = false;
            state();
        } else if (text.equals("FLASH")) {
            flashing = true;
            flashEnd = System.currentTimeMillis() + defaultFlashTime * 60000L;
            later(defaultFlashTime * 60000L, this::endFlash);
            state();
        } else if (text.equals("GET EVENTS")) {
            publish("EVENTS " + events(LocalDate.now()));
        } else if (text.startsWith("GET SOLAR ")) {
            publish("SOLAR " + solar(LocalDate.parse(text.substring(10).trim())));
        } else if (text.equals("GET JSON")) {
            publish("JSON " + rules);
        } else if (text.startsWith("SET JSON ")) {
            rules = new JSONArray(text.substring(9));
            publish("JSON UPDATED");
            state();
        } else if (text.equals("GET CONFIGURATION")) {
            publish("CONFIGURATION " + configuration());
        } else if (text.startsWith("SET CONFIGURATION ")) {
            configure(new JSONObject(text.substring(18)));
        } else if (text.equals("POWEROFF")) {
            later(0, this::terminate);
        } else if (text.equals("REBOOT") || (text.equals("RESTART") && restartable)) {
            later(0, this::terminate);
            later(1000, this::start); // back after a second, as the light after its restart
        }
    }

    interface Task {
        void run() throws Exception;
    }

    // runs the task on the timer thread: paho's callback thread may not wait for the client
    void later(long delay, Task task) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    synchronized void endFlash() throws Exception {
        if (flashing && System.currentTimeMillis() >= flashEnd) {
            flashing = false;
            state();
        }
    }

    void state() throws MqttException, JSONException {
        JSONObject s = new JSONObject();
        s.put("gn", groupName);
        s.put("ln", lightName);
        s.put("gr", group);
        s.put("id", id);
        s.put("lo", on);
        s.put("sd", restartable);
        s.put("df", todaysRules(LocalDate.now()).size());
        s.put("fl", flashing);
        s.put("po", todaysRules(LocalDate.now()).size() > 0);
        s.put("sa", owner);
        s.put("sc", owner.isEmpty()); // only a light that is no satellite sets its own clock
        s.put("hn", serial);
        publish("STATE " + s);
    }

    JSONObject configuration() throws JSONException {
        JSONObject c = new JSONObject();
        c.put("group_name", groupName);
        c.put("light_name", lightName);
        c.put("default_flash_time", defaultFlashTime);
        c.put("shift_solar_times", shiftSolarTimes);
        c.put("invert_nm_state_led", invertLed);
        c.put("latitude", latitude);
        c.put("longitude", longitude);
        return c;
    }

    // takes a configuration only when every value is valid
    void configure(JSONObject c) throws Exception {
        double lat = c.getDouble("latitude"), lon = c.getDouble("longitude");
        String light = c.getString("light_name").trim(), groupNew = c.getString("group_name").trim();
        int flash = c.getInt("default_flash_time");
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || light.isEmpty() || flash < 1 || (!group.isEmpty() && groupNew.isEmpty())) {
            publish("CONFIGURATION ERROR");
            return;
        }
        latitude = lat;
        longitude = lon;
        lightName = light;
        if (!group.isEmpty()) groupName = groupNew;
        defaultFlashTime = flash;
        shiftSolarTimes = c.getBoolean("shift_solar_times");
        invertLed = c.getBoolean("invert_nm_state_led");
        publish("CONFIGURATION UPDATED");
        state();
    }

    // the active rules that hold on the day (days 1 to 7, Monday first)
    List<JSONObject> todaysRules(LocalDate date) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            JSONArray days = rule.getJSONArray("day");
            for (int d = 0; d < days.length(); d++) {
                if (rule.getBoolean("active") && days.getInt(d) == date.getDayOfWeek().getValue()) {
                    list.add(rule);
                    break;
                }
            }
        }
        return list;
    }

    // the switch events of the day: each rule switches on at its from time and off at its to time
    JSONArray events(LocalDate date) throws JSONException {
        List<long[]> events = new ArrayList<>(); // minute of the day (past 1440 for the next day), switch, schedule
        for (JSONObject rule : todaysRules(date)) {
            JSONObject period = rule.getJSONObject("period"), divider = rule.getJSONObject("divider");
            long pattern = rule.has("pattern") ? 1 : 0;
            events.add(new long[]{minutes(date, period.getString("from"), divider.getDouble("from")), 1, pattern});
            events.add(new long[]{minutes(date, period.getString("to"), divider.getDouble("to")) + (period.getBoolean("to_next_day") ? 1440 : 0), 0, pattern});
        }
        long flashMinute = -1;
        if (flashing && date.equals(LocalDate.now())) {
            ZonedDateTime end = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(flashEnd), ZoneId.systemDefault());
            flashMinute = end.getHour() * 60 + end.getMinute();
            events.add(new long[]{flashMinute, 2, 0});
        }
        events.sort((a, b) -> Long.compare(a[0], b[0]));

        JSONArray result = new JSONArray();
        int level = 0; // how many rules hold the light on
        for (long[] e : events) {
            JSONObject event = new JSONObject();
            event.put("switch", e[1]);
            event.put("time", String.format("%02d:%02d", (e[0] / 60) % 24, e[0] % 60));
            if (e[1] == 1) level++;
            if (e[1] == 0) level--;
            // switching on while another rule holds it on, or off while one still does, changes nothing
            event.put("irrelevant", (e[1] == 1 && level > 1) || (e[1] == 0 && level > 0));
            event.put("irrelevant_flash", e[1] != 2 && e[0] < flashMinute);
            event.put("flash_end", e[1] == 2);
            event.put("schedule", e[2] == 1);
            result.put(event);
        }
        return result;
    }

    // "HH:MM", or a solar event with its divider in hours, as a minute of the day
    long minutes(LocalDate date, String spec, double divider) {
        if (spec.matches("\\d{1,2}:\\d{2}")) {
            String[] hm = spec.split(":");
            return Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1]);
        }
        for (int i = 0; i < SOLAR_EVENTS.length; i++) {
            if (SOLAR_EVENTS[i].equals(spec)) {
                ZonedDateTime t = solarTime(date, i);
                return t == null ? 0 : t.getHour() * 60L + t.getMinute() + Math.round(divider * 60);
            }
        }
        return 0;
    }

    JSONObject solar(LocalDate date) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("date", date.toString());
        s.put("latitude", Double.toString(latitude));
        s.put("longitude", Double.toString(longitude));
        for (int i = 0; i < SOLAR_EVENTS.length; i++) {
            ZonedDateTime t = solarTime(date, i);
            s.put(SOLAR_EVENTS[i], t == null ? "--:--" : String.format("%02d:%02d", t.getHour(), t.getMinute()));
        }
        return s;
    }

    // NOAA's sun position equations; null when the sun does not reach the event's altitude that day
    ZonedDateTime solarTime(LocalDate date, int event) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double lat = Math.toRadians(latitude);
        double hourAngle = 0;
        if (SOLAR_ALTITUDES[event] < 90) {
            double cos = (Math.cos(Math.toRadians(90 - SOLAR_ALTITUDES[event])) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
            if (cos < -1 || cos > 1) return null;
            hourAngle = Math.toDegrees(Math.acos(cos)) * (event < 4 ? 1 : -1);
        }
        double utcMinutes = 720 - 4 * (longitude + hourAngle) - eqTime;
        return date.atStartOfDay(ZoneOffset.UTC).plusSeconds(Math.round(utcMinutes * 60)).withZoneSameInstant(ZoneId.systemDefault());
    }

    void publish(String text) throws MqttException {
        client.publish(topic, payload(text), 0, false);
    }

    byte[] payload(String text) {
        return ("<" + clientId + "> " + text).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void connectionLost(Throwable cause) {
        connected = false;
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
