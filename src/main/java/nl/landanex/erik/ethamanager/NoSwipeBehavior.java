/*
 * Snackbar behavior that refuses swipe dismissal by returning false for every view.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

class NoSwipeBehavior extends BaseTransientBottomBar.Behavior {
    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }
}
