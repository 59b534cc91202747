/*
 * Asks the Play in-app review service for a review prompt from onResume of each subclass, once the
 * app reports that a rating is due. isValidToGo decides using a process-wide map of resume counts
 * keyed by getActivityTag, so subclasses that return the same tag share one count. When it allows
 * a prompt, requestReviewFlow produces a ReviewInfo. onReviewInfoReady stores it, and
 * startReviewFlow launches the flow with it. A successful flow sets the static reviewDone flag,
 * which blocks every later prompt in this process.
 */
package com.norrator.tonii;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import app.common.AppUtils;
import app.common.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

abstract class AbsReviewActivity extends BaseActivity {
  /**
   * Shared by all subclasses for the life of the process; only isValidToGo reads or writes it.
   */
  private static final HashMap<String, Integer> reviewPromptCounts = new HashMap<String, Integer>();
  private static boolean reviewDone = false;
  /**
   * Set only by onReviewInfoReady and read by startReviewFlow, so the flow can launch only after a
   * successful request.
   */
  ReviewInfo reviewInfo = null;
  ReviewManager reviewManager;



  private void requestReviewInfo() {
    Logger.debug("AbsReviewActivity", "getReviewInfo invoked!!");
    if (!isValidToGo()) {
      Logger.verbose("AbsReviewActivity", "isValidToGo("+getActivityTag()+") is false");
      return;
    }
    Logger.verbose("AbsReviewActivity", "isValidToGo("+getActivityTag()+") is true");
    // Created again on each allowed resume; startReviewFlow launches the flow through this same
    // instance.
    reviewManager = ReviewManagerFactory.create(this.getApplicationContext());

    // Obtain a ReviewInfo object
    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
    request.addOnCompleteListener(task -> onReviewInfoReady(task));
    request.addOnFailureListener(taskException -> onReviewRequestFailed(taskException));
  }
  private boolean isValidToGo(){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return false;
    }

    if (!((InvoiceApplication) this.getApplication()).isRatingDue()) {
      return false;
    }
    // For each tag, the first call stores 0 and the second raises it to 1. The third and every
    // later call return true without changing it, until reviewDone is set. Example: resume 1 puts
    // 0 and returns false. Resume 2 sees 0 < 1, puts 1 and returns false. Resume 3 sees 1 and
    // returns true.
    if (!AbsReviewActivity.reviewDone) {
      String activityTag = getActivityTag();
      Integer counts = AbsReviewActivity.reviewPromptCounts.get(activityTag);
      if (counts != null) {
        Logger.verbose("AbsReviewActivity", "counts : " + counts);
        if (counts.compareTo(1) < 0) {
          AbsReviewActivity.reviewPromptCounts.put(activityTag, counts.intValue() + 1);
        } else {
          return true;
        }

      } else {
        Logger.verbose("AbsReviewActivity", "counts is null ");
        AbsReviewActivity.reviewPromptCounts.put(activityTag, 0);
      }
    }
    return false;
  }

  private void onReviewInfoReady(Task<ReviewInfo> task) {
    if (task.isSuccessful()) {
      // We can get the ReviewInfo object
      reviewInfo = task.getResult();
      startReviewFlow();
    } else {
      Logger.error("AbsReviewActivity", "In App ReviewFlow failed to start");
    }
  }

  private static void onReviewRequestFailed(Exception exception) {
    Logger.error("AbsReviewActivity", exception.getMessage());
  }

  /**
   * The flow reports no outcome, so this runs whether or not a review was left. Saving the time
   * and setting reviewDone stops further prompts in this process. A flow that failed to launch
   * does neither; onReviewError logs it.
   */
  private void onReviewFinished(Task<Void> task) {
    if (!task.isSuccessful()) {
      return;
    }
    // The flow has finished.
    Toast.makeText(this.getApplicationContext(), this.getString(R.string.msg_thanks_for_review), Toast.LENGTH_LONG).show();
    WeakReference<Context> contextWeakReference = new WeakReference<Context>(getBaseContext());
    AppUtils.saveLastReviewTime(contextWeakReference.get(), System.currentTimeMillis());
    AbsReviewActivity.reviewDone = true;
  }

  private static void onReviewError(Exception exception) {
    Logger.errorWithCause("AbsReviewActivity", exception.getMessage(), exception);
  }




  private void startReviewFlow() {
    Logger.debug("AbsReviewActivity", "startReviewFlow invoked!!");
    if (reviewInfo != null) {
      Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
      flow.addOnCompleteListener(task -> onReviewFinished(task)).addOnFailureListener(taskException -> onReviewError(taskException));
    } else {
      Logger.error("AbsReviewActivity", "In App Rating failed");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    requestReviewInfo();
  }
}
