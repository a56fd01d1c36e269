package com.zalvoLia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Plays the pages' sounds and the machine's alarm at one volume (0 to 100), which also applies to
 * the player of the page's video. Used as a singleton; com.tordenia.forthlib.Media.SoundControl is
 * the same under the machine's name.
 */
public class SoundControl {
    private static final String TAG = "SOUND";

    private int volume = 100;
    private MediaPlayer sound = null;
    private MediaPlayer video = null;
    private ToneGenerator alarm = null;
    private int alarm_volume;

    private static class staticSoundControl {
        private static final SoundControl instance = new SoundControl();
    }

    public static SoundControl getInstance() {
        return staticSoundControl.instance;
    }

    protected SoundControl() {
    }

    /**
     * Stops what is playing; called when the engine starts.
     */
    public synchronized void Init() {
        release();
        video = null;
    }

    public synchronized void SetSoundVolume(int v) {
        volume = Math.max(0, Math.min(100, v));
        Log.v(TAG, "volume " + volume);
        apply(sound);
        apply(video);
    }

    /**
     * Plays a page's sound file (the raw path of its Sound tag) and then sends EventEnd to that
     * page.
     */
    public void PlaySound(final int inst_id, String file) {
        play(EngineX.getInstance().translate_address(file), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                XmlEngineX drive = EngineX.getInstance().GetDriver(inst_id);
                if (drive != null) {
                    drive.EvalTagASync("EventEnd");
                }
            }
        });
    }

    /**
     * Plays a button's click sound (path already translated); the page gets no event.
     */
    public void PlaySoundNoEnd(int inst_id, String file) {
        play(file, null);
    }

    /**
     * The video's player (null when it ended) so the volume applies to it.
     */
    public synchronized void SetMediaPlayerFromVideo(MediaPlayer mp) {
        video = mp;
        apply(video);
    }

    public synchronized void PlayAlarm() {
        try {
            if (alarm == null || alarm_volume != volume) {
                if (alarm != null) {
                    alarm.release();
                }
                alarm = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
                alarm_volume = volume;
            }
            alarm.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
        } catch (Exception ex) {
            Log.e(TAG, "alarm " + ex);
        }
    }

    private synchronized void play(String file, final MediaPlayer.OnCompletionListener end) {
        if (file == null || file.length() == 0) {
            return;
        }
        release();
        try {
            final MediaPlayer mp = new MediaPlayer();
            sound = mp;
            mp.setDataSource(file);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    synchronized (SoundControl.this) {
                        if (sound == p) {
                            sound = null;
                        }
                    }
                    p.release();
                    if (end != null) {
                        end.onCompletion(p);
                    }
                }
            });
            mp.prepare();
            apply(mp);
            sound = mp;
            mp.start();
        } catch (Exception ex) {
            Log.e(TAG, "play " + file + " " + ex);
            release();
        }
    }

    private void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }

    private void apply(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.setVolume(volume / 100f, volume / 100f);
            } catch (IllegalStateException ex) {
                Log.v(TAG, "player not ready");
            }
        }
    }
}
