package com.norrator.tonii;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;

import app.common.Logger;

/**
 * The prize checker's and the scanner's sounds: the queued digit clips (pendingTracks) and a
 * tone for each result (the prize checker vibrates by itself). The sound set picked in dialog 9988
 * is stored as key_personvoice; set 1 is silent.
 */
public abstract class SoundEffectActivity extends BaseActivity {

    // Indexed by effect: 1 a win, 2 no win, 3 check the whole number, 4 not drawn yet or expired.
    private static final int[] EFFECT_TONES = {0, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_NACK,
            ToneGenerator.TONE_PROP_PROMPT, ToneGenerator.TONE_PROP_BEEP2};

    private ToneGenerator tones;
    private int effectCount;
    // The tone's length in ms; a negative one plays the tone's own length.
    private int duration = -1;

    protected void setEffectCount(int count) {
        effectCount = count;
    }

    protected void setDuration(int duration) {
        this.duration = duration;
    }

    protected void playSoundEffect(int effect) {
        Logger.verbose("SoundEffectActivity", "effect " + effect + " after " + effectCount);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getInt(getString(R.string.key_personvoice), 0) != 1) {
            if (tones == null) {
                tones = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            tones.startTone(EFFECT_TONES[effect], duration);
        }
    }

    /** Plays the head of the queue, and the next one when it ends. */
    protected void playNextTrack() {
        Integer track = pendingTracks.peek();
        if (track == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(this, track);
        player.setOnCompletionListener(finished -> {
            finished.release();
            pendingTracks.poll();
            playNextTrack();
        });
        player.start();
    }

    protected void saveSoundType(int which) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(getString(R.string.key_personvoice), which).apply();
    }

    @Override
    protected void onDestroy() {
        if (tones != null) {
            tones.release();
        }
        super.onDestroy();
    }
}
