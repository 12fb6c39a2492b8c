package com.calrator.selancs.mobileepsapplication;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on to performClick only when the previous one is more than
 * MIN_CLICK_INTERVAL ms old, so a quick second tap does not submit twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long mLastClickTime;

    public abstract void performClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        // 중복 클릭 방지
        if (mLastClickTime != 0 && currentClickTime - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = currentClickTime;
        performClick(v);
    }
}
