/*
 * Wraps a VideoView in a transparent FrameLayout that plays an ad video and turns taps into click
 * tracking and navigation. Callers either wire callbacks with setTriListener and setVideoURI, or
 * call loadContent, which also reads the ad's record from AdRegistry and installs the click
 * handler. pause and resume share the paused flag, so resume only restarts playback that this view
 * paused itself.
 */
package com.ixvinix.pt.adp.view.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

import java.lang.ref.WeakReference;

import logging.Logger;

public class VideoAdView extends FrameLayout {

    /**
     * Held weakly so the view does not keep the context alive; every use goes through get().
     */
    private WeakReference<Context> contextRef = null;
    private VideoView videoView = null;
    /**
     * Fixed in the constructor; it only decides whether the VideoView gets explicit centered
     * MATCH_PARENT params or addView defaults.
     */
    private boolean fillParent = false;
    /**
     * Set only when pause actually stopped playback, so resume never starts a video that was not
     * playing before.
     */
    private boolean paused = false;

    public VideoAdView(Context context) {
        this(context, false);
    }

    public VideoAdView(Context context, boolean fillParent) {
        super(context);
        this.fillParent = fillParent;
        contextRef = new WeakReference<Context>(context);
        // Must run after fillParent is assigned, because setupVideoView reads it.
        initView();
    }

    private void setupVideoView() {
        videoView = new VideoView(contextRef.get());
        if (!fillParent) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                       ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(videoView, params);
        } else {
            addView(videoView);
        }
    }

    /**
     * This class never makes itself visible; the VideoView is created here, in the constructor, so
     * it exists before any public method touches it.
     */
    private void initView() {
        if (!fillParent) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
        setBackgroundColor(Color.TRANSPARENT);
        setupVideoView();
    }

    public void resume() {
        if (paused) {
            paused = false;
            videoView.start();
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * A single MediaPlayerListener object receives the prepared, completion and error callbacks,
     * so it must implement all three VideoView listener interfaces.
     */
    public void setTriListener(MediaPlayerListener triListener) {
        Logger.info("TWMVideoView", "setTriListener invoked!!");
        videoView.setOnPreparedListener(triListener);
        videoView.setOnCompletionListener(triListener);
        videoView.setOnErrorListener(triListener);
    }

    public void setVideoURI(Uri uri) {
        Logger.info("TWMVideoView", "setVideoURI(" + uri.getPath() + ") invoked!!");
        videoView.setVideoURI(uri);
    }

    public void start() {
        if (!videoView.isPlaying()) videoView.start();
    }

    public void loadContent(String contentURL, final String landingUrl, final String adId, MediaPlayerListener listener) {
        videoView.setOnCompletionListener(listener);
        videoView.setOnPreparedListener(listener);
        videoView.setVideoURI(Uri.parse(contentURL));
        // The record is read once, when loadContent runs, and the click handler keeps that
        // snapshot; if no record exists for adId, taps do nothing.
        final AdRegistry.AdRecord record = (AdRegistry.AdRecord) AdRegistry.getInstance().get(adId);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("TWMVideoView", "onClick!!!!!!!!!>>>>>>>>>");
                if (null != record) {
                    TWMAdViewListener adListener = (TWMAdViewListener) record.get("videoListener");
                    TWMAd ad = (TWMAd) record.get("ad");
                    if (null != adListener && null != ad) adListener.onPresentScreen(ad);
                    final String clickUrl = (String) record.get("clickUrl");
                    // Posting defers tracking until after this click handler returns, while the
                    // presentation callback and navigation happen immediately.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ClickTracker.track(contextRef.get(), clickUrl, adId, null, null);
                        }
                    });
                    Intent intent = new Intent();
                    // A tel: link opens the dialer instead of a VIEW intent, and it skips
                    // onLeaveApplication and the record update.
                    if (landingUrl.startsWith("tel:")) {
                        Logger.info("TWMVideoView", "displayByType invoked with url(" + landingUrl + ")");
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(landingUrl));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRef.get().startActivity(dialIntent);
                    } else {
                        // NEW_TASK is needed because the held context may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(landingUrl));
                        contextRef.get().startActivity(intent);
                        if (null != adListener && null != ad) {
                            adListener.onLeaveApplication(ad);
                            // Flags the record under the key "lam" and stores it again under adId,
                            // so later readers of AdRegistry see the change.
                            record.put("lam", true);
                            AdRegistry.getInstance().put(adId, record);
                        }
                    }
                }
            }
        });
        // Playback is requested at once; any exception from start is logged and swallowed, so
        // loadContent itself does not throw from this step.
        try {
            videoView.start();
        } catch (Exception ex) {
            Logger.error("TWMVideoView", "loadContent Exception: " + ex.getMessage());
        }
    }

}
