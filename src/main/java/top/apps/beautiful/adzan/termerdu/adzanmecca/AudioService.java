package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of its playlist with a MediaPlayer: bundled files from the playlist's asset
 * folder, the others from their address. Screens bind to it to hand over their playlist and read
 * its state, and start it with its actions; it reports every change by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	enum PlaybackState {
		Preparing, Playing, Paused, Stopped
	}

	enum AudioFocus {
		NoFocus, Focused
	}

	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";
	private static final String PLAY_ACTION = PREFIX + "audio.action.PLAY";
	private static final String PAUSE_ACTION = PREFIX + "audio.action.PAUSE";
	private static final String STOP_ACTION = PREFIX + "audio.action.STOP";
	private static final String SKIP_ACTION = PREFIX + "audio.action.SKIP";
	private static final String REWIND_ACTION = PREFIX + "audio.action.REWIND";

	/**
	 * The MediaPlayer of the current track. A live stream can't seek.
	 */
	static final class Player implements PlayerCommands {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final boolean seekable;

		Player(final boolean seekable) {
			this.seekable = seekable;
		}

		@Override
		public boolean supportsCommand(final CommandSet command) {
			return seekable;
		}

		@Override
		public void seekTo(final int millis) {
			mediaPlayer.seekTo(millis);
		}
	}

	/**
	 * Asks for the audio focus; losing it pauses playback.
	 */
	final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		boolean requestFocus(final int streamType) {
			final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		@Override
		public void onAudioFocusChange(final int focusChange) {
			if (focusChange < 0) {
				audioFocus = AudioFocus.NoFocus;
				pauseIfPlaying();
			}
		}
	}

	PlaybackState state = PlaybackState.Stopped;
	Player player;
	AudioFocus audioFocus = AudioFocus.NoFocus;
	AudioFocusHelper audioFocusHelper;
	/** Where the next track starts, in ms, when resumeOnStart is set. */
	int startPosition;
	private boolean resumeOnStart;
	private Playlist playlist;
	/** The track last loaded into the player. */
	private AudioItem currentItem;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				startPlayback(intent);
			} else if (getPauseAction().equals(action)) {
				pausePlayback(true);
			} else if (getStopAction().equals(action)) {
				stopPlayback();
			} else if (getSkipAction().equals(action)) {
				skipToNext();
			} else if (getRewindAction().equals(action)) {
				rewind();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		releaseFocusAndNotifications();
		super.onDestroy();
	}

	public String getPlayAction() {
		return PLAY_ACTION;
	}

	public String getPauseAction() {
		return PAUSE_ACTION;
	}

	public String getStopAction() {
		return STOP_ACTION;
	}

	/** Goes to the next track. */
	public String getSkipAction() {
		return SKIP_ACTION;
	}

	/** Goes back to the previous track. */
	public String getRewindAction() {
		return REWIND_ACTION;
	}

	/** The notification that carries the service in the foreground. */
	int getForegroundId() {
		return 1;
	}

	/** The notification that updateNotification posts. */
	int getNotificationId() {
		return 1;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	void setResumeOnStart(final boolean resumeOnStart) {
		this.resumeOnStart = resumeOnStart;
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** True while a track is prepared, playing or paused. */
	boolean isTrackLoaded() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	boolean isStreaming() {
		return isPlaying() && currentItem != null && currentItem.trackType.isStream();
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getCurrentTitle() {
		if (currentItem == null) {
			return "";
		}
		return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
	}

	/**
	 * The title of the loaded track, or the "no track" text.
	 */
	String getNowPlayingText() {
		return isTrackLoaded() || state == PlaybackState.Preparing ? getCurrentTitle() : getString(R.string.no_track);
	}

	/** In ms; -1 when no track is loaded. */
	int getPosition() {
		return isTrackLoaded() ? player.mediaPlayer.getCurrentPosition() : -1;
	}

	/** In ms; -1 when no track is loaded or it has no end. */
	int getDuration() {
		return isTrackLoaded() ? player.mediaPlayer.getDuration() : -1;
	}

	Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	Playlist.RepeatMode getRepeatMode() {
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	void setRepeatMode(final Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}

	/**
	 * Plays the track of the TRACK_INDEX extra, or the playlist's current one. The loaded track
	 * resumes when paused and goes on when playing.
	 */
	void startPlayback(final Intent intent) {
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1);
		if (!playlist.isValidIndex(index)) {
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		playlist.setCurrentIndex(index);
		final AudioItem item = playlist.getItem(index);
		if (isTrackLoaded() && item.isSameTrack(currentItem)) {
			if (state == PlaybackState.Paused) {
				updateFocusState();
				player.mediaPlayer.start();
				setState(PlaybackState.Playing);
				onPlaybackResumed();
				startForeground(getForegroundId(), buildNotification(getCurrentTitle()));
			}
		} else {
			play(item);
		}
	}

	/**
	 * Plays the address in the intent's data as a one-track playlist.
	 */
	void playFromUrl(final Intent intent) {
		final String url = intent.getDataString();
		if (url != null) {
			final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(url, url);
			final String type = Playlist.PlaylistBuilder.typeOf(url).name();
			playlist = builder.addTracks(new String[] { url }, new String[] { url }, new String[] { "" }, new String[] { type }).build();
			playlist.setCurrentIndex(0);
			play(playlist.getItem(0));
		}
	}

	/**
	 * leaveForeground lets the service leave the foreground while paused; its notification stays.
	 */
	void pausePlayback(final boolean leaveForeground) {
		if (state == PlaybackState.Playing) {
			player.mediaPlayer.pause();
			setState(PlaybackState.Paused);
			onPlaybackPaused();
			if (leaveForeground) {
				stopForeground(false);
			}
		}
	}

	void pauseIfPlaying() {
		if (state == PlaybackState.Playing) {
			pausePlayback(false);
		}
	}

	void playIfPaused(final Intent intent) {
		if (state == PlaybackState.Paused) {
			startPlayback(intent);
		}
	}

	void stopPlayback() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		onPlaybackStopped();
		releaseFocusAndNotifications();
	}

	void skipToNext() {
		if (playlist != null) {
			playlist.next(Playlist.AdvanceReason.MANUAL);
			playOrStop(playlist.getCurrentItem());
		}
	}

	void rewind() {
		if (playlist != null) {
			playlist.previous();
			playOrStop(playlist.getCurrentItem());
		}
	}

	/**
	 * Seeks the loaded track, unless it is a live stream.
	 */
	void seekTo(final int millis) {
		if (isTrackLoaded() && player.supportsCommand(PlayerCommands.CommandSet.SEEK_TO)) {
			player.seekTo(millis);
			final Intent intent = broadcastIntent("broadcast.POSITION_CHANGED");
			intent.putExtra(PREFIX + "extra.SEEK_POSITION", millis);
			sendBroadcast(intent);
			onProgressUpdate(getCurrentTitle(), millis);
		}
	}

	/**
	 * Sets the state, also on the playlist the rows show, and broadcasts it with the current item.
	 */
	void setState(final PlaybackState state) {
		this.state = state;
		if (playlist != null) {
			playlist.playerState = state;
		}
		final Intent intent = broadcastIntent("broadcast.STATE_CHANGED");
		intent.putExtra(PREFIX + "extra.STATE", state.name());
		intent.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
	}

	void updateFocusState() {
		if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = AudioFocus.Focused;
		}
	}

	void updateNotification(final String text) {
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(getNotificationId(), buildNotification(text));
	}

	/**
	 * Starts the prepared track, at startPosition when resumeOnStart is set, in the foreground.
	 */
	void startPlayer() {
		updateFocusState();
		player.mediaPlayer.start();
		if (resumeOnStart && startPosition > 0 && player.seekable) {
			player.seekTo(startPosition);
		}
		startForeground(getForegroundId(), buildNotification(getCurrentTitle()));
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		setState(PlaybackState.Playing);
		startPlayer();
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		onPlaybackCompleted();
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		playOrStop(playlist.getCurrentItem());
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		failPlayback();
		return true;
	}

	/** Hooks for subclasses; they do nothing here. */
	protected void onPlaybackResumed() {
	}

	protected void onPlaybackStopped() {
	}

	protected void onProgressUpdate(final String title, final long position) {
	}

	protected void onPlaybackPaused() {
	}

	protected void onPlaybackCompleted() {
	}

	protected void onSourceChanged(final String description) {
	}

	private void playOrStop(final AudioItem item) {
		if (item != null) {
			play(item);
		} else {
			stopPlayback();
		}
	}

	/**
	 * Loads the track into a new player; onPrepared starts it.
	 */
	private void play(final AudioItem item) {
		releasePlayer();
		currentItem = item;
		player = new Player(!item.trackType.isStream());
		player.mediaPlayer.setOnPreparedListener(this);
		player.mediaPlayer.setOnCompletionListener(this);
		player.mediaPlayer.setOnErrorListener(this);
		setState(PlaybackState.Preparing);
		final Intent nowPlayingIntent = broadcastIntent("broadcast.NOW_PLAYING_TEXT_CHANGED");
		nowPlayingIntent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getCurrentTitle());
		sendBroadcast(nowPlayingIntent);
		sendBroadcast(broadcastIntent("broadcast.TRACK_CHANGED"));
		onSourceChanged(item.description);
		try {
			if (item.isAsset()) {
				try (AssetFileDescriptor fd = getAssets().openFd(Playlist.assetPath(playlist != null ? playlist.folder : null, item.uri))) {
					player.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
			} else {
				player.mediaPlayer.setDataSource(item.uri);
			}
			player.mediaPlayer.prepareAsync();
		} catch (final IOException | IllegalStateException e) {
			failPlayback();
		}
	}

	/**
	 * Gives the audio focus back and removes both notifications.
	 */
	private void releaseFocusAndNotifications() {
		if (audioFocus == AudioFocus.Focused) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusHelper);
			audioFocus = AudioFocus.NoFocus;
		}
		stopForeground(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
	}

	private void releasePlayer() {
		if (player != null) {
			player.mediaPlayer.release();
			player = null;
		}
	}

	private Notification buildNotification(final String text) {
		final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, AppServices.PLAYBACK_CHANNEL_ID) : new Notification.Builder(this);
		return builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setOngoing(true).build();
	}

	private Intent broadcastIntent(final String action) {
		final Intent intent = new Intent(PREFIX + action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Stops, then reports the track that could not be played; the screen shows the message in
	 * place of the title that the stop blanks.
	 */
	private void failPlayback() {
		stopPlayback();
		final Intent intent = broadcastIntent("broadcast.ERROR");
		intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.unable_to_play, getCurrentTitle()));
		sendBroadcast(intent);
	}
}
