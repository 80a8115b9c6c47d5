/*
 * Shows a saved or freshly built playlist of tracks, plays a tapped one through AudioService, and
 * shows a track's information from its context menu. Audio190467_PlaylistManager loads the list in
 * onCreate, answers with a broadcast that PlaylistManagerReceiver handles, builds it from resource
 * arrays when none could be loaded, and saves it in onStop; the list itself is passed through the
 * manager's static current playlist. The service is bound in onStart and unbound in onStop, and
 * when it already plays the same source its playlist object replaces the screen's one. Track
 * information runs through two managed dialogs: the progress dialog's onPrepareDialog starts a
 * lookup task whose callbacks close it and open the info dialog.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * The second audio screen: its playlist, through Audio190467_PlaylistManager; a tap plays a track
 * through AudioService, and the context menu shows the track's information.
 */
public class Audio190467 extends AndromoActivity implements PlaylistAdapter.OnTrackSelectedListener, PlaylistAdapter.OnTrackContextMenuListener {
    /**
     * Common start of the package's intent actions and extras; the manager's own actions and
     * broadcasts add MANAGER's part to it.
     */
    private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";
    private static final String MANAGER = PREFIX + "Audio190467.PlaylistManager.";
    /**
     * File the manager reads and writes; the load, save and expand intents all name it, so they
     * use one file.
     */
    private static final String FILENAME = "Audio190467_playlist.json";
    /**
     * 24 hours (24 × 60 × 60 × 1000 ms), sent with the load request as the saved list's greatest
     * age.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
    /**
     * Ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog switch on
     * them.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFORMATION_DIALOG = 3;
    /**
     * Group id of the context menu entry; onContextItemSelected checks it before taking the item
     * id as a playlist index.
     */
    private static final int MENU_INFO = 6;
    /**
     * Stateless, so one instance serves every screen of this class.
     */
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recycler;
    /**
     * Null until the manager's broadcast delivers a list; each user of it checks for null first.
     */
    private Playlist playlist;
    private AudioService audioService;
    /**
     * True from the bind request on, not only once connected.
     */
    private boolean serviceBound;
    private PlaylistManagerReceiver playlistReceiver;
    private final Handler handler = new Handler();

    /**
     * Set by the context menu and read once by onPrepareDialog, which clears it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated with the info dialog in onCreateDialog; null before the first info dialog exists.
     */
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * False makes updateTrackInfoViews do nothing; the dialog's OK button sets it back to false.
     */
    boolean showingTrackInfo;
    /**
     * Volatile because the metadata callbacks that write it are not shown to run on the thread
     * that reads it.
     */
    volatile String lastBadHtml;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference to the service, read here to reach it directly.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // A service playing this list keeps its own object, so the rows show its state.
            if (playlist != null && playlist.hasSameSource(audioService.getPlaylist())) {
                // Taking the service's object keeps the current index and player state that the
                // rows display.
                playlist = audioService.getPlaylist();
                refreshPlaylistAdapter();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Leaves audioService as it was; onItemSelected only checks it for null.
            serviceBound = false;
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names come from a string array resource; getParentClass in AndromoActivity takes the
        // first one that loads.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // True only when one of those names loads as a class, so Up is shown just then.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already set the layout and toolbar.
        setToolbarTitle(R.string.Audio190467_activity_title);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Vertical list with the app's divider between rows.
        recycler.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        // A manager still at work, e.g. across a rotation, reports by broadcast.
        if (!Audio190467_PlaylistManager.isLoadingOrExpanding(this)) {
            // The intent names the manager class explicitly, so only it gets the load request.
            Intent loadIntent = new Intent(MANAGER + "action.LOAD", null, this, Audio190467_PlaylistManager.class);
            loadIntent.putExtra(PREFIX + "PlaylistManager.extra.FILENAME", FILENAME);
            // A saved list older than this max age is reported as not loaded, which leads to
            // expandPlaylist.
            loadIntent.putExtra(PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS", PLAYLIST_MAX_AGE_MILLIS);
            startService(loadIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!serviceBound) {
            // Bound from the request on, so a stop before the connection still unbinds.
            serviceBound = bindService(new Intent(this, AudioService.class), playerConnection, BIND_AUTO_CREATE);
        }
        // The receiver lives only between onStart and onStop, so broadcasts sent while stopped are
        // not handled here.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
            filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
            // Broadcasts carrying the default category match this filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            registerReceiver(playlistReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list is written back on every stop unless the manager is saving or expanding.
        if (playlist != null && !Audio190467_PlaylistManager.isSavingOrExpanding(this)) {
            Intent saveIntent = new Intent(MANAGER + "action.SAVE", null, this, Audio190467_PlaylistManager.class);
            saveIntent.putExtra(PREFIX + "PlaylistManager.extra.FILENAME", FILENAME);
            // The manager saves the list it finds here, so it is set before the service starts.
            Audio190467_PlaylistManager.setCurrentPlaylist(playlist);
            startService(saveIntent);
        }
        if (serviceBound) {
            // Unbinding before the connection arrives also drops the pending request.
            unbindService(playerConnection);
            serviceBound = false;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            // Passing true may interrupt the task's background work; its callbacks then are not
            // expected to touch the gone activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    /**
     * Builds an empty playlist carrying the folder, and has the manager fill it from the track
     * arrays and save it.
     */
    private void expandPlaylist() {
        // The folder is the asset folder the bundled track files are opened from through
        // Playlist.assetPath.
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.folder = "Audio190467/playlist_190467";
        Audio190467_PlaylistManager.setCurrentPlaylist(builder.build());
        // The application context is used, so the request keeps no reference to this activity.
        Intent expandIntent = new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(), Audio190467_PlaylistManager.class);
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio190467_track_files);
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio190467_track_titles);
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio190467_track_descriptions);
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio190467_track_types);
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.FILENAME", FILENAME);
        // With this flag the manager writes the built list to FILENAME, so the next start can load
        // it instead of expanding again.
        expandIntent.putExtra(PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
    }

