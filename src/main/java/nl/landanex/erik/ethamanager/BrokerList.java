/*
 * Shows the brokers from AppState.brokers in a list through a BrokerAdapter held in a static
 * field, and hands button and item clicks to listener classes that get this activity. onCreate
 * initializes AppState before the adapter is built on its list, and may open SetBroker at once
 * when ETHAManagerActivity.openBrokerListOnCreate is set. Leaving by back or home first runs
 * refreshConnectionState, and each resume starts the MQTT service again.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BrokerList extends AppCompatActivity {
	static androidx.appcompat.app.AlertDialog dialog;
	static BrokerAdapter adapter;
	Context context;

	public static String buildUri(String protocol, String serverURI, String port) {
		return (protocol + "://" + serverURI + ":" + port);
	}
	
	/**
	 * Connecting is needed when any enabled broker's index is missing from deletedBrokers. Both
	 * back and home call this before leaving.
	 */
	private void refreshConnectionState() {
		//Tell the main activity whether an enabled broker still needs connecting
		boolean connectingNeeded = false;
		for (int i = 0; i < AppState.brokers.size(); i++) {
			// contains(i) boxes the index, so deletedBrokers is matched by Integer value; one
			// enabled broker that is not deleted is enough to stop the scan.
			if (!AppState.deletedBrokers.contains(i) && AppState.brokers.get(i).active) {
				connectingNeeded = true;
				break;
			}
		}
		// setLoading is skipped while ETHAManagerActivity.lightsList is null.
		if (ETHAManagerActivity.lightsList != null) ETHAManagerActivity.setLoading(connectingNeeded);
	}
	
	@Override
	public void onBackPressed() {
		refreshConnectionState();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETHAMqttService.log("BrokerList", "onCreate(): savedInstanceState: " + (savedInstanceState == null ? "null" : "true"));
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_broker_list);
		AppState.initialize(this);
		context = this;
		
		if (ETHAManagerActivity.openBrokerListOnCreate) {
			// Reset to -1 rather than left at an existing broker's index before SetBroker starts.
			SetBroker.brokerIndex = -1;
			Intent i = new Intent(BrokerList.this, SetBroker.class);
			context.startActivity(i);
		}

		FloatingActionButton add = findViewById(R.id.fab);
		add.setOnClickListener(new BrokerListAddClickListener(this));

		ListView brokerList = findViewById(R.id.broker_list);
		adapter = new BrokerAdapter(BrokerList.this, AppState.brokers);
		brokerList.setAdapter(adapter);
		brokerList.setOnItemClickListener(new BrokerListItemClickListener(this));
	}

	@Override
	@SuppressLint("RestrictedApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_only_help, menu);
		if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
			((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_help:
				// Set before ManualActivity starts; this case then leaves the switch and returns
				// the superclass result, while home returns true itself.
				ManualActivity.startingPoint = 1;
				startActivity(new Intent(context, ManualActivity.class));
				break;
	
			case android.R.id.home:
				refreshConnectionState();
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ETHAMqttService.log("BrokerList", "onResume()");
		ETHAManagerActivity.startMqttService(this);
	}

}
