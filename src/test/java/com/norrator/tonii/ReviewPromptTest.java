package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import app.common.AppUtils;

/**
 * Without the Play Store (as under Robolectric) the library's ReviewManager answers every request
 * with ReviewException PLAY_STORE_NOT_FOUND, so here its factory hands out the library's own
 * FakeReviewManager and the rest of the flow runs as the app joins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReviewPromptTest.FakeFactory.class, instrumentedPackages = "com.google.android.play.core.review")
public class ReviewPromptTest {

    @Implements(ReviewManagerFactory.class)
    public static class FakeFactory {
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    @Test
    public void theThirdVisitAsksForAReview() {
        ActivityController<FrontUIActivity> controller = Robolectric.buildActivity(FrontUIActivity.class).setup();
        controller.pause().resume();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.msg_thanks_for_review), ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.getLastReviewTime(controller.get()) > 0);
    }
}
