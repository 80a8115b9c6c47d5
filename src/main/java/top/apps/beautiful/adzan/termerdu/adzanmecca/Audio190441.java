/*
 * Shows a playlist of audio tracks in a RecyclerView and drives a bound playback service by
 * sending it start-service intents whose action strings the service supplies. onStart binds the
 * player service and registers receivers for playback state, ringtone results and playlist-manager
 * results, and onStop undoes each of these. The playlist is either built straight from resource
 * arrays or, when it is expandable, loaded or expanded by a separate manager service. That
 * service's broadcasts replace the playlist, sync it into the player service and refresh the
 * adapter. Shuffle and repeat modes are kept in a named preferences file and mirrored into the
 * local playlist, the service's playlist and the indicator icons. A per-track context menu leads
 * to setting sounds, sharing, track-info dialogs and cache actions, with permission requests
 * parked in pendingRequestType and pendingTrackIndex until their results return.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.Manifest;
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio190441 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackSelectedListener, PlaylistAdapter.OnTrackContextMenuListener {
    /**
     * The list of tracks. Its adapter is the PlaylistAdapter installed by refreshPlaylistAdapter,
     * and several methods cast getAdapter() back to that type.
     */
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    /**
     * The activity's own playlist. onServiceConnected may replace it with the service's instance
     * when both share a source, and the manager receiver replaces it with the loaded or expanded
     * playlist.
     */
    private Playlist playlist;
    /**
     * Set in onServiceConnected from the binder. onServiceDisconnected only clears serviceBound
     * and leaves this reference in place; onDestroy sets it to null.
     */
    private AudioService audioService;
    /**
     * Assigned only by cacheConnection. When it is null, the download and file-delete menu actions
     * send intents to AudioCacheService instead, and CacheSyncTask reports no change.
     */
    private AudioCacheService audioCacheService;
    /**
     * Background cache-state scan; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    private boolean cacheBound;
    private ServiceBinder serviceRef;
    private AudioServiceReceiver audioReceiver;
    private int toolbarColor;
    /**
     * Flipped on each run of the blinker's runnable, so the current-time label alternates between
     * visible and invisible while the blinker is running.
     */
    private boolean blinkOn = false;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 means no request is pending. The two request methods set this, and every result, cancel
     * or negative-button path resets it to -1.
     */
    private int pendingRequestType = -1;
    /**
     * Row index carried across the permission round trip, so onActivityResult and
     * onRequestPermissionsResult know which track to apply the sound to.
     */
    private int pendingTrackIndex = -1;

    /**
     * Track whose info is being fetched. onSaveInstanceState saves it as "GettingTrackInfo", so a
     * recreated activity knows an info request was in flight.
     */
    AudioItem pendingTrackInfoItem;

    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean progressPending;
    /**
     * Reposts itself every 1000 ms only while the service reports playing. Once playback pauses or
     * stops, the chain ends and only updateSeekBar starts it again. A position of -1 is written to
     * the bar unchanged, with the label set to "0:00".
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int currentPos = audioService.getPosition();
                if (currentPos != -1) {
                    seekBar.setProgress(currentPos);
                    setCurrentTimeText(TimeFormatter.format(currentPos));
                } else {
                    seekBar.setProgress(currentPos);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000L);
                }
            }
        }
    };
    /**
     * The running info fetch; the progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's description. It is restored after layout and
     * reset to 0 for each newly fetched track.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo texts feed updateTrackInfoViews and are saved and restored across
     * recreation under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Toggles the current time label while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * True from the moment showTrackInfoAsync opens the info dialog until OK or cancel;
     * updateTrackInfoViews does nothing while it is false.
     */
    boolean showingTrackInfo;
    /**
     * Whether tracks come through the playlist manager service. It gates the reload in onRestart
     * and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
     */
    private boolean needRefreshAction;
    private boolean retainedInstance;

    private static boolean initialized;
    static {
        initialized = true;
    }
    /**
     * Used by isParentReachable with the "material" argument.
     */
    private static AndromoActivity.ParentChecker parentChecker;
    static {
        parentChecker = new AndromoActivity.ParentChecker();
    }

    /**
     * These four values serve both as context-menu group ids and as runtime-permission request
     * codes, so onRequestPermissionsResult can switch on the request code to pick the sound type.
     */
    private static final int MENU_ID_RING = 1;
    private static final int MENU_ID_NOTE = 2;
    private static final int MENU_ID_ALRM = 3;
    private static final int MENU_ID_SHAR = 4;

    /**
     * -1 means unset; onCreate replaces it with ColorNamer's default. It is used only to build the
     * fallback share text.
     */
    int themeColor = -1;
    /**
     * Written from the stream-metadata failure callback and saved as "LastBad7Html". isNewHtml
     * compares a stream's URI against it, and when they are equal no fetch runs and empty metadata
     * is shown instead.
     */
    volatile String lastBadHtml;
    /**
     * When true, the next service connection or adapter refresh starts playing track 0 and then
     * clears the flag. onCreate sets it to false.
     */
    private boolean refreshOnResume;

    /**
     * Further context-menu group ids that onContextItemSelected compares with getGroupId().
     */
    private static final int MENU_INFO = 6;
    private static final int MENU_CACHE_DOWN_PLAY = 11;
    private static final int MENU_CACHE_DOWN = 12;
    private static final int MENU_CACHE_DEL = 13;
    private static final int MENU_REWIND = 18;
    private static final int MENU_CACHE_FILE_DEL = 19;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It is passed to the manager as the maximum age
     * of a saved playlist.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * The preference always holds or defaults to an enum name, and valueOf either returns a
     * constant or throws IllegalArgumentException on an unknown name. So the fallback chain below
     * runs only when the preferences object itself is null.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * SEQUENTIAL and unknown modes set the shuffle drawable in the inactive colour. SHUFFLE only
     * recolours whatever drawable is already set.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is, under "listIndex" in the activity's
     * own preferences, which refreshPlaylistAdapter reads to scroll back. This is a different file
     * from the one that holds the shuffle and repeat modes.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the position is on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Same scheme as loadShuffleMode, using the "REPEAT_MODE" key with OFF as the default name.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. ALL_TRACKS keeps the plain repeat drawable
     * but in the active colour, and the final SRC_IN filter is the one that remains.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColorFromAttr(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One listener is attached to both buttons, so each caller tells OK from Cancel by the which
     * argument. Back or an outside tap goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * First step of setting a sound on Android M and later. The request is parked, the user is
     * asked to confirm, and OK opens the system screen that grants write-settings access to this
     * package. The outcome comes back through onActivityResult with WRITE_SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri uri = Uri.parse("package:top.apps.beautiful.adzan.termerdu.adzanmecca");
                        intent.setData(uri);
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Declining clears the parked request, so a later onActivityResult with
                        // code 50 has nothing to resume.
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), positiveButtonClickListener, cancelListener);
    }

    /**
     * Second step: obtaining storage write permission. A rationale dialog comes first when the
     * system asks for one, a direct permission request is made otherwise, and the sound is set
     * immediately if the permission is already held.
     */
    private void requestSetAsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestType is used as the request code so that
                                // onRequestPermissionsResult maps the answer back to ringtone,
                                // notification or alarm.
                                ActivityCompat.requestPermissions(Audio190441.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), positiveButtonClickListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        } else {
            // Permission is already granted, so the sound is set at once and the parked request is
            // cleared, since no callback will follow.
            switch (requestType) {
                case MENU_ID_RING:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_ID_NOTE:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_ID_ALRM:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private Toast toast = null;

    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    static final int TRACK_INFO_DIALOG = 2;
    static final int GET_TRACK_INFORMATION_DIALOG = 3;

    private static final int MENU_ID_START = 14;
    private static final int MENU_ID_PLAY = 15;
    private static final int MENU_ID_PAUSE = 16;
    private static final int MENU_ID_STOP = 17;

    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private int displayRotation = -1;
    private final Handler handler = new Handler();
    private PodcastMode podcastMode = PodcastMode.STREAM;

    /**
     * On connection this pulls the playback state into the UI and reconciles the two playlists.
     * Paused playback starts the blinker, and the icons are redrawn from the stored preferences.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceReference; it is cast to AudioService
            // here.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updateSeekBar();

            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.startBlinking();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service has no tracks yet, so it takes this activity's playlist from
                // position 0 without resuming.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumeOnStart(false);
                } else {
                    // Same source: the activity adopts the service's instance, so the current
                    // index and state shown in the list match what is actually playing.
                    if (playlist.hasSameSource(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setResumeOnStart(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recycler.getAdapter();
                        if (playlistAdapter != null) playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // Starts track 0 only after the playlists have been reconciled, so playTrack hands
                // the reconciled list to the service.
                if (refreshOnResume) {
                    playTrack(0);
                    refreshOnResume = false;
                }
            }
            updateShuffleIcon(loadShuffleMode());
            updateRepeatIcon(loadRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Once bound, the cache service is pointed at this screen's cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.switchCache("Audio190441_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Clears the shared binder reference along with the bound flag.
            serviceRef = null;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the scroll row, player state and current track each time the activity leaves the
        // foreground.
        savePlaylistState();
        retainedInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * False when either side is null. Otherwise it compares sources with hasSameSource against
     * whatever playlist the service holds.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.hasSameSource(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's stored status. EXPANDED triggers a fresh expansion and SAVED reloads the saved
     * file with the one-day age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdsHelper.onRestart();
            PlaylistStatus status = Audio190441_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * -1 means no toolbar colour was extracted, so the controls background keeps its colour. The
     * swatch colour is passed on either way.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int swatchColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(swatchColor);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Runs after the user returns from the write-settings screen. If the grant now holds and a
     * request is parked, the flow continues to the storage-permission step; otherwise the parked
     * request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestSetAsPermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ticks the submenu entries to match the stored modes each time the menu opens. Any shuffle
     * mode other than SEQUENTIAL ticks the "on" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                MenuItem checkedItem = submenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) checkedItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu submenu = repeatModeMenuItem.getSubMenu();
            if (submenu != null) {
                int id;
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                switch (repeatMode) {
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem checkedItem = submenu.findItem(id);
                if (checkedItem != null) checkedItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound types set through requestSetAsPermission. Other codes go
     * to the superclass. The parked request is cleared afterwards in all cases, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MENU_ID_RING:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_ID_NOTE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_ID_ALRM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Menu items carry the action in their group id and the track row in their item id. For
     * example, choosing "ringtone" on row 4 arrives as group 1, item 4.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int trackIndex = item.getItemId();

        // An item id of -1 carries no track, so it is left to the superclass.
        if (trackIndex != -1) {
            switch (item.getGroupId()) {
                case MENU_ID_RING:
                    // Write-settings access is checked before storage permission, so
                    // requestSetAsPermission is reached directly only when settings can already be
                    // written.
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            requestSetAsPermission(MENU_ID_RING, trackIndex);
                        } else {
                            requestWriteSettingsPermission(MENU_ID_RING, trackIndex);
                        }
                    }
                    // Reports handled even when the entry is disabled, so the superclass never
                    // sees these groups.
                    handled = true;
                    break;
                case MENU_ID_NOTE:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestSetAsPermission(MENU_ID_NOTE, trackIndex);
                        } else {
                            requestWriteSettingsPermission(MENU_ID_NOTE, trackIndex);
                        }
                    }
                    handled = true;
                    break;
                case MENU_ID_ALRM:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestSetAsPermission(MENU_ID_ALRM, trackIndex);
                        } else {
                            requestWriteSettingsPermission(MENU_ID_ALRM, trackIndex);
                        }
                    }
                    handled = true;
                    break;
                case MENU_ID_SHAR: {
                    if (shareMenuEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(trackIndex);
                            if (track != null) {
                                // The share text comes from the chosen row, not from the track the
                                // service is playing. When it is empty, a text built from the
                                // theme colour's name is used instead.
                                String shareText = nowPlayingText(track);
                                if (shareText.length() == 0) shareText = getString(R.string.listening_to, ColorNamer.getColorName(this, themeColor));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Audio190441.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(Audio190441.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    handled = true;
                    break;
                }
                case MENU_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            // Remembers the track and opens the progress dialog; onPrepareDialog
                            // then starts the fetch for pendingTrackInfoItem.
                            pendingTrackInfoItem = track;
                            showDialog(GET_TRACK_INFORMATION_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case MENU_CACHE_DOWN_PLAY: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        // Only downloadable, non-stream tracks are fetched. The third argument
                        // matches the AUTOPLAY extra of the intent fallback: true here plays after
                        // downloading, false in the next case only downloads.
                        if (track != null && track.isDownloadable() && !track.trackType.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true);
                            } else {
                                // Without a bound cache service, the same request is sent as a
                                // DOWNLOAD intent carrying the track URI and the autoplay flag.
                                Intent intent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", track.uri);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                }
                break;
                case MENU_CACHE_DOWN: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null && track.isDownloadable() && !track.trackType.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, false);
                            } else {
                                Intent intent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", track.uri);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                }
                break;
                case MENU_CACHE_DEL: {
                    // Removes the cache entry only through a bound service. The file-delete case
                    // below falls back to a DELETE intent.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) audioCacheService.delete(track.uri);
                    }
                    handled = true;
                    break;
                }
                case MENU_CACHE_FILE_DEL: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(track.uri);
                            } else {
                                Intent intent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", track.uri);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                }
                break;
                // Both entries play the selected row through playTrack.
                case MENU_ID_START:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                case MENU_ID_PLAY:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                case MENU_ID_PAUSE:
                    // Acts only when the row is the current track of the playlist the service is
                    // playing; otherwise nothing is sent, but the item still counts as handled.
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.hasSameSource(audioService.getPlaylist());

                        if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startPosition = 0;
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case MENU_ID_STOP:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.hasSameSource(audioService.getPlaylist());

                        if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startPosition = 0;
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                // On the current track, playback seeks to 0 and the cached position is reset to 0.
                // On any other track, only the cached position is reset, if a cache service is
                // bound. The list is redrawn whenever something changed.
                case MENU_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.hasSameSource(audioService.getPlaylist());
                        boolean listChanged;

                        if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startPosition = 0;
                            audioService.setResumeOnStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.update(playlist.getTrackKey(trackIndex), 0);
                            }
                            listChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.update(playlist.getTrackKey(trackIndex), 0);
                            listChanged = true;
                        } else {
                            listChanged = false;
                        }

                        if (listChanged) {
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the two managed dialogs: the info view and the indeterminate "getting info" progress
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);

                // Kept in a field so that updateTrackInfoViews and onSaveInstanceState can reach
                // its child views later.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialog = dialogBuilder.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case GET_TRACK_INFORMATION_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog
                        // instance, so the next showDialog builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(GET_TRACK_INFORMATION_DIALOG);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG:
                updateTrackInfoViews();
                break;
            case GET_TRACK_INFORMATION_DIALOG:
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.trackType.isStream()) {
                        // A stream whose URI equals the last failed value skips the network
                        // request and goes straight to an info dialog with empty metadata.
                        if (isNewHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            StreamMetadataTask.Listener listener = new StreamMetadataTask.Listener() {
                                @Override
                                public void onMetadataRetrieved(StreamMetadata metadata) {
                                    showTrackInfoAsync(item, metadata);
                                }

                                @Override
                                public void onMetadataFailed(String html) {
                                    // Records the failure so that isNewHtml can suppress a repeat
                                    // attempt, and still shows the info with empty metadata.
                                    lastBadHtml = html;
                                    showTrackInfoAsync(item, StreamMetadata.empty());
                                }
                            };
                            StreamMetadataTask task = new StreamMetadataTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoAsync(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoRetrieved(AudioItem info) {
                                // The fetched tags are combined with the playlist item through
                                // TrackInfoTask.withTags before they are shown.
                                showTrackInfoAsync(TrackInfoTask.withTags(item, info), StreamMetadata.empty());
                            }

                            @Override
                            public void onTrackInfoFailed() {
                                showTrackInfoAsync(item, StreamMetadata.empty());
                            }
                        };
                        if (item.isAsset()) {
                            AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                // Asset paths are relative to the playlist folder. A uri of
                                // "track.mp3" with folder "F" opens "F/track.mp3", and a null or
                                // empty folder leaves the uri unchanged.
                                String fileName = item.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(fileName);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFORMATION_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(GET_TRACK_INFORMATION_DIALOG);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * False for null. True when the value differs from the last failed one, or when there is no
     * failure yet.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Requires a bound cache service and a non-empty uri, then checks that the file at the
     * service's path for that uri exists on disk.
     */
    private boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Fills the trackInfo fields that updateTrackInfoViews reads. With a song title, the title
     * becomes the item title, two line separators and then the song title; for example, "Station"
     * and "Song" give "Station\n\nSong" on a newline platform.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        String lineSeparator = System.getProperty("line.separator");

        // A null or empty() metadata object gives just the item title and no status section.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            trackInfoShoutcast = metadata.getStatusText(this);
        }
        // Null artist, album and year become "", which the view code treats as absent. The
        // description is copied as it is, null included.
        trackInfoArtist = item.artist != null ? item.artist : "";
        trackInfoAlbum = item.album != null ? item.album : "";
        trackInfoYear = item.year != null ? item.year : "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the fetch state at once, so a save after this point records no pending fetch. The UI
     * steps are posted to the handler, which was created with the activity.
     */
    private void showTrackInfoAsync(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The order matters: the progress dialog is removed, the fields are filled and
                    // the scroll is reset, and showingTrackInfo is set before showDialog, so
                    // onPrepareDialog's updateTrackInfoViews runs with the flag true.
                    removeDialog(GET_TRACK_INFORMATION_DIALOG);
                    showTrackInfo(item, metadata);
                    prepareTrackInfoView();
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                }
            });
        }
    }

    /**
     * Blanks the six texts of the info dialog before a new result fills them.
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
     * Starts each newly shown track at the top. A dialog restored after recreation keeps the
     * offset that onCreate read.
     */
    void prepareTrackInfoView() {
        trackInfoScrollY = 0;
    }

    /**
     * Fills the info dialog's view from the trackInfo* texts; onPrepareDialog runs it each time
     * the dialog opens.
     */
    void updateTrackInfoViews() {
        // Every section below follows one rule: its heading, divider line and text are visible
        // when the text is non-empty, and all three are GONE otherwise.
        if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty title shows a placeholder string instead of hiding the row.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    titleText.setText(trackInfoTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);

                    // The scroll is posted so that it runs after the description text has been
                    // laid out; scrolling earlier could be clamped to a shorter content height.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The playlist is handed over through the manager's static setCurrentPlaylist before the SAVE
     * intent starts, so the service finds it when it handles the request.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.SAVE", null, this, Audio190441_PlaylistManager.class);
        saveIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", "Audio190441_playlist.json");
        Audio190441_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track when it plays from the same list
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // For identical playlists, index matching is skipped but the state is still
                // copied. A playlist from a different source makes the method return, leaving the
                // service with its own playlist.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.hasSameSource(loadedPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // When the service playlist's index does not point at the service's current
                    // item, the item is looked up in the loaded list, first as an object and then
                    // by its uri. No current item gives -1.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentIndex = loadedPlaylist.indexOf(serviceItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOf(serviceItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // Only a valid index is applied; for -1, the loaded playlist keeps its own
                    // current index.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                loadedPlaylist.playerState = audioService.getState();
            }
            // Reached as well when the service has no playlist at all, in which case the loaded
            // one is given to it directly.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    @Override
    public void onClick(View control) {
        if (control != null) {
            switch (control.getId()) {
                // Play hands the whole playlist to the service and asks for its current index, or
                // 0 when there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, Audio190441.this, audioService.getClass());
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, Audio190441.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, Audio190441.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service plays this playlist, prev and next go to the service as
                    // rewind and skip actions. Otherwise only the local current index moves and
                    // the list is redrawn to show the new selection.
                    if (isPlayingCurrentPlaylist()) {
                        Intent intent = new Intent(audioService.getRewindAction(), null, Audio190441.this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(Audio190441.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent intent = new Intent(audioService.getSkipAction(), null, Audio190441.this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(Audio190441.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE, with the stored value as the
                    // starting point.
                    Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // The repeat indicator cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step
                    // with its own toast.
                    Playlist.RepeatMode repeatMode = loadRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Reconciles each playlist track's cache record with the files on disk and with the service's
     * playback state, then redraws the list if anything changed. The activity field must be
     * assigned before execute, since doInBackground reads it without a check.
     */
    final class CacheSyncTask extends AsyncTask<String, Void, Boolean> {
        Audio190441 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            boolean changed;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePrefs.isCachingEnabled();
                boolean downloadAll = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // For a different playlist an empty item stands in for the current track, so
                    // no row matches it.
                    boolean samePlaylist = activity.playlist.hasSameSource(activity.audioService.getPlaylist());
                    // If different playlist, don't check playing/streaming status
                    AudioItem track = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int tracks = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < tracks && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean sameTrack = item.isSameTrack(track);
                            if (activity.audioCacheService.contains(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(path);
                                // A record marked cached is reset to not downloaded when caching
                                // is disabled or its file is missing.
                                if (cacheItem.cached && !(cachingEnabled && activity.isFileCached(path))) {
                                    activity.audioCacheService.setDownloaded(path, false);
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream tracks are
                                // started. Otherwise a stale PLAYING or STREAMING record on a
                                // track that isn't the live one is set to STOPPED.
                                if (downloadAll && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        activity.audioCacheService.download(item.uri, false, false);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameTrack)) {
                                    activity.audioCacheService.setState(path, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The live track's record is set to STREAMING, PLAYING or PAUSED from
                            // the service, and this counts as a change even when the state was
                            // already the same.
                            if (samePlaylist && sameTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(path, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the missing-file check applies.
                    int tracks = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < tracks && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.audioCacheService.contains(path) && activity.audioCacheService.getItem(path).cached
                                    && !(cachingEnabled && activity.isFileCached(path))) {
                                activity.audioCacheService.setDownloaded(path, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = false;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Redraws only for an uncancelled scan that changed at least one record.
            if (!isCancelled() && changed && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio190441_activity_title);

        // The stub is replaced by the music-controls layout. With NO_ID the inflated root keeps
        // the id from its own layout, and the controls are hidden if inflation returned nothing.
        ViewStub mediaPlayerStub = (ViewStub) findViewById(R.id.music_controls);
        if (mediaPlayerStub != null) {
            mediaPlayerStub.setLayoutResource(R.layout.music_controls);
            mediaPlayerStub.setInflatedId(ViewStub.NO_ID);
            View inflated = mediaPlayerStub.inflate();
            if (inflated == null) mediaPlayerStub.setVisibility(View.GONE);
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));

        if (themeColor == -1) themeColor = ColorNamer.getDefaultColor(this);

        boolean wasShowingTrackInfo;
        // Restores the info-dialog texts, title and menu flags. wasShowingTrackInfo is true when a
        // dialog was open or a fetch was pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            wasShowingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            wasShowingTrackInfo = false;
        }
        refreshOnResume = false;
        // When the manager isn't already busy, the playlist source is decided here. An expandable
        // playlist is loaded with the one-day age limit, or with 0 when an info dialog is being
        // restored. Otherwise the playlist is built directly from the resource arrays.
        if (!Audio190441_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio190441_track_types, R.array.Audio190441_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                startPlaylistLoad(!showingTrackInfo && !wasShowingTrackInfo ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.folder = "Audio190441/playlist_664584_492824_190441";
                builder.loadTracks(this, R.array.Audio190441_track_files, R.array.Audio190441_track_titles, R.array.Audio190441_track_descriptions, R.array.Audio190441_track_types);
                builder.source = Playlist.Source.AUTOMATIC;
                builder.shuffleMode = loadShuffleMode();
                builder.repeatMode = loadRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is already at work. A fresh start recomputes the flags, and an expansion
            // in progress shows the progress indicator, whose result arrives through the receiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio190441_track_types, R.array.Audio190441_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio190441_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdsHelper.loadContentAd(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
        applyThemeColors(-1);
    }

    /**
     * With -1, the active colour comes from the toolbar theme's text colour and is left unchanged
     * if that theme can't be resolved. The inactive colour is the theme's disabled variant of the
     * active one, or equals it when there is no theme.
     */
    private void applyThemeColors(int swatchColor) {
        if (swatchColor == -1) {
            int toolbarTheme = ThemeUtils.getResourceIdFromAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemeTextColors(this, toolbarTheme));
        } else {
            activeColor = swatchColor;
        }

        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.getResourceIdFromAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) inactiveColor = ThemeUtils.getDisabledTextColor(ThemeUtils.getThemeTextColors(this, toolbarTheme), activeColor);

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) titleText.setTextColor(activeColor);
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) timeCurrent.setTextColor(activeColor);
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) timeTotal.setTextColor(activeColor);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then scrolls
     * to the row saved under "listIndex", or 0.
     */
    private void refreshPlaylistAdapter() {
        if (recycler != null) {
            if (recycler.getAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio190441);
                recycler.setAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
            }
            if (refreshOnResume && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.hasSameSource(audioService.getPlaylist());

                // A pending auto-start plays track 0 only when the service is stopped, or is
                // paused on a different playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                refreshOnResume = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fetch is cancelled and its item cleared so that no callback reopens dialogs on a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio190441.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.share:
                String shareText = "";
                String nowPlaying = "";
                String trackTitle;

                // Share text preference order: the service's now-playing text, with the uri added
                // for web links; then the playlist's current track; then the theme-colour
                // fallback. For example, "Song" on a web link gives the listening_to text for
                // "Song", a space and the uri.
                if (audioService != null && audioService.isTrackLoaded()) {
                    trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isWebLink()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentItem.uri;
                    }
                    if (nowPlaying.length() > 0) {
                        shareText = nowPlaying;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlaying = nowPlayingText(currentItem);
                    if (nowPlaying.length() > 0) {
                        shareText = nowPlaying;
                    }
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ColorNamer.getColorName(this, themeColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                // Refresh stores the scroll position, then rebuilds the playlist through the
                // manager.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            // The shuffle entries leave handled false, so the superclass also receives these ids.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat entries are applied and reported handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Before Android M (API 23) no special grant was needed to write system settings, so the
     * result is true there.
     */
    private boolean canWriteSettings() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Share is pinned to the action bar when enabled and removed otherwise. The refresh item is
     * kept only when needRefreshAction is set, and a progress request deferred earlier is applied
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        int shareMenuId = R.id.share;
        int refreshMenuId = R.id.refresh;
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(shareMenuId);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(shareMenuId);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(refreshMenuId);
            if (progressPending) showProgressAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(refreshMenuId);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Restores the refresh icon and cancels any deferred progress request.
     */
    private void hideProgressAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressPending = false;
    }

    /**
     * Key names must match the reads in onCreate exactly, including "LastBad7Html" and
     * "StartProgressWhenActionReady".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view and saved only while the info dialog is
        // showing; otherwise none is saved and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binding starts at most once; serviceBindRequested is set before onServiceConnected fires so
     * a second onStart does not bind again. Receivers are registered only when their field is
     * null, and onStop clears them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        podcastMode = PodcastPreferences.getPodcastMode(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The binding intent carries the START action and player type 0, the same type the
            // play button sends.
            Intent intent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.audio.action.START", null, this, AudioService.class);
            intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.STATE_CHANGED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.POSITION_CHANGED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.TRACK_CHANGED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.RINGTONE_SET");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the seek bar up to date at once, in case the service was already connected.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio190441_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // The bind flags are reset together so onStart binds again. A bind still waiting for
        // onServiceConnected is released as well.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so that the next updateSeekBar and setTrackTitle look them
        // up again.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the manager to load the saved playlist file if it is younger than the given age. The
     * result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long playlistMaxAge) {
        Intent loadIntent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.LOAD", null, this, Audio190441_PlaylistManager.class);
        loadIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", "Audio190441_playlist.json");
        loadIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistMaxAge);
        startService(loadIntent);
    }

    private void expandPlaylist() {
        Intent expandIntent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio190441_PlaylistManager.class);
        // An empty playlist with folder, modes and owner is handed over statically. The track
        // arrays travel as resource ids, and the manager saves the result after expanding, which
        // is why the EXPANDED handler does not save again.
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.folder = "Audio190441/playlist_664584_492824_190441";
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = loadShuffleMode();
        builder.repeatMode = loadRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio190441_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILES_RES_ID", R.array.Audio190441_track_files);
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio190441_track_titles);
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio190441_track_descriptions);
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio190441_track_types);
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.FILENAME", "Audio190441_playlist.json");
        expandIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        showProgressAction();
    }

    /**
     * Before the options menu exists there is no item to show progress on, so the request is
     * recorded in progressPending and applied by onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private void updateSeekBar() {
        // The bar is looked up again on each call because onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Enabled only while the service plays this playlist. The maximum is the track
            // duration in the same units as the positions that getPosition and seekTo use.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    // The title is taken from the service only when the view isn't cached, for
                    // example after playTrack or onStop cleared it.
                    if (trackTitleView == null) {
                        String currentTrackTitle = audioService.getNowPlayingText();
                        setTrackTitle(currentTrackTitle);
                    }
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTimeText(TimeFormatter.format(total));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second update chain in seekBarUpdater.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // A user drag seeks only when the service plays this playlist, but the
                        // time label follows the thumb either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The local playlist is shuffled at once. The service's playlist is shuffled only when its
     * order differs from the local one, or when there is no local one, and the mode is then
     * persisted.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The mode is pushed to the service and the playlist, then shown and stored under
     * "REPEAT_MODE" for loadRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * statusText is kept alongside the view so that the title survives recreation through
     * "StatusText".
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service plays this playlist, so another screen's
            // playback does not update this UI.
            if (!isPlayingCurrentPlaylist()) return;
            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.STATE");

                // valueOf throws for a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title and the pause button, stops the blinker and
                    // zeroes the bar and the label.
                    case Preparing:
                        if (audioService != null) {
                            String currentTrackTitle = audioService.getNowPlayingText();
                            setTrackTitle(currentTrackTitle);
                        }
                        updatePlayButtons(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayButtons(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        if (blinker != null) {
                            blinker.startBlinking();
                        }
                        break;
                    // Stopped zeroes the bar and the label, shows play and clears the title unless
                    // it already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Each state change redraws the list so that row indicators follow the playback
                // state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingTitle = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track string.
                if (nowPlayingTitle == null || nowPlayingTitle.length() == 0) {
                    nowPlayingTitle = getString(R.string.no_track);
                } else {
                    // Ignore late metadata once playback has stopped
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingTitle = "";
                    }
                }
                setTrackTitle(nowPlayingTitle);
            } else if (!"top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.TRACK_CHANGED".equals(action)
                    && "top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.ERROR".equals(action)) {
                // Errors replace the title with their message; a missing message leaves the title
                // as it is.
                String errorMessage = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * One Toast is reused, so rapid mode changes replace the text instead of queueing several
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Reports a radio when the telephony service is unavailable, and no radio only when the phone
     * type is NONE.
     */
    private boolean hasPhoneRadio() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Adds the info entry only when the row resolves to a track, and the ringtone entry only on
     * devices with a phone radio. The row index becomes each entry's item id.
     */
    @Override
    public void populateContextMenu(ContextMenu menu, int itemId) {
        if (playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem track = playlist.getItem(itemId);

            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(MENU_INFO, itemId, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhoneRadio()) {
                menu.add(MENU_ID_RING, itemId, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(MENU_ID_NOTE, itemId, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(MENU_ID_ALRM, itemId, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(MENU_ID_SHAR, itemId, 0, R.string.audio_context_menu_share);
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty; for example, "Song"
     * with album "A" and year "1999" gives "Song (A, 1999)". Web links append the uri, an item
     * without a title falls back to its uri, and the result is wrapped in the listening_to string.
     */
    private String nowPlayingText(AudioItem item) {
        String trackTitle = "";

        if (item != null) {
            trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackInfo = "";
                String trackAlbum = item.album;
                String trackArtist = item.artist;
                String trackYear = item.year;
                boolean hasAlbum = (trackAlbum != null) && trackAlbum.length() > 0;
                boolean hasArtist = (trackArtist != null) && trackArtist.length() > 0;
                boolean hasYear = (trackYear != null) && trackYear.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackInfo += "(";
                    if (hasAlbum) {
                        trackInfo += trackAlbum;
                        if (hasArtist) {
                            trackInfo += ", " + trackArtist;
                        }
                        if (hasYear) {
                            trackInfo += ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        trackInfo += trackArtist;
                        if (hasYear) {
                            trackInfo += ", " + trackYear;
                        }
                    } else if (hasYear) {
                        trackInfo += trackYear;
                    }
                    trackInfo += ")";
                    trackTitle += " " + trackInfo;
                }
                if (item.isWebLink()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    trackTitle = item.uri;
                } else {
                    trackTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }

    @Override
    public void onItemSelected(int itemId) {
        // Negative indices from the adapter are ignored.
        if (itemId >= 0) {
            playTrack(itemId);
        }
    }

    /**
     * Marks the row as current, gives the whole playlist to the service and asks it to play that
     * index. Nothing is sent unless the adapter resolves the row and the service is connected.
     */
    private void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem track = adapter != null ? adapter.getItem(trackIndex) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumeOnStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audio190441.this, audioService.getClass());
            intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar read the new title from the
            // service.
            trackTitleView = null;

            // If the connection was lost, the play intent is reused to bind again, and the seek
            // bar is then updated in onServiceConnected.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Hands the track, its folder and the sound type to SetRingtoneService. It first requires
     * mounted external storage, a valid index, a non-stream track and, for ringtones, a phone
     * radio, and each failure shows its own toast.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            AudioItem item;

            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.trackType.isStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(Audio190441.this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audio190441.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(Audio190441.this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(Audio190441.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(Audio190441.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(Audio190441.this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void updatePlayButtons(boolean playing) {
        // The pause button shows only when the service plays this playlist; otherwise play shows.
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so the service is compared with the
                // previous playlist's source.
                boolean serviceTakesPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameSource(playlist));
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                Playlist loadedPlaylist = Audio190441_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    // Stored modes override those in the loaded file, then the service is synced
                    // and the list refreshed before the playlist is saved.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());
                    savePlaylist();
                    if (serviceTakesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.startBlinking();
                        }
                    }
                }
            } else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so it is rebuilt from the resources.
                expandPlaylist();
            } else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceTakesPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameSource(playlist));
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                Playlist loadedPlaylist = Audio190441_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());
                    if (serviceTakesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The progress indicator started by expandPlaylist is hidden even when no playlist
                // was obtained.
                hideProgressAction();
            } else if (!"top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "top.apps.beautiful.adzan.termerdu.adzanmecca.Audio190441.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect: it clears the progress indicator. valueOf
                // throws for an unknown status name.
                String statusName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideProgressAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = Audio190441.this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = Audio190441.this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = Audio190441.this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
}
