package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The state the activities, the service and the broker threads share. initialize loads it once
 * per process; a null context means it has not been loaded yet.
 */
class AppState {
    static Context context;
    static SharedPreferences preferences;
    static String programVersion = "";
    static boolean firstRun;
    static boolean logAppMessages;
    static boolean rationaleTestValid;
    static final String clientPrefix = "etha";

    // The brokers by index, and the indices of brokers that are deleted or under test
    static ArrayList<Broker> brokers = new ArrayList<>();
    static TreeSet<Integer> deletedBrokers = new TreeSet<>();
    // The lights seen on all brokers, kept sorted
    static ArrayList<LightEntry> lights = new ArrayList<>();

    // Solar events as stored in the clock rules, in order of the day, and their display names
    static String[] solarEvents;
    static String[] solarEventNames;
    static HashMap<String, String> translatedNames = new HashMap<>();
    // Parallel arrays for the solar times popup
    static String[] solarKeys;
    static String[] solarGroups;
    static String[] solarLabels;

    static void initialize(Context newContext) {
        if (context != null) return;
        context = newContext.getApplicationContext();

        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        programVersion = preferences.getString("programVersion", "");
        logAppMessages = preferences.getBoolean("logAppMessages", false);
        rationaleTestValid = preferences.getBoolean("shouldShowRequestPermissionRationaleTestValid", false);

        // The brokers as Broker.saveBrokers wrote them, the list position being the key suffix
        SharedPreferences brokerPreferences = context.getSharedPreferences(context.getPackageName() + ".broker_list", Context.MODE_PRIVATE);
        for (int i = 0; brokerPreferences.contains("name" + i); i++) {
            brokers.add(new Broker(brokerPreferences.getBoolean("active" + i, false),
                    brokerPreferences.getString("name" + i, ""),
                    brokerPreferences.getString("hostname" + i, ""),
                    brokerPreferences.getString("uriType" + i, "tcp"),
                    brokerPreferences.getString("port" + i, "1883"),
                    brokerPreferences.getString("username" + i, ""),
                    brokerPreferences.getString("password" + i, ""),
                    brokerPreferences.getString("topic" + i, ""),
                    "", null, false, false, -1, null, new Object(), null, null, null, 0, -1, "", "", false));
            if (brokerPreferences.getBoolean("deleted" + i, false)) deletedBrokers.add(i);
        }

        solarEvents = context.getResources().getStringArray(R.array.solar_events);
        solarEventNames = context.getResources().getStringArray(R.array.solar_event_names);
        for (int i = 0; i < solarEvents.length; i++) {
            translatedNames.put(solarEvents[i], solarEventNames[i]);
        }
        solarKeys = solarEvents;
        solarGroups = context.getResources().getStringArray(R.array.solar_groups);
        solarLabels = context.getResources().getStringArray(R.array.solar_labels);
    }

    // runs the runnable on the main thread
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
