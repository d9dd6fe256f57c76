/*
 * Entry screen that chooses between onboarding and the main screen. An empty stored program
 * version leads to a fullscreen onboarding layout, whose button gets the intent for
 * ETHAManagerActivity through SplashClickListener. Otherwise the stored version is set to 1.0 if
 * it differs, and the main screen starts at once. The static popup is used from other screens:
 * SetBroker.onCreate dismisses it when ETHAManagerActivity.openBrokerListOnCreate is set.
 */
package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * SetBroker.onCreate dismisses this popup when ETHAManagerActivity.openBrokerListOnCreate is
     * set.
     */
    static PopupWindow popup;
    static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ETHAMqttService.log("SplashActivity", "onCreate(): savedInstanceState: "
                + ((savedInstanceState == null) ? "null" : "true"));
        final Intent intent = new Intent(this, ETHAManagerActivity.class);
        context = this;

        // firstRun is set only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) AppState.firstRun = true;
        AppState.initialize(context);
        // AppState.initialize runs first here, as in SetBroker, before programVersion or
        // preferences are used.
        if (AppState.programVersion.isEmpty()) {
            // If the app is run for the first time, show the onboarding screen.

            // Make the window fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Then we set another theme: the only thing it does is hide the action bar
            setTheme(R.style.OnBoardingTheme);
            setContentView(R.layout.onboarding_screen);

            TextView textView1 = (TextView)findViewById(R.id.onboarding_text1);
            TextView textView2 = (TextView)findViewById(R.id.onboarding_text2);
            TextView textView3 = (TextView)findViewById(R.id.onboarding_text3);
            TextView textView4 = (TextView)findViewById(R.id.onboarding_text4);
            Button button = (Button)findViewById(R.id.onboarding_button);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // In Android versions older than Nougat you can't use Html.FROM_HTML_MODE_LEGACY
                textView1.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text1), Html.FROM_HTML_MODE_LEGACY));
                textView2.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text2), Html.FROM_HTML_MODE_LEGACY));
                textView3.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text3), Html.FROM_HTML_MODE_LEGACY));
                // LinkMovementMethod makes the links in the third text clickable.
                textView3.setMovementMethod(LinkMovementMethod.getInstance());
                textView4.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text4), Html.FROM_HTML_MODE_LEGACY ));
            }
            else {
                textView1.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text1)));
                textView2.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text2)));
                textView3.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text3)));
                textView3.setMovementMethod(LinkMovementMethod.getInstance());
                textView4.setText(Html.fromHtml(getResources().getString(R.string.onboarding_text4)));
            }

            // The main screen intent is passed to the button's listener rather than started here.
            button.setOnClickListener(new SplashClickListener(this, intent));
        }
        else {
            // Any stored version other than 1.0 is overwritten with 1.0 and committed
            // synchronously before the main screen starts.
            if (!AppState.programVersion.equals("1.0")) {
                SharedPreferences.Editor prefEditor = AppState.preferences.edit();
                AppState.programVersion = "1.0";
                prefEditor.putString("programVersion", AppState.programVersion);
                prefEditor.commit();
            }
            startActivity(intent);
            // finish removes the splash from the back stack, so back from the main screen does not
            // return here.
            finish();
        }
    }
}
