/*
 * Runs playlist requests one at a time on a worker thread. LOAD reads a saved playlist if it is
 * young enough. EXPAND rebuilds the current playlist from four string-array resources and may save
 * it. SAVE writes the current playlist to a file. Each step stores a status both in a field and in
 * private shared preferences, which the static query methods read. Outcomes are announced by
 * broadcasts carrying the filename or playlist id, and the resulting playlist is kept in a static
 * field shared across the process.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service for loading, saving and expanding playlists; results are reported through broadcasts.
 */
public class Audio190441_PlaylistManager extends IntentService {
	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called; it is replaced before
	 * the matching broadcast goes out.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Instantiates a new audio190441 playlist manager.
	 */
	public Audio190441_PlaylistManager() {
		super("Audio190441_PlaylistManager");
	}

	/**
	 * Retrieve the current playlist.
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return (Audio190441_PlaylistManager.currentPlaylist);
	}

	/**
	 * Returns the playlist only if the load succeeded and its age is within the limit; a limit of
	 * zero or less disables the age check. Example: with a limit of 86,400,000 ms and a file saved
	 * 90,000,000 ms earlier, the result is STALE and null. A save time later than now gives a
	 * negative age, which also counts as stale. A cancelled or failed load leaves the status
	 * unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The time is taken before loading, so the time spent reading the file does not
				// add to the age.
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					playlist = null;
				} else {
					final long age = now - this.loader.savedTimeMillis;
					if (maxAgeInMillisecs <= 0L || (age >= 0L && age <= maxAgeInMillisecs)) {
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						playlist = null;
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				// A missing file yields NOT_FOUND and other I/O errors yield ERROR_LOADING; both
				// return null.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (playlist);
	}

	/**
	 * Retrieve the last known playlist status.
	 * 
	 * @param context a Context object
	 * @return the playlist status
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Reads the status written by setStatus from shared preferences rather than from a service
		// field, so it works from any context. With nothing stored it returns UNKNOWN. valueOf
		// throws IllegalArgumentException if the stored text is not a status name.
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		// Read current status
		final SharedPreferences prefs = context.getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager", 
				MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return (ret);
	}

	/**
	 * The STATUS extra is the current field value, so callers set the status first. The filename
	 * and playlist id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(intent);
	}

	/* package-local */static void setCurrentPlaylist(final Playlist playlist) {
		Audio190441_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves only a non-null playlist to a non-empty filename. Success stores SAVED and broadcasts
	 * PLAYLIST_SAVED with the filename. A rejected argument or an IOException stores ERROR_SAVING
	 * and sends the ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					saved = true;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (saved) {
			final Intent intent = new Intent();
			intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
			this.sendBroadcast(intent);
		} else {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and the persisted copy in step. readStatus and the is* checks see only the
	 * persisted copy, so the write has to finish before this method returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = this.getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager", 
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit(); // commit() blocks until the write is done
			}
		}
	}

	/**
	 * Indicates whether the current playlist is being expanded.
	 * 
	 * @param context a Context object
	 * @return true, if is expanding
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// This check and the next two read the persisted status, so they reflect the last status
		// any request stored.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether a current playlist is being loaded or expanded.
	 * 
	 * @param context a Context object
	 * @return true, if is loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether the current playlist is being saved or expanded.
	 * 
	 * @param context a Context object
	 * @return true, if is saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The loader is marked cancelled only when the status is not SAVING; the expander is
		// cancelled whenever it is still pending or running.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Intents are handled one at a time on the IntentService worker thread
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the filename check, and a missing or empty filename
				// ends in ERROR_LOADING. The default max age is 24 hours.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME");
				final long maxAgeInMillisecs = intent.getLongExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					playlist = this.loadPlaylist(filename, maxAgeInMillisecs);
					// Cancellation is checked after loading and overrides a loaded playlist. It
					// counts the CANCEL flag, a cancelled loader, or a cancelled expander left
					// over from an earlier EXPAND.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null) {
						// Set loaded playlist as the current playlist and inform that loading completed.
						if (playlist != null) {
							// Broadcast that the newly loaded playlist is ready
							final Intent broadcast = new Intent();
							broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is made current before the broadcast is sent, so
							// receivers that call getCurrentPlaylist see the new one; the status
							// stays FRESH from loadPlaylist.
							Audio190441_PlaylistManager.setCurrentPlaylist(playlist);
							broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcast);
						}
					} else {
						// Let interface know that manager failed to load playlist.
						final Intent broadcast = new Intent();
						broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the loader failed without throwing.
						broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.STATUS", this.status.name());
						broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcast);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist synchronously
				this.setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist, EXPAND stores ERROR_EXPANDING and sends ERROR with
				// neither a filename nor an id.
				final Playlist playlistToExpand = Audio190441_PlaylistManager.currentPlaylist;
				if (playlistToExpand != null) {
					final String playlistId = playlistToExpand.id;
					// The four resource ids default to 0, which is not a valid resource, so
					// getStringArray below throws Resources.NotFoundException unless all four are
					// supplied.
					final int filesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra(
							"top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent
							.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check, so save can be true with no
					// filename; savePlaylist then rejects it and stores ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra(
							"top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A CANCEL that arrived before expansion starts ends the request here.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// The builder keeps the playlist's id and title; its description,
							// artwork, author and category are copied below before the tracks are
							// added.
							this.expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
							if (this.expander != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] trackTypes = resources.getStringArray(typesId);

								// Expand the current playlist with the tracks from the resource arrays
								final Playlist.PlaylistBuilder builder = this.expander;
								builder.description = playlistToExpand.description;
								builder.artwork = playlistToExpand.artwork;
								builder.author = playlistToExpand.author;
								builder.category = playlistToExpand.category;
								playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// A cancelled expander takes priority even if a playlist was built, so the
					// current playlist is kept.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						// Broadcast that the current playlist has been expanded
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// which carries its id.
							Audio190441_PlaylistManager.setCurrentPlaylist(playlist);
							broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							this.sendBroadcast(broadcast);
						}
						// Saving runs after the EXPANDED broadcast, so the stored status then
						// moves on to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							this.savePlaylist(playlist, filename); // This will also change status and fire appropriate saved events
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.SAVE".equals(action)) {
				// Only the current playlist can be saved
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(Audio190441_PlaylistManager.currentPlaylist,
						intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME"));
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * onStartCommand runs on the main thread, so a CANCEL reaches work already running on the
	 * worker thread. The superclass still queues the intent, and onHandleIntent then does nothing
	 * with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A CANCEL request is acted on here, before it is queued for onHandleIntent()
		if (intent != null && "top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true; // Checked by onHandleIntent()
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			this.stopSelf(); // Allow service to die because cancelled
		}
		return (super.onStartCommand(intent, flags, startId));
	}
}
