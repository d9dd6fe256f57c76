/*
 * Runs the main screen: a list of lights backed by AppState.lights, a swipe-to-refresh layout, an
 * options menu that opens other screens, and a snackbar that a touch elsewhere dismisses. Most
 * fields are static so that other classes, such as the MQTT service and broker listeners, can
 * reach the list, views and flags without a reference to the activity. onCreate must run before
 * the static helpers setLoading and stopRefreshing, since it assigns the views they touch. Each
 * onResume asks the MQTT service to start, and startMqttService is also called from elsewhere with
 * any context.
 */
package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

public class ETHAManagerActivity extends AppCompatActivity
{
    // Variables
                         Context                     activityContext;
    static               EthaManagerAdapter          adapter;
    static               CoordinatorLayout           coordinatorLayout;
                         androidx.appcompat.app.AlertDialog progressDialog = null;
    static               Snackbar                    activeSnackbar;
    static               ListView                    lightsList;
    static               int                         solarTimesIndex = -1;
    static               boolean                     solarTimesPending;
    static               int                         eventsIndex = -1;
    static               boolean                     eventsPending;
    static               boolean                     refreshPending;
    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether this screen
     * exists.
     */
    static               boolean                     activityActive;
    static               int                         selectedLightIndex;
    static               TextView                    noBrokersView;
    static               ProgressBar                 noLightsView;
    static               boolean                     loading;
    static               SwipeRefreshLayout          swipeRefresh;
    /**
     * Read once in onCreate; SplashClickListener sets it so the broker list opens on top of this
     * screen.
     */
    static               boolean                     openBrokerListOnCreate;

    // starts the MQTT service, if a context is given
    static void startMqttService (Context context)
    {
        // startService can throw IllegalStateException when the app may not start a service at
        // that moment, as from the background on newer Android versions; the error is only
        // printed, so callers carry on.
        try
        {
            if (context != null) context.startService (new Intent (context, ETHAMqttService.class));
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace ();
        }
    }

    // re-enables the swipe refresh layout and stops its refresh animation
    static void stopRefreshing ()
    {
        // Relies on swipeRefresh having been set in onCreate; enabling it again lets the user pull
        // to refresh once more.
        swipeRefresh.setEnabled (true);
        swipeRefresh.setRefreshing (false);
    }

    // dismisses the shown snackbar when the screen is touched outside of it
    @Override
    public boolean dispatchTouchEvent (MotionEvent event)
    {
        if (event.getAction () == MotionEvent.ACTION_DOWN)
        {
            if ((activeSnackbar != null) && activeSnackbar.isShown ())
            {
                Rect outRect = new Rect ();
                activeSnackbar.getView ().getHitRect (outRect);
                int [] points = new int [2];
                coordinatorLayout.getLocationOnScreen (points);

                // getHitRect gives the snackbar's box in its parent's coordinates, while getRawX
                // and getRawY are screen coordinates, so the layout's screen position is
                // subtracted: with the layout at (0, 80), a touch at (300, 500) is tested as (300,
                // 420).
                if (! outRect.contains (((int) event.getRawX ()) - points [0], ((int) event.getRawY ()) - points [1]))
                {
                    activeSnackbar.dismiss ();
                    activeSnackbar = null;
                }
            }
        }

        // The touch is always passed on, so a tap that dismisses the snackbar still reaches the
        // view under it.
        return super.dispatchTouchEvent (event);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        ETHAMqttService.log ("ETHAManagerActivity", "onCreate(): savedInstanceState: " + ((savedInstanceState == null) ? "null" : "true"));

        // first initialize the app
        AppState.initialize (this);

        // now show the screen after having initialized some things
        setTheme (R.style.AppTheme_NoActionBar);
        setContentView (R.layout.activity_etha_manager);
        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);

        // open the broker list right away if that was asked for
        if (openBrokerListOnCreate) startActivity (new Intent (this, BrokerList.class));

        coordinatorLayout = findViewById (R.id.coordinator_layout);
        activityActive = true;

        activityContext = this;

        lightsList = findViewById (R.id.lights_collection_list);

        // The adapter wraps AppState.lights itself, so changes to that list appear after the
        // adapter is notified.
        adapter = new EthaManagerAdapter (this, AppState.lights);
        lightsList.setAdapter (adapter);

        // init sub-widgets and showing the "loading" animation
        noBrokersView = findViewById (R.id.lights_no_brokers_view);
        noLightsView = findViewById (R.id.lights_no_lights_view);
        lightsList.setEmptyView (findViewById (R.id.lights_empty_view));
        // loading starts false, so this call changes the state and shows the progress view in the
        // empty list.
        setLoading (true);

        // now initializing the swipe to refresh and setting the refresh behavior
        swipeRefresh = coordinatorLayout.findViewById (R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources (R.color.colorAccent);
        // The RefreshListener gets this activity to act on when the user pulls down.
        swipeRefresh.setOnRefreshListener (new RefreshListener (this));
    }

    @Override
    @SuppressLint ("RestrictedApi")
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_etha_manager, menu);
        // The check keeps the cast from failing for other Menu types; setOptionalIconsVisible
        // makes item icons show in the overflow menu as well.
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) ((androidx.appcompat.view.menu.MenuBuilder)menu).setOptionalIconsVisible (true);
        return true;
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        ETHAMqttService.log ("ETHAManagerActivity", "onDestroy()");

        // close the progress dialog instance if it exists and it's still shown
        if ((progressDialog != null) && progressDialog.isShowing ()) progressDialog.dismiss ();
        // Cleared after the dialog is dismissed, so code reading it sees false once this instance
        // is gone.
        activityActive = false;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        Intent intent;

        switch (item.getItemId ())
        {
            case R.id.action_website:
            {
                intent = new Intent (Intent.ACTION_VIEW);
                intent.setData (Uri.parse ("https://www.app-website.example/"));
                startActivity (intent);
                break;
            }

            case R.id.action_manual:
            {
                // startingPoint is a static field set before the intent is built, as the intent
                // itself carries no extra telling where to start.
                ManualActivity.startingPoint = 0; // just the manual
                intent = new Intent (activityContext, ManualActivity.class);
                startActivity (intent);
                break;
            }

            case R.id.action_help:
            {
                ManualActivity.startingPoint = 2; // help
                intent = new Intent (activityContext, ManualActivity.class);
                startActivity (intent);
                break;
            }

            case R.id.action_brokers:
            {
                intent = new Intent (activityContext, BrokerList.class);
                startActivity (intent);
                break;
            }

            case R.id.action_settings:
            {
                intent = new Intent (activityContext, PreferencesActivity.class);
                startActivity (intent);
                break;
            }
        }

        // Every item, handled or not, ends with the superclass result, so unknown ids are left to
        // the default handling.
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        ETHAMqttService.log ("ETHAManagerActivity", "onResume()");
        // Called on every resume, so the service rescans the broker list each time the screen
        // comes back.
        startMqttService (this);
    }

    // shows either the loading indicator or the "no brokers" view in the empty lights list
    static void setLoading (boolean newLoading)
    {
        // Acts only on a change: calling it twice with the same value does nothing, and since
        // loading begins false, a first call with false leaves the views as the layout set them.
        if (newLoading != loading)
        {
            loading = newLoading;

            if (loading)
            {
                noBrokersView.setVisibility (View.GONE);
                noLightsView.setVisibility (View.VISIBLE);
            }

            else
            {
                noBrokersView.setVisibility (View.VISIBLE);
                noLightsView.setVisibility (View.GONE);
            }
        }
    }
}
