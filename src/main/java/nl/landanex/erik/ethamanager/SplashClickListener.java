package nl.landanex.erik.ethamanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

// called by the button in the SplashActivity
class SplashClickListener implements View.OnClickListener
{
    // Variables
    final SplashActivity splash;
    final Intent intent;

    // Constructor, with the splash activity and the intent of the activity to start
    SplashClickListener (SplashActivity splash, Intent intent)
    {
        this.splash = splash;
        this.intent = intent;
    }

    @Override
    public void onClick (View view)
    {
        // turn fullscreen mode off
        splash.getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // let the main activity open the broker list
        ETHAManagerActivity.openBrokerListOnCreate = true;

        // reusing the etha_manager_general_popup for this purpose
        @SuppressLint ("InflateParams")
        View layout = View.inflate (SplashActivity.context, R.layout.etha_manager_general_popup, null);
        LinearLayout parent = (LinearLayout)splash.findViewById (R.id.onboarding_screen);
        // Focusable, so the popup takes touches and the back key while it is shown.
        SplashActivity.popup = new PopupWindow (layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // Without a background the popup does not close on outside touches or the back key on
        // older Android versions.
        SplashActivity.popup.setBackgroundDrawable (new ColorDrawable ());

        // show the popup in the center of the screen
        SplashActivity.popup.showAtLocation (parent, Gravity.CENTER, 0, 0);

        // dim the background behind the popup
        EthaManagerAdapter.dimBackground (SplashActivity.popup);

        splash.startActivity (this.intent);
        // Finished after starting the next activity, so the splash screen is not left on the back
        // stack.
        splash.finish ();
    }
}
