/*
 * Resizes an Activity's first content child so that it fits above the soft keyboard. attach
 * installs a global layout listener on that child. On each layout pass, adjustLayout compares the
 * visible window frame with the root view height. It shrinks the child when the difference exceeds
 * a quarter of the root height, and otherwise restores the child's original height mode.
 */
package com.ixvinix.pt.adp.view.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class KeyboardResizer {

    private FrameLayout.LayoutParams layoutParams;
    private View contentView;
    private int lastVisibleHeight;
    private final WeakReference<Activity> activityRef;

    /**
     * Captured once so the original height mode can be put back after the keyboard hides.
     */
    private boolean matchParentHeight = false;
    private boolean wrapContentHeight = false;

    public static void attach(Activity activity) {
        new KeyboardResizer(activity); // no need to keep a reference since ViewTreeObserver already holds one
    }

    private KeyboardResizer(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // Requires setContentView to have run, with a first child that uses
        // FrameLayout.LayoutParams; otherwise the lookup or the cast fails.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustLayout();
                }
            }
        );

        // These params are mutated in place later, so the height modes are recorded here, before
        // any adjustment changes them.
        this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        matchParentHeight = layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT;
        wrapContentHeight = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private int visibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void adjustLayout() {
        int visibleFrameHeight = visibleFrameHeight();
        // Unchanged heights return early, which also stops the requestLayout calls below from
        // re-triggering this listener endlessly; lastVisibleHeight starts at 0, so the first pass
        // always runs.
        if (visibleFrameHeight == lastVisibleHeight) return;
        int usableHeightSansKeyboard = contentView.getRootView().getHeight();
        // Calculate the keyboard height
        int keyboardHeight = usableHeightSansKeyboard - visibleFrameHeight;
        // Determine keyboardVisible with a threshold (1/4 of root view height)
        boolean keyboardVisible = (keyboardHeight > (usableHeightSansKeyboard / 4));
        // Example: with a root height of 2000 and a visible height of 1200, the keyboard is 800,
        // which is more than 500, so the height becomes 1200; with a visible height of 1900, 100
        // is at most 500, so the height is restored.
        if (keyboardVisible) {
            layoutParams.height = usableHeightSansKeyboard - keyboardHeight;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    contentView.requestLayout();
                }
            }, 300);
        } else {
            // keyboard probably just became hidden
            if (matchParentHeight) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (wrapContentHeight) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // A fixed pixel height is not restored to its old value; it falls back to the full
                // root height.
                layoutParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
        }
        // Stored only after adjusting, so the layout pass caused by this change returns early.
        lastVisibleHeight = visibleFrameHeight;
    }
}
