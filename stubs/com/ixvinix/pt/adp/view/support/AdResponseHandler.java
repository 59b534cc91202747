// Stand-in for the TWM ad SDK's ad response handler: no response ever carries an ad.
package com.ixvinix.pt.adp.view.support;

import android.content.Context;

import http.AdResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps only the error callback. onResponse reads nothing, so hasAd is false and every getter
 * gives null, false or zero.
 */
public class AdResponseHandler {
    final ErrorCallback errorCallback;

    public AdResponseHandler(Context context, ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void onResponse(Call<AdResponseBody> call, Response<AdResponseBody> response) {
    }

    public boolean hasAd() {
        return false;
    }

    public String getFb() {
        return null;
    }

    public int getReportDuration() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public String getTargetUrl() {
        return null;
    }

    public String getMediaUrl() {
        return null;
    }

    public String getPlanId() {
        return null;
    }

    public String getCvt() {
        return null;
    }

    public String getClickUrl() {
        return null;
    }

    public String getAdType() {
        return null;
    }

    public boolean isOpenChrome() {
        return false;
    }

    public String getTxId() {
        return null;
    }
}