    private void refreshPlaylistAdapter() {
        // The adapter is made once, with this screen as both listeners; later lists only replace
        // its data.
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio190441));
        } else {
            ((PlaylistAdapter) recycler.getAdapter()).setPlaylist(playlist);
        }
    }

    @Override
    public void onItemSelected(int itemId) {
        // A tap before the service is connected, or before a list exists, is ignored.
        if (playlist != null && playlist.isValidIndex(itemId) && audioService != null) {
            playlist.setCurrentIndex(itemId);
            audioService.setPlaylist(playlist);
            // Starts the chosen track from its beginning rather than from a kept position.
            audioService.startPosition = 0;
            audioService.setResumeOnStart(false);
            // Uses the service's own play action and class, with the index as an extra, so the
            // service starts the chosen track.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", itemId);
            startService(intent);
            // Redraws every row so the playing mark moves to the new track.
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void populateContextMenu(ContextMenu menu, int itemId) {
        if (playlist != null && playlist.isValidIndex(itemId)) {
            menu.setHeaderTitle(playlist.getItem(itemId).title);
            // The item id is the playlist index, read back in onContextItemSelected.
            menu.add(MENU_INFO, itemId, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == MENU_INFO && playlist != null && playlist.isValidIndex(item.getItemId())) {
            pendingTrackInfoItem = playlist.getItem(item.getItemId());
            // Only opens the progress dialog; the lookup itself starts in onPrepareDialog.
            showDialog(GET_TRACK_INFORMATION_DIALOG);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                // Inflated only when the dialog is created; showDialog keeps reusing it until
                // removeDialog drops it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                };
                return new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, closeListener).create();
            case GET_TRACK_INFORMATION_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Back or a touch outside cancels the progress dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog drops the running lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        // Removed rather than dismissed, so the next request builds a fresh dialog
                        // and prepares it again.
                        removeDialog(GET_TRACK_INFORMATION_DIALOG);
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Each time the progress dialog is prepared, a lookup starts for the pending item: a stream's
     * server status through MetadataListener, a file's tags through ShowTrackInfo; ShowItemInfo
     * shows the item's own details when nothing else can be had, ReportTrackInfoFailure reports a
     * failed lookup.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Refills the views from the fields each time the cached info dialog is shown again.
            updateTrackInfoViews();
        } else if (id == GET_TRACK_INFORMATION_DIALOG) {
            final AudioItem item = pendingTrackInfoItem;
            // Cleared so a later prepare without a new request does not repeat the lookup.
            pendingTrackInfoItem = null;
            if (item == null) {
                // Posted so the dialog is removed after this prepare call has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(GET_TRACK_INFORMATION_DIALOG);
                    }
                });
            } else if (item.trackType.isStream()) {
                final MetadataListener metadataListener = new MetadataListener(this, item);
                // On error the codes go to MetadataListener first, then the item's own details are
                // shown, so the user still gets a dialog.
                StreamMetadataTask task = new StreamMetadataTask(new StreamMetadataTask.LoadListener() {
                    @Override
                    public void onError(String html, int errorCode) {
                        metadataListener.onError(html, errorCode);
                        new ShowItemInfo(Audio190467.this, item).run();
                    }

                    @Override
                    public void onLoaded(StreamMetadata metadata) {
                        // A loaded result reaches showTrackInfo, which fills in the song title and
                        // server status.
                        metadataListener.onLoaded(metadata);
                    }
                });
                trackInfoTask = task;
                task.execute(item.uri);
            } else {
                final ShowTrackInfo callback = new ShowTrackInfo(this, item);
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoRetrieved(AudioItem info) {
                        // Only artist, album and year are copied; title and description come from
                        // the playlist item in ShowTrackInfo.
                        TrackInfo trackInfo = new TrackInfo();
                        trackInfo.artist = info.artist;
                        trackInfo.album = info.album;
                        trackInfo.year = info.year;
                        callback.onTrackInfoLoaded(trackInfo);
                    }

                    @Override
                    public void onTrackInfoFailed() {
                        new ReportTrackInfoFailure(Audio190467.this).run();
                    }
                };
                if (item.isAsset()) {
                    try {
                        // Bundled files are opened inside the playlist's asset folder; the
                        // descriptor is handed to the task, which closes it.
                        AssetFileDescriptor fd = getAssets().openFd(Playlist.assetPath(playlist.folder, item.uri));
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(fd);
                    } catch (IOException e) {
                        // A missing asset shows the item's own details, posted like the null case
                        // above.
                        handler.post(new ShowItemInfo(this, item));
                    }
                } else {
                    // Any other file is read from its URI in the background.
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(item.uri);
                }
            }
        }
    }

    /**
     * Empty strings, not null, so a section left unset later is hidden by showSection.
     */
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /**
     * A new result opens scrolled to the top.
     */
    void prepareTrackInfoView() {
        if (trackInfoView != null) {
            trackInfoView.findViewById(R.id.scrollview).scrollTo(0, 0);
        }
    }

    /**
     * Shows each section whose text is not empty, with its heading and line.
     */
    void updateTrackInfoViews() {
        // Returns early when the dialog is not shown yet or its view was not inflated.
        if (!showingTrackInfo || trackInfoView == null) {
            return;
        }
        ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
        showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
        showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
        showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
        showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
        showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
    }

    private void showSection(int headingId, int lineId, int textId, String text) {
        // Heading, line and text share one visibility, so an empty value leaves no bare heading.
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    /**
     * Closes the progress dialog and shows a stream's song title and server status.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clears the finished task so a later cancel does not touch it.
        trackInfoTask = null;
        removeDialog(GET_TRACK_INFORMATION_DIALOG);
        resetTrackInfo();
        prepareTrackInfoView();
        // The song title follows the station's after an empty line, as in Audio190441.
        String lineSeparator = System.getProperty("line.separator");
        String songTitle = metadata.getSongTitle();
        trackInfoTitle = songTitle.length() > 0 ? item.title + lineSeparator + lineSeparator + songTitle : item.title;
        // Status text is filled through this activity, and appears in the shoutcast section.
        trackInfoShoutcast = metadata.getStatusText(this);
        trackInfoDescription = item.description;
        // Views are not filled here; onPrepareDialog does it when the info dialog is shown.
        showingTrackInfo = true;
        showDialog(TRACK_INFO_DIALOG);
    }

    /**
     * Handles the three manager broadcasts registered in onStart; any other action is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((MANAGER + "broadcast.PLAYLIST_LOADED").equals(action) || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Both loaded and expanded results arrive through the manager's static current
                // playlist, not through the intent.
                Playlist loadedPlaylist = Audio190467_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // A service playing this list goes on with the new object.
                    if (audioService != null && loadedPlaylist.hasSameSource(audioService.getPlaylist())) {
                        // Index and player state are copied before the swap, so playback continues
                        // where it is and the rows show it.
                        loadedPlaylist.setCurrentIndex(audioService.getPlaylist().getCurrentIndex());
                        loadedPlaylist.playerState = audioService.getState();
                        audioService.setPlaylist(loadedPlaylist);
                    }
                    playlist = loadedPlaylist;
                    refreshPlaylistAdapter();
                }
            } else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved list could be loaded, so one is built from the resource arrays and
                // saved.
                expandPlaylist();
            }
        }
    }

    /**
     * Handles the stream lookup's outcome: errors keep the returned page, a loaded result opens
     * the info dialog.
     */
    static final class MetadataListener implements StreamMetadataTask.LoadListener {
        final Audio190467 owner;
        final AudioItem item;
        MetadataListener(final Audio190467 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }
        @Override
        public final void onError(final String htmlRetrieved, final int httpErrorCode) {
            // Remember the page that was returned for these error codes
            switch (httpErrorCode) {
                // Only codes -1 and -3 keep the returned page in owner.lastBadHtml; every other
                // error code is ignored.
                case -1:
                case -3:
                    owner.lastBadHtml = htmlRetrieved;
                    break;
                default:
                    break;
            }
        }
        @Override
        public final void onLoaded(final StreamMetadata metadata) {
            owner.showTrackInfo(item, metadata);
        }
    }

    /**
     * Opens the info dialog for file tags; the shoutcast section always stays empty.
     */
    static final class ShowTrackInfo implements TrackInfoCallback {
        final Audio190467 owner;
        final AudioItem item;
        ShowTrackInfo(final Audio190467 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }
        @Override
        public final void onTrackInfoLoaded(final TrackInfo rawTrackInfo) {
            // The progress dialog is dismissed first. Title and description always come from the
            // item, even when track info was loaded.
            owner.removeDialog(GET_TRACK_INFORMATION_DIALOG);

            owner.resetTrackInfo();
            owner.trackInfoTitle = item.title;

            if (rawTrackInfo != null) {
                owner.trackInfoArtist = rawTrackInfo.artist;
                owner.trackInfoAlbum = rawTrackInfo.album;
                owner.trackInfoYear = rawTrackInfo.year;
            } else {
                owner.trackInfoArtist = "";
                owner.trackInfoAlbum = "";
                owner.trackInfoYear = "";
            }

            owner.trackInfoShoutcast = "";
            owner.trackInfoDescription = item.description;
            // Returns at once while showingTrackInfo is still false; the views are filled when
            // onPrepareDialog runs for the info dialog.
            owner.updateTrackInfoViews();
            owner.showingTrackInfo = true;
            // Scrolls back to the top so a new result starts at its title.
            owner.prepareTrackInfoView();
            owner.showDialog(TRACK_INFO_DIALOG);
        }
    }

    /**
     * Shows the track info dialog with only the item's title and description, and every other
     * track field empty.
     */
    static final class ShowItemInfo implements Runnable {
        final Audio190467 owner;
        final AudioItem item;
        ShowItemInfo(final Audio190467 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }
        @Override
        public final void run() {
            owner.removeDialog(GET_TRACK_INFORMATION_DIALOG);
            owner.resetTrackInfo();
            // Runs before the fields are set, and the view only exists if the info dialog was
            // built before.
            owner.prepareTrackInfoView();
            owner.trackInfoTitle = item.title;
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
            owner.trackInfoShoutcast = "";
            owner.trackInfoDescription = item.description;
            owner.updateTrackInfoViews();
            owner.showingTrackInfo = true;
            owner.showDialog(TRACK_INFO_DIALOG);
        }
    }

    /**
     * Used when a file lookup reports failure; no info dialog follows, only a toast.
     */
    static final class ReportTrackInfoFailure implements Runnable {
        final Audio190467 owner;
        ReportTrackInfoFailure(final Audio190467 owner) {
            this.owner = owner;
        }
        @Override
        public final void run() {
            // Dismisses the progress dialog, then reports the failure with a long toast.
            owner.removeDialog(GET_TRACK_INFORMATION_DIALOG);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
