/*
 * Runs playlist loading, expansion and saving on the worker thread of an IntentService, one intent
 * at a time, picked by the action LOAD, EXPAND, SAVE or CANCEL. The playlist itself is handed
 * around through the static currentPlaylist: a successful LOAD or EXPAND replaces it, while EXPAND
 * and SAVE read it, so one of those steps or setCurrentPlaylist must come first. Each step records
 * a PlaylistStatus both in a field and in private SharedPreferences, which lets the static
 * getStatus helpers answer without a service instance. Results go out as broadcasts, and CANCEL is
 * handled on the main thread in onStartCommand by flagging the running loader or builder, which
 * the worker checks once its step ends.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio190467_PlaylistManager extends IntentService
{
	/**
	 * Static so it outlives the service instance; LOAD and EXPAND write it only on success, and
	 * EXPAND and SAVE read it at the moment they start.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the main thread (onStartCommand, onDestroy) and the
	 * worker thread (onHandleIntent) both use them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load and each save so onStartCommand and onDestroy can reach the one
	 * currently working and set its state to CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND
	 * before building.
	 */
	private volatile boolean cancelled;
	
	public Audio190467_PlaylistManager()
	{
		super("Audio190467_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the loader finished without cancel or failure and the age check
	 * passes. Example: maxLoadAge 86,400,000 (one day) and a playlist saved 25 hours ago give age
	 * 90,000,000, so status becomes STALE and null is returned. A maxLoadAge of 0 or less skips
	 * the check, and a negative age (saved time later than now) also counts as stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxLoadAge) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the time spent loading does not add to the measured age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or failure without an exception the status is left as the caller set
				// it (LOADING) and null is returned.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Check the age of the saved playlist.
					long age = now - loader.savedTimeMillis;
					if ((maxLoadAge > 0) && ((age < 0) || (age > maxLoadAge))) {
						// Saved playlist is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// Playlist is fresh or we were asked to load it regardless of age
						loadedPlaylist = loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass; without this order a missing
				// file would be reported as ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	/**
	 * Reads the persisted status rather than the field, so any component can call it; UNKNOWN when
	 * nothing was stored yet. valueOf throws if the stored text names no constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		// This preference file name must match the one in setStatus.
		final SharedPreferences prefs = context.getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				currentStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return currentStatus;
	}
	/**
	 * Callers set status first, because its name is the extra that tells receivers which step
	 * failed; the filename and playlist id extras are added only when non-null, so receivers must
	 * treat them as optional.
	 */
	private void broadcastError(final String filename, final String expandedPlaylistId) {
		final Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.broadcast.ERROR");
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			playlistErrorIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
		}
		if (expandedPlaylistId != null) {
			playlistErrorIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
		}
		this.sendBroadcast(playlistErrorIntent);
	}
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean errorSaving = true;
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING without
		// touching loader.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			this.setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, so a CANCEL during a save reaches the saving loader;
			// onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) { // if we got our loader object instance successfully
				try {
					loader.save(this, filename);
					// saved playlist - our job is done!
					errorSaving = false;
					this.setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(playlistSavedIntent);
				} catch (IOException e) {
					// Leaves errorSaving true, so the failure ends as ERROR_SAVING plus an error
					// broadcast below.
					e.printStackTrace();
				}
			}
		}
		if (errorSaving) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	/**
	 * commit writes synchronously, so a getStatus call from another component right after sees the
	 * new value.
	 */
	private void setStatus(final PlaylistStatus newState) {
		status = newState;
		final SharedPreferences prefs = this.getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newState.name());
				prefsEditor.commit();
			}
		}
	}
	/**
	 * These helpers read the persisted status, so they work from any component holding a context.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus currentState = getStatus(context);
		return ((currentState == PlaylistStatus.LOADING) || (currentState == PlaylistStatus.EXPANDING));
	}
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus currentState = getStatus(context);
		return ((currentState == PlaylistStatus.SAVING) || (currentState == PlaylistStatus.EXPANDING));
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy()	{
		// Cancel running loading and expanding tasks; a running save is left alone.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Expansion is cancelled whatever the status is, unlike the loader above.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Called on the worker thread for each queued intent in order; a null intent does nothing.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.action.LOAD".equals(action)) {
				// Set before the filename is read, so observers see LOADING even when the request
				// ends as ERROR_LOADING for an empty filename.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day.
				final long maxLoadAge = intent.getLongExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				Playlist loadedPlaylist = null;
				if ((filename != null) && (!"".equals(filename))) {
					loadedPlaylist = loadPlaylist(filename, maxLoadAge);
					// Any cancel signal wins over the result, so a playlist loaded just before a
					// CANCEL is dropped and currentPlaylist stays as it was.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							final Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = loadedPlaylist;
							playlistLoadedIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(playlistLoadedIntent);
						}
					} else { // playlist wasn't loaded
						final Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status left by loadPlaylist tells the cause: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING when the loader failed without an
						// exception.
						playlistNotLoadedIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(playlistNotLoadedIntent);
					}
				} else { // filename is null or empty
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.action.EXPAND".equals(action)) {
				// Builds a new playlist from four string-array resources whose IDs come from
				// extras, keeping the id and title of currentPlaylist.
				this.setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlistToExpand = currentPlaylist;
				String expandedPlaylistId = null;
				int filesId = 0, titlesId = 0;
				int descriptionsId = 0, typesId = 0;
				boolean savePlaylistAfterExpanding = false;
				String expandedPlaylistSaveFileName = "";
				if (playlistToExpand != null) {
					expandedPlaylistId = playlistToExpand.id;
					// Each ID must name a string-array resource; 0 is the default when an extra is
					// missing.
					filesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					typesId = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					expandedPlaylistSaveFileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so a requested save then reaches
					// savePlaylist, which rejects it with ERROR_SAVING.
					if (!"".equals(expandedPlaylistSaveFileName)) {
						savePlaylistAfterExpanding = intent.getBooleanExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, expandedPlaylistId);
						// Returns before any builder is made, so currentPlaylist is left
						// unchanged.
						return;
					} else if (playlistToExpand != null) {
						final Resources localResources = this.getResources();
						if (localResources != null) {
							expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
							if (expander != null) {
								final String[] resourceStringsURLs = localResources.getStringArray(filesId),
									resourceStringsTitles = localResources.getStringArray(titlesId),
									resourceStringsDescriptions = localResources.getStringArray(descriptionsId),
									resourceStringsTypes = localResources.getStringArray(typesId);
								// Metadata is copied onto the builder before build so the expanded
								// playlist keeps the source's author, website, description and
								// artwork.
								expander.author = playlistToExpand.author;
								expander.website = playlistToExpand.website;
								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;
								expandedPlaylist = expander.addTracks(resourceStringsURLs, resourceStringsTitles, resourceStringsDescriptions, resourceStringsTypes).build();
							}
						}
					}
					// The builder may have been cancelled from the main thread while it ran; the
					// result is then discarded and currentPlaylist kept.
					if ((expander != null) && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, expandedPlaylistId);
					} else if (expandedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Use the expanded playlist from now on
							final Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							playlistExpandedIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							this.sendBroadcast(playlistExpandedIntent);
						}
						// The save runs after the EXPANDED broadcast, so the status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (savePlaylistAfterExpanding) {
							this.savePlaylist(expandedPlaylist, expandedPlaylistSaveFileName);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, expandedPlaylistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither filename nor playlist id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.action.SAVE".equals(action)) {
				// Set here as well because savePlaylist sets SAVING only for valid input.
				this.setStatus(PlaylistStatus.SAVING);
				// Playlist is passed into this service via a static variable.
				final String filename = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds at this point; callers set it with
				// setCurrentPlaylist before sending SAVE.
				this.savePlaylist(currentPlaylist, filename);
			} else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		} // end if intent not null
	}
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Check if cancellation has been requested.
		if ((intent != null) && "top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190467.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true; // mark that we've been cancelled
			// Cancel any running playlist loader or playlist builder objects
			if (loader != null) {
				// The loader is cancelled by setting its state directly, while the builder is
				// asked through cancel().
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			this.stopSelf();
		}
		// The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
