/*
 * Posted by ToggleRowListener after showing the pattern layout; scrolls the rule's view to the
 * bottom, then focuses its root layout.
 */
package nl.landanex.erik.ethamanager;

import android.widget.ScrollView;

class ScrollToFocusRunnable implements Runnable {
    final ToggleRowListener parent;

    ScrollToFocusRunnable(ToggleRowListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.rule.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        parent.rule.rootLayout.requestFocus();
    }
}
