/*
 * Playback service that turns intents carrying its own action strings into calls on the
 * AudioService base class, and supplies what that class asks for: action names, foreground and
 * notification ids, and audio focus handling. Playback starts once the media player reports it is
 * prepared, after state and notification are updated. The base class hooks for progress, pause,
 * stop, completion and source changes are left empty here.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    /**
     * Every action is this prefix plus a verb; onStartCommand matches them by exact string
     * equality, so senders must use these full strings.
     */
    private final static String INTENT_PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.soundboard.action.";
    private final static String PLAY_ACTION = INTENT_PREFIX + "PLAY";
    private final static String PAUSE_ACTION = INTENT_PREFIX + "PAUSE";
    private final static String STOP_ACTION = INTENT_PREFIX + "STOP";
    private final static String SKIP_ACTION = INTENT_PREFIX + "SKIP";
    private final static String REWIND_ACTION = INTENT_PREFIX + "REWIND";
    private final static String URL_ACTION = INTENT_PREFIX + "URL";
    private final static String PAUSE_IF_PLAYING = INTENT_PREFIX + "PAUSE_IF_PLAYING";
    private final static String PLAY_IF_PAUSED = INTENT_PREFIX + "PLAY_IF_PAUSED";


    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<SoundboardService>(this);
    }

    @Override
    public final String getPlayAction() {
        return PLAY_ACTION;
    }

    @Override
    public final String getPauseAction() {
        return PAUSE_ACTION;
    }

    @Override
    public final String getStopAction() {
        return STOP_ACTION;
    }

    @Override
    public final String getSkipAction() {
        return SKIP_ACTION;
    }

    @Override
    public final String getRewindAction() {
        return REWIND_ACTION;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an action not listed here is ignored and the service does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (PLAY_ACTION.equals(action)) {
                startPlayback(intent);
            } else if (PAUSE_ACTION.equals(action)) {
                pausePlayback(true);
            } else if (SKIP_ACTION.equals(action)) {
                skipToNext();
            } else if (STOP_ACTION.equals(action)) {
                stopPlayback();
            } else if (REWIND_ACTION.equals(action)) {
                rewind();
            } else if (URL_ACTION.equals(action)) {
                playFromUrl(intent);
            } else if (PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // State is set to Playing before startPlayer runs; the notification title is the current
        // title followed by the localized playing text in parentheses.
        setState(PlaybackState.Playing);
        String title = getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(title);
        startPlayer();
    }


    @Override
    final int getForegroundId() {
        return 1;
    }

    @Override
    final int getNotificationId() {
        return 2;
    }

    @Override
    final void updateFocusState() {
        // Focus is requested only when not already held and a helper exists; if the request fails,
        // audioFocus keeps its previous value.
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null) {

            if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
                audioFocus = AudioFocus.Focused;
        }
    }

    @Override
    protected final void onPlaybackResumed() {
    }

    @Override
    protected final void onPlaybackStopped() {

    }

    @Override
    protected final void onProgressUpdate(String title, long position) {

    }

    @Override
    protected final void onPlaybackPaused() {

    }

    @Override
    protected final void onPlaybackCompleted() {

    }

    @Override
    protected final void onSourceChanged(String description) {

    }


    @Override
    final void startPlayback(Intent intent) {
        // Restart from the beginning when play is requested while already playing
        if (state == PlaybackState.Playing) {
            // Seeking to 0 happens only when the player reports SEEK_TO support; otherwise the
            // base startPlayback runs with the position unchanged.
            if (player != null && player.supportsCommand(PlayerCommands.CommandSet.SEEK_TO))
                player.seekTo(0);
        }

        super.startPlayback(intent);
    }
}
