/*
 * Requests a video ad for one ad unit, stores the returned ad's data in the shared AdRegistry and
 * launches the ad activity on demand. loadAd checks the activity, the network and the ClickTracker
 * gate, then passes the request to ClickTracker with the inner ResponseHandler. When a response
 * holds an ad, the handler builds a VideoAdRecord keyed by the transaction id, sets the loading
 * flag and notifies the listener. show reads that id and record back to decide whether to launch,
 * so it only works after onReceiveAd. Errors from the response path reach the listener through
 * errorCallback.
 */
package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.content.Context;

import com.ixvinix.pt.adp.view.support.AdRegistry;
import com.ixvinix.pt.adp.view.support.AdRegistry.AdRecord;
import com.ixvinix.pt.adp.view.support.AdRegistry.VideoAdRecord;
import com.ixvinix.pt.adp.view.support.AdResponseHandler;
import com.ixvinix.pt.adp.view.support.ClickTracker;
import com.ixvinix.pt.adp.view.support.ErrorCallback;

import utils.DeviceUtils;
import utils.Logger;

import http.AdResponseBody;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class TWMVideoAd implements TWMAd {

	/**
	 * Given to ResponseHandler so that failures found while handling a response are forwarded to
	 * the ad listener through notifyError.
	 */
	private final ErrorCallback errorCallback = new ErrorCallback() {

		@Override
		public void onError(TWMAdRequest.ErrorCode errorCode) {
			Logger.log("TWMAdServiceCallback", "noticeError(" + errorCode + ") invoked!! ");
			notifyError(errorCode);
		}
	};

	/**
	 * Held weakly so this object does not keep the activity alive; each use rechecks get() for
	 * null.
	 */
	private WeakReference<Activity> activityRef = null;
	private String adUnitId = null;
	private ResponseHandler loader = null;
	/**
	 * Transaction id of the last received ad and the registry key of its VideoAdRecord; null until
	 * a response with an ad arrives.
	 */
	private String txId = null;
	/**
	 * Set true once an ad is received and cleared only by stopLoading; while it is true, loadAd
	 * sends no new request.
	 */
	private boolean loading = false;

	private TWMAdRequest adRequest = null;
	private TWMAdViewListener adListener = null;

	/**
	 * @return the adListener
	 */
	public TWMAdViewListener getAdListener() {
		return adListener;
	}

	private TWMVideoAdListener videoAdListener = null;

	/**
	 * @return the adUnitId
	 */
	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * @return the videoAdListener
	 */
	public TWMVideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	public TWMVideoAd(Activity activity, String unitId) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.adUnitId = unitId;
		this.loader = new ResponseHandler(this.activityRef.get(), errorCallback);
	}

	@Deprecated
	@Override
	public boolean isReady() {
		// True only while the activity still exists and a unit id was given; it does not check
		// whether an ad has been received.
		return (this.activityRef != null && this.activityRef.get() != null && this.adUnitId != null);
	}

	@Override
	public void loadAd(TWMAdRequest request) {
		Logger.log("TWMVideoAd", "loadAd invoked!!");

		// A collected activity or no network fails at once with INVALID_REQUEST, and nothing is
		// sent.
		if (this.activityRef == null || this.activityRef.get() == null || !DeviceUtils.isNetworkAvailable(this.activityRef.get())) {
			if (this.adListener != null) {
				this.adListener.onFailedToReceiveAd(this, TWMAdRequest.ErrorCode.INVALID_REQUEST);
			}

			return;
		}

		// When ClickTracker refuses the request, this returns silently without any listener
		// callback.
		if (!ClickTracker.isRequestAllowed(this.activityRef.get())) {
			return;
		}

		// Registered under the fixed "TWMAd" key, so a later loadAd on another instance replaces
		// this entry.
		AdRegistry.getInstance().put("TWMAd", this);

		Logger.log("TWMVideoAd", "isAdLoading ? " + this.isAdLoading());
		// Stored even when no new request is sent; ResponseHandler copies it into the ad record.
		this.adRequest = request;

		if (!this.isAdLoading()) {
			ClickTracker.requestAd(this.activityRef.get(), this.adUnitId, null, request, loader, true, "V");
		}
	}

	@Override
	public void setAdListener(TWMAdViewListener listener) {
		this.adListener = listener;
	}

	public void setVideoAdListener(TWMVideoAdListener listener) {
		this.videoAdListener = listener;
		this.setAdListener(listener);
	}

	public void show() {
		Logger.log("TWMVideoAd", "show invoked!!");
		Logger.log("TWMVideoAd", "txId != null ? " + (this.txId != null));
		// Does nothing until a response has set txId and isReadyToShow agrees; the caller gets no
		// signal either way.
		if (this.txId != null) {
			if (this.isReadyToShow()) {
				TWMAdActivity.launchAdActivity(txId);
			}
		}
	}

	@Override
	public void stopLoading() {
		this.loading = false;
	}

	private boolean isAdLoading() {
		// Combines this instance's flag with a registry-wide "adsing" entry; when that entry is
		// missing, only the local flag decides.
		Boolean adLoading = (Boolean) AdRegistry.getInstance().get("adsing");

		if (adLoading == null) {
			return this.loading;
		}

		return this.loading || adLoading;
	}

	/**
	 * 判斷此廣告是否可以展示.
	 */
	private boolean isReadyToShow() {

		boolean showable = false;

		// Showable only while the registry still holds a record for txId; a "kis" entry of true
		// blocks showing, and an absent entry allows it.
		if (this.txId != null && AdRegistry.getInstance().get(txId) != null) {
			AdRecord record = (VideoAdRecord) AdRegistry.getInstance().get(txId);
			if (record.get("kis") != null) {
				showable = !(Boolean) record.get("kis");
			} else {
				showable = true;
			}

		}

		Logger.log("TWMVideoAd", "readyToShow.flag : " + showable);

		return showable;
	}

	/**
	 * Failures go only to adListener; with no listener set they are only logged.
	 */
	private void notifyError(TWMAdRequest.ErrorCode errorCode) {
		if (this.adListener != null) {
			this.adListener.onFailedToReceiveAd(this, errorCode);
		} else {
			Logger.log("TWMVideoAd", "adListener is null");
		}
	}

	private void notifyAdReceived() {
		if (this.adListener != null) {
			this.adListener.onReceiveAd(this);
		}
	}

	private class ResponseHandler extends AdResponseHandler {

		public ResponseHandler(Context context, ErrorCallback errorCallback) {
			super(context, errorCallback);
		}

		@Override
		public void onResponse(Call<AdResponseBody> call, Response<AdResponseBody> response) {
			// Runs first because hasAd and every getter below read what the superclass took from
			// the response.
			super.onResponse(call, response);

			if (this.hasAd()) {
				TWMVideoAd.this.loading = true;
				AdRecord videoRecord = AdRegistry.getInstance().new VideoAdRecord(adUnitId);
				videoRecord.put("videoListener", videoAdListener);

				videoRecord.put("_context", TWMVideoAd.this.activityRef.get());
				videoRecord.put("userAgent", DeviceUtils.getUserAgent(TWMVideoAd.this.activityRef.get()));
				videoRecord.put("fb", this.getFb());
				videoRecord.put("rduration", this.getReportDuration());
				videoRecord.put("duration", this.getDuration());
				// One report per rduration of playback plus two, e.g. duration 30 and rduration 10
				// give 30 / 10 + 2 = 5; integer division drops any remainder.
				int max = this.getDuration() / this.getReportDuration() + 2;
				videoRecord.put("_max_report_times", max);
				videoRecord.put("targetUrl", this.getTargetUrl());
				videoRecord.put("adRequest", adRequest);
				videoRecord.put("mediaUrl", this.getMediaUrl());
				videoRecord.put("planId", this.getPlanId());
				videoRecord.put("cvt", this.getCvt());
				videoRecord.put("clickUrl", this.getClickUrl());
				videoRecord.put("adType", this.getAdType());
				videoRecord.put("ad", TWMVideoAd.this);
				videoRecord.put("isOpenChrome", this.isOpenChrome());

				TWMVideoAd.this.txId = this.getTxId();
				// The device id comes from the record already stored under this txId, which the
				// next line then replaces.
				videoRecord.put("_deviceId", (String) ((AdRecord) AdRegistry.getInstance().get(TWMVideoAd.this.txId)).get("_deviceId"));

				AdRegistry.getInstance().put(TWMVideoAd.this.txId, videoRecord);

				// Called only after the record is stored, so show can launch from inside
				// onReceiveAd.
				TWMVideoAd.this.notifyAdReceived();
			}
		}
	}
}
