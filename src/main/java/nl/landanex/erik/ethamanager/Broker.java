/*
 * Holds one MQTT broker: eight configuration fields that the user edits and that are saved, plus
 * runtime fields for its connection worker, client, tokens and the command being sent. SetBroker
 * edits a copy of a listed broker and uses equals to tell whether anything changed. saveBrokers
 * rewrites the whole broker_list preference file from AppState.brokers, keyed by list position.
 * compareTo orders brokers by name, then hostname, both ignoring case.
 */
package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.content.SharedPreferences;

class Broker implements Comparable<Broker> {
    boolean active;
    String name;
    String hostname;
    String uriType;
    String port;
    String username;
    String password;
    String topic;
    String clientId;
    Thread worker;
    boolean connectFailed;
    boolean running;
    int counter;
    org.eclipse.paho.android.service.MqttAndroidClient client;
    /**
     * Final and set only through the constructor; copy gives each copy its own new lock object, so
     * a copy never shares synchronization with the broker it came from.
     */
    final Object lock;
    org.eclipse.paho.client.mqttv3.MqttConnectOptions connectOptions;
    org.eclipse.paho.client.mqttv3.IMqttToken connectToken;
    org.eclipse.paho.client.mqttv3.IMqttToken subscribeToken;
    /**
     * RowClickListener sets this to 1 and SetBroker.removeBroker sets it to 3, each before
     * interrupting the worker; copies and new brokers start at 0.
     */
    int status;
    /**
     * List position of the light that a command is for; RowClickListener sets it together with
     * command and status.
     */
    int index;
    String command;
    String errorMessage;
    boolean stopRequested;

    /**
     * Assigns every argument unchanged; callers pass the runtime defaults themselves, as copy and
     * SetBroker.onCreate do.
     */
    Broker(boolean active,
           String name,
           String hostname,
           String uriType,
           String port,
           String username,
           String password,
           String topic,
           String clientId,
           Thread worker,
           boolean connectFailed,
           boolean running,
           int counter,
           org.eclipse.paho.android.service.MqttAndroidClient client,
           Object lock,
           org.eclipse.paho.client.mqttv3.MqttConnectOptions connectOptions,
           org.eclipse.paho.client.mqttv3.IMqttToken connectToken,
           org.eclipse.paho.client.mqttv3.IMqttToken subscribeToken,
           int status,
           int index,
           String command,
           String errorMessage,
           boolean stopRequested){
        this.active = active;
        this.hostname = hostname;
        this.name = name;
        this.uriType = uriType;
        this.port = port;
        this.username = username;
        this.password = password;
        this.topic = topic;
        this.clientId = clientId;
        this.worker = worker;
        this.connectFailed = connectFailed;
        this.running = running;
        this.counter = counter;
        this.client = client;
        this.lock = lock;
        this.connectOptions = connectOptions;
        this.connectToken = connectToken;
        this.subscribeToken = subscribeToken;
        this.status = status;
        this.index = index;
        this.command = command;
        this.errorMessage = errorMessage;
        this.stopRequested = stopRequested;
    }

    /**
     * Keeps the configuration fields and clientId. Runtime state is reset to the defaults of a new
     * broker: no worker or client, a fresh lock, counter -1, status 0 and index -1.
     */
    Object copy(){
        return new Broker(this.active,
                this.name,
                this.hostname,
                this.uriType,
                this.port,
                this.username,
                this.password,
                this.topic,
                this.clientId,
                null,
                false,
                false,
                -1,
                null,
                new Object(),
                null,
                null,
                null,
                0,
                -1,
                "",
                "",
                false);
    }

    /**
     * Example: names "home" and "Home" tie, so the hostnames decide, and "broker.local" sorts
     * before "Server.local" regardless of case.
     */
    @Override
    public int compareTo(Broker other){
        int diff = name.compareToIgnoreCase(other.name);
        // If the two names are identical, compare their hostnames
        if (diff == 0) {
            diff = hostname.compareToIgnoreCase(other.hostname);
        }
        return diff;
    }

    @Override
    public boolean equals(Object o) {
        // Only the eight saved configuration fields count; clientId and all runtime state are
        // ignored, so a running broker equals a fresh copy with the same settings. This broker's
        // fields are compared with String.equals, so they must be non-null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Broker broker = (Broker) o;
        if (active != broker.active) return false;
        if (!name.equals(broker.name)) return false;
        if (!hostname.equals(broker.hostname)) return false;
        if (!uriType.equals(broker.uriType)) return false;
        if (!this.port.equals(broker.port)) return false;
        if (!username.equals(broker.username)) return false;
        if (!password.equals(broker.password)) return false;
        return topic.equals(broker.topic);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields that equals compares, in the same order, so equal brokers
        // get the same hash.
        int result = active ? 1 : 0;
        result = 31 * result + name.hashCode();
        result = 31 * result + hostname.hashCode();
        result = 31 * result + uriType.hashCode();
        result = 31 * result + port.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + topic.hashCode();
        return result;
    }

    static void saveBrokers(Context context) {
        // clear drops every stored key first, so brokers gone from the list leave no stale entries
        // at higher positions.
        SharedPreferences preferences = context.
                getSharedPreferences(context.getPackageName() + ".broker_list",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.clear();
        Broker.writeAll(prefEditor);
    }

    private static void writeAll(SharedPreferences.Editor prefEditor) {
        for (int i = 0; i < AppState.brokers.size(); i++) {
            AppState.brokers.get(i).writeBroker(prefEditor, i);
        }
        // A single synchronous commit after all puts writes the cleared file and every broker
        // together.
        prefEditor.commit();
    }

    /**
     * Stores the configuration fields and a deleted flag; clientId and runtime state are not stored.
     */
    private void writeBroker(SharedPreferences.Editor prefEditor, int unique) {
        // Keys end in the list position: the broker at position 2 is stored as active2, name2,
        // hostname2 and so on.
        prefEditor.putBoolean("active" + unique, this.active);
        prefEditor.putString("name" + unique, this.name);
        prefEditor.putString("hostname" + unique, this.hostname);
        prefEditor.putString("uriType" + unique, this.uriType);
        prefEditor.putString("port" + unique, this.port);
        prefEditor.putString("username" + unique, this.username);
        prefEditor.putString("password" + unique, this.password);
        prefEditor.putString("topic" + unique, this.topic);
        // True when this position is in AppState.deletedBrokers, which SetBroker.testOrSaveBroker
        // fills with the position of a broker that is still being tested.
        prefEditor.putBoolean("deleted" + unique, AppState.deletedBrokers.contains(unique));
    }
}
