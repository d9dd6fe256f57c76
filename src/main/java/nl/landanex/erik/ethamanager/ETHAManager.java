/*
 * Keeps the running Application in a static field from onCreate, so getAppContext reaches the
 * application context anywhere.
 */
package nl.landanex.erik.ethamanager;

import android.app.Application;
import android.content.Context;

public class ETHAManager extends Application {
	static ETHAManager instance;

	static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
}
