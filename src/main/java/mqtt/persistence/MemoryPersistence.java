package mqtt.persistence;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An implementation of the {@link MqttClientPersistence} interface that uses memory
 * to hold persistent data. This means that if an object using an instance of
 * this class exits, it will be impossible to recover any data stored by that
 * object.
 */
public class MemoryPersistence implements MqttClientPersistence {

	// A hashtable used to hold the persisted data.
	private Hashtable store;

	// Returns the keys of all stored messages.
	@Override
    public Enumeration keys()
    {
    	// Until open(clientId, serverURI) has run, store is null and every method here throws a
    	// NullPointerException.
    	return store.keys();
    }

	// Returns the message stored under the key.
	@Override
    public MqttPersistable get(String key)
    {
        return (MqttPersistable)store.get(key);
    }

	@Override
    public void clear()
    {
        // Both clear and close empty the table but keep it, so later calls still work without
        // opening again.
        store.clear();
    }

	@Override
    public void close()
    {
        store.clear();
    }

	@Override
    public void remove(String key)
    {
        store.remove(key);
    }

	// Opens the store with a new, empty table.
	@Override
    public void open(String clientId, String serverURI)
    {
        // Each open replaces the table, so entries put before a reopen are dropped; the client id
        // and server URI are not used.
        this.store = new Hashtable();
    }

	// Stores the message under the key.
	@Override
    public void put(String key, MqttPersistable persistable)
    {
        store.put(key, persistable);
    }

	// Whether a message is stored under the key.
	@Override
	public boolean containsKey(String key) {
		return store.containsKey(key);
	}

}
