/*
 * Keeps an in-memory audio cache map and coordinates three helper services (a loader, a saver and
 * a downloader) by starting them with intents and listening for their broadcasts. The CacheStore
 * methods delegate to the current store and fall back to empty defaults once the store is null,
 * which is the case after onDestroy. Loading is asynchronous: load starts AudioCacheLoader, and
 * its LOADED broadcast replaces the whole store with the map it parceled. switchCache saves the
 * loaded file first and loads the pending file once the saver reports back. Downloads go through
 * FileDownloader, whose progress broadcasts update item states and are re-sent under this
 * service's own AudioCache action names. State changes the store reports to its listener are
 * broadcast as STATUS_CHANGE and then passed to an optional outside listener.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

import top.apps.beautiful.adzan.termerdu.adzanmecca.CacheItem.CacheState;

public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Handles results from AudioCacheLoader. A result is acted on only when its FILENAME matches
     * loadingFile, so results for stale or unrequested files are dropped. Each handled outcome
     * clears loading and loadingFile, so a later load of the same name is not refused by load's
     * duplicate check.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                // For example, with loadingFile "b.dat", a LOADED broadcast for "a.dat" changes
                // nothing.
                if (fileName != null && fileName.equals(loadingFile)) {
                    loadedFile = fileName;
                    // The parceled map replaces the store object itself, so the listener set in
                    // onCreate stays on the previous object and has to be set again on this one
                    // below.
                    store = (AudioCacheMap)intent.getParcelableExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUDIO_CACHE");
                    // If the file just loaded was also the switch target, the target is cleared so
                    // the saver receiver does not load it a second time.
                    if (fileName.equals(pendingFile)) {
                        pendingFile = "";
                    }
                    // Same listener as the one in onCreate: broadcast STATUS_CHANGE first, then
                    // forward to the outside listener if one is set.
                    AudioCacheService.this.store.setListener(new CacheListener() {
                        @Override
                        public final void onStateChanged(final String uri, final CacheState state) {
                            AudioCacheService.this.broadcastStatus(uri, state);
                            if (AudioCacheService.this.listener != null) {
                                AudioCacheService.this.listener.onStateChanged(uri, state);
                            }
                        }
                    });
                    // Re-sent under the AudioCache action name, so clients listen only to this
                    // service's actions and never to the loader's.
                    final Intent broadcast = new Intent();
                    broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME", fileName);
                    AudioCacheService.this.sendBroadcast(broadcast);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFile = "";
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // On a cancelled load, loadedFile and store stay as they were, so the previous
                // cache remains in use.
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFile = "";
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                // Load errors go out through broadcastError, which carries an empty FILE extra and
                // no message.
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFile = "";
                }
            }
        }
    }
    
    /**
     * Handles results from AudioCacheSaver for savingFile. All three outcomes (saved, cancelled,
     * error) go on to load pendingFile if one is waiting, so a save that fails or is cancelled
     * still lets a switchCache request finish.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFile)) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.SAVED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME", fileName);
                    AudioCacheService.this.sendBroadcast(broadcast);
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFile = "";
                    // Example: with "a.dat" loaded, switchCache("b.dat") sets pendingFile to
                    // "b.dat" and saves "a.dat". When SAVED arrives for "a.dat", this branch calls
                    // load("b.dat"). pendingFile is then emptied even if load refused the name
                    // because it was already loading.
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.load(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                    }
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.load(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                    }
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.load(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                    }
                }
            }
        }
    }
    
    /**
     * Turns FileDownloader progress into item states and re-sends it under AudioCache action
     * names. Only URIs the store already contains are handled, so download broadcasts for URIs the
     * store does not hold are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.store.contains(fromUri)) {
                    final String toPath = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH");
                    // TO_PATH is relayed as the downloader sent it and is not compared with the
                    // path stored for the item.
                    AudioCacheService.this.store.setState(fromUri, CacheState.DOWNLOADING);
                    final Intent broadcast = new Intent();
                    broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", fromUri);
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH", toPath);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            }
            if ("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.store.contains(fromUri)) {
                    final String toPath = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH");
                    // The downloaded flag is set before the state changes to DOWNLOADED.
                    AudioCacheService.this.store.setDownloaded(fromUri, true);
                    AudioCacheService.this.store.setState(fromUri, CacheState.DOWNLOADED);
                    // AUTOPLAY is relayed unchanged from the downloader and defaults to false when
                    // it is absent.
                    final boolean autoplay = intent.getBooleanExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", false);
                    final Intent broadcast = new Intent();
                    broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.DOWNLOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", fromUri);
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH", toPath);
                    broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", autoplay);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.store.contains(fromUri)) {
                    // A cancelled download only changes the item state; no AudioCache broadcast is
                    // sent from here.
                    AudioCacheService.this.store.setState(fromUri, CacheState.CANCELLED);
                }
            }
            else if ("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.store.contains(fromUri)) {
                    AudioCacheService.this.store.setState(fromUri, CacheState.ERROR);
                    // A non-empty downloader message goes out in the FILE extra. Without one,
                    // broadcastError sends an empty FILE.
                    final String errorMessage = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.ERROR");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILE", errorMessage);
                        AudioCacheService.this.sendBroadcast(broadcast);
                    }
                    else {
                        AudioCacheService.this.broadcastError();
                    }
                }
            }
        }
    }
    
    /**
     * Single outside listener, called after the STATUS_CHANGE broadcast for each state change the
     * store reports.
     */
    private CacheListener listener;
    private boolean loading;
    /**
     * Name of the cache file being loaded. It is null until onCreate sets it to empty, and load
     * uses it to refuse a second request for the same name.
     */
    private String loadingFile;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Name of the file whose map is in store. It is set only by a LOADED result; empty means
     * nothing has been loaded, and switchCache then loads directly instead of saving first.
     */
    private String loadedFile;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Target of a switchCache that waits for the current save to finish. It is empty when no
     * switch is waiting.
     */
    private String pendingFile;
    private boolean saving;
    /**
     * Name of the file being saved, used by save as a duplicate guard and by the saver receiver to
     * match results.
     */
    private String savingFile;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * The live cache map. save casts it to AudioCacheMap, so it has to hold one. It is set to null
     * in onDestroy, which is why each delegating method checks it.
     */
    private CacheStore store;
    private final Handler handler;
    
    /**
     * The store starts as an empty AudioCacheMap, so the delegating methods work before any cache
     * file is loaded. loadingFile and savingFile stay null until onCreate.
     */
    public AudioCacheService() {
        this.pendingFile = "";
        this.loadedFile = "";
        this.handler = new Handler();
        this.store = new AudioCacheMap();
    }
    
    /**
     * Hands the whole store, parceled, to AudioCacheSaver together with the target name. It is
     * refused for a null or empty name, a missing store, or a name already being saved. Completion
     * is reported only through AudioCacheSaverReceiver.
     */
    private void save(final String fileName) {
        if (fileName != null && fileName.length() > 0 && this.store != null && !fileName.equals(this.savingFile)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUDIO_CACHE", (AudioCacheMap)this.store);
            intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME", fileName);
            this.saving = true;
            this.savingFile = fileName;
            this.startService(intent);
        }
    }
    
    /**
     * Each delegating method below forwards to store and returns a neutral value (an empty string,
     * false, NONE or an empty item) when the store is null.
     */
    @Override
    public final String getDirectory() {
        String directory;
        if (this.store != null) {
            directory = this.store.getDirectory();
        }
        else {
            directory = "";
        }
        return directory;
    }
    
    @Override
    public final CacheItem getItem(final String uri) {
        CacheItem cacheItem;
        if (this.store != null) {
            cacheItem = this.store.getItem(uri);
        }
        else {
            // Without a store, callers get CacheItem.empty() instead of null.
            cacheItem = CacheItem.empty();
        }
        return cacheItem;
    }
    
    @Override
    public final void update(final String uri, final int position) {
        if (this.store != null) {
            this.store.update(uri, position);
        }
    }
    
    @Override
    public final void update(final String uri, final int position, final CacheState cacheState) {
        if (this.store != null) {
            this.store.update(uri, position, cacheState);
        }
    }
    
    @Override
    public final void setPath(final String uri, final String path) {
        if (this.store != null) {
            this.store.setPath(uri, path);
        }
    }
    
    @Override
    public final void setState(final String uri, final CacheState cacheState) {
        if (this.store != null) {
            this.store.setState(uri, cacheState);
        }
    }
    
    @Override
    public final void setDownloaded(final String uri, final boolean downloaded) {
        if (this.store != null) {
            this.store.setDownloaded(uri, downloaded);
        }
    }
    
    @Override
    public final void setListener(final CacheListener listener) {
        this.listener = listener;
    }
    
    /**
     * uri is the source URI, overwrite forces a fresh download, and autoplay is passed through as
     * AUTOPLAY.
     * Returns true if the file is already cached and present (ALREADY_IN_CACHE is broadcast and
     * nothing is downloaded) or if a download was started. Returns false for a null or empty URI,
     * no store, or storage that is not writable.
     */
    public final boolean download(final String uri, final boolean overwrite, final boolean autoplay) {
        // started stays false on every failure path; the reuse path returns true on its own.
        boolean started = false;
        if (this.store != null) {
            if (uri != null && uri.length() > 0) {
                // overwrite set to true skips the reuse check and always goes on to a fresh
                // download.
                if (!overwrite && this.store.isCached(uri)) {
                    final String filePath = this.store.getFilePath(uri);
                    if (new File(filePath).exists()) {
                        // The item is marked READY, and ALREADY_IN_CACHE reports the existing
                        // path, so the client can play it without waiting for a download.
                        this.store.setState(uri, CacheState.READY);
                        final Intent intent = new Intent();
                        intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", uri);
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH", filePath);
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", autoplay);
                        this.sendBroadcast(intent);
                        return true;
                    }
                }
                // a cached entry whose file is gone is downloaded again
                if (CachePrefs.isStorageWritable()) {
                    // The item stays QUEUED until FileDownloader reports DOWNLOADING.
                    // cancelDownload does nothing in this state.
                    this.store.setState(uri, CacheState.QUEUED);
                    // The result of mkdirs is not checked. The call only makes sure the cache
                    // directory exists before the downloader writes into it.
                    new File(this.store.getDirectory()).mkdirs();
                    // The built path is stored in the item and then read back for TO_PATH, so the
                    // downloader writes to the path the store records.
                    final String buildFilePath = this.store.buildFilePath(uri);
                    this.store.setPath(uri, buildFilePath);
                    final Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", uri);
                    intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH", this.store.getFilePath(uri));
                    // FileDownloader is asked to accept audio and to refuse text/html responses.
                    // OVERWRITE is always false here; overwrite only decides whether the cached copy
                    // above is reused.
                    intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", autoplay);
                    intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.OVERWRITE", false);
                    final ArrayList<String> list = new ArrayList<String>();
                    list.add("text/html");
                    intent.putStringArrayListExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.UNACCEPTABLE_MIME_TYPES", list);
                    // startService returns at once. started means the download was requested, not
                    // finished; the outcome arrives through FileDownloaderReceiver.
                    this.startService(intent);
                    started = true;
                }
            }
        }
        return started;
    }
    
    /**
     * Used for loader and saver cancellations. It names the cache file in FILENAME, not a download
     * URI.
     */
    final void broadcastCancelled(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }
    
    /**
     * Sent for loader and saver errors and for download errors without a message. FILE is empty
     * and there is no ERROR_MESSAGE, unlike the error broadcast sent by delete.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILE", "");
        this.sendBroadcast(intent);
    }
    
    /**
     * The state travels as its enum name, so a receiver can turn it back with CacheState.valueOf.
     * cacheState must not be null.
     */
    final void broadcastStatus(final String uri, final CacheState cacheState) {
        final Intent intent = new Intent();
        intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.STATUS", cacheState.name());
        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILE", uri);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final boolean contains(final String uri) {
        boolean contains;
        if (this.store != null) {
            contains = this.store.contains(uri);
        }
        else {
            contains = false;
        }
        return contains;
    }
    
    @Override
    public final boolean isCached(final String uri) {
        boolean cached;
        if (this.store != null) {
            cached = this.store.isCached(uri);
        }
        else {
            cached = false;
        }
        return cached;
    }
    
    @Override
    public final CacheState getState(final String uri) {
        // NONE is returned when there is no store.
        CacheState state;
        if (this.store != null) {
            state = this.store.getState(uri);
        }
        else {
            state = CacheState.NONE;
        }
        return state;
    }
    
    @Override
    public final String getFilePath(final String uri) {
        String filePath;
        if (this.store != null) {
            filePath = this.store.getFilePath(uri);
        }
        else {
            filePath = "";
        }
        return filePath;
    }
    
    @Override
    public final String getMimeType(final String uri) {
        String mimeType;
        if (this.store != null) {
            mimeType = this.store.getMimeType(uri);
        }
        else {
            mimeType = "";
        }
        return mimeType;
    }
    
    @Override
    public final String buildFilePath(final String uri) {
        String buildFilePath;
        if (this.store != null) {
            buildFilePath = this.store.buildFilePath(uri);
        }
        else {
            buildFilePath = "";
        }
        return buildFilePath;
    }
    
    /**
     * Starts AudioCacheLoader for fileName. It is refused for a null or empty name, a missing
     * store, or the name already being loaded. A name equal to loadedFile is not refused.
     * loadedFile changes only when the LOADED result arrives.
     */
    final void load(final String fileName) {
        if (fileName != null && fileName.length() > 0 && this.store != null && !fileName.equals(this.loadingFile)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME", fileName);
            this.loading = true;
            this.loadingFile = fileName;
            this.startService(intent);
            // Loading the pending file directly satisfies the waiting switch, so it is cleared
            // here.
            if (fileName.equals(this.pendingFile)) {
                this.pendingFile = "";
            }
        }
    }
    
    // saves the current cache first; the pending file is loaded once the save finishes
    public final void switchCache(final String fileName) {
        // fileName must not be null. An empty name is ignored. With nothing loaded yet, the
        // file is loaded at once. Asking for the file already loaded cancels any switch still
        // waiting.
        if (fileName.length() > 0) {
            // loadedFile is non-empty only after a successful LOADED result.
            if (this.loadedFile != null && this.loadedFile.length() != 0) {
                if (!fileName.equals(this.loadedFile)) {
                    // The last request wins: a second switch before the save result arrives
                    // overwrites pendingFile. If the loaded file is already being saved, save
                    // refuses, and the switch then waits for that earlier save's result.
                    this.pendingFile = fileName;
                    this.save(this.loadedFile);
                }
                else {
                    this.pendingFile = "";
                }
            }
            else {
                this.load(fileName);
            }
        }
    }
    
    /**
     * Only an item in DOWNLOADING gets a CANCEL request to FileDownloader; QUEUED and all other
     * states are left as they are. The item becomes CANCELLED only when the downloader reports
     * back.
     */
    public final void cancelDownload(final String uri) {
        if (this.store != null) {
            if (uri != null && uri.length() > 0) {
                final CacheState state = this.store.getState(uri);
                if (state != CacheState.QUEUED) {
                    if (state == CacheState.DOWNLOADING) {
                        // The action, a null data URI, the application context and the
                        // FileDownloader class go into the one Intent constructor.
                        final Intent intent = new Intent("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                        intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", uri);
                        this.startService(intent);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true once the request is accepted for a cached item, before any deletion has
     * happened; the outcome is broadcast later as DELETED or ERROR. It returns false for a null or
     * empty URI, a missing store, storage that is not writable, or a URI that is not cached.
     */
    public final boolean delete(final String uri) {
        boolean accepted = false;
        if (this.store != null && uri != null && uri.length() > 0 && CachePrefs.isStorageWritable() && this.store.isCached(uri)) {
            final String filePath = this.store.getFilePath(uri);
            // With a null or empty path, nothing changes, yet the call still returns true.
            if (filePath != null && filePath.length() > 0) {
                if (new File(filePath).exists()) {
                    new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                        @Override
                        public final void onResult(final boolean deleted) {
                            if (deleted) {
                                // On success the entry stays in the store as READY, with the
                                // downloaded flag cleared. The service's own setters skip a store
                                // that onDestroy has dropped meanwhile.
                                AudioCacheService.this.setDownloaded(uri, false);
                                AudioCacheService.this.setState(uri, CacheState.READY);
                                final Intent intent = new Intent();
                                intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.DELETED");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI", uri);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.TO_PATH", filePath);
                                AudioCacheService.this.sendBroadcast(intent);
                            }
                            else {
                                // The message is built from a string resource with the file path.
                                // FILE carries the URI here, unlike broadcastError.
                                final String message = AudioCacheService.this.getString(R.string.unable_to_delete_file, filePath);
                                final Intent intent = new Intent();
                                intent.setAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.broadcast.ERROR");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.ERROR_MESSAGE", message);
                                intent.putExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILE", uri);
                                AudioCacheService.this.sendBroadcast(intent);
                            }
                        }
                    }).execute(filePath);
                }
                else {
                    // When the file is already gone, the store is updated right away and no
                    // DELETED broadcast is sent.
                    this.store.setDownloaded(uri, false);
                    this.store.setState(uri, CacheState.READY);
                }
            }
            accepted = true;
        }
        return accepted;
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind returns a new ServiceBinder that wraps this service.
        return new ServiceBinder<>(this);
    }
    
    /**
     * On Android 13 and later, receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered to them. Earlier versions use the two-argument form.
     */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.registerReceiver(receiver, filter);
        }
    }
    
    @Override
    public void onCreate() {
        // A missing store, or the shared AudioCacheMap.EMPTY instance, is replaced by a new map
        // the service can write to.
        if (this.store == null || this.store == AudioCacheMap.EMPTY) {
            this.store = new AudioCacheMap();
        }
        this.store.setListener(new CacheListener() {
            @Override
            public final void onStateChanged(final String uri, final CacheState state) {
                AudioCacheService.this.broadcastStatus(uri, state);
                if (AudioCacheService.this.listener != null) {
                    AudioCacheService.this.listener.onStateChanged(uri, state);
                }
            }
        });
        // Each receiver is created and registered only while its field is null, and onDestroy sets
        // each field back to null.
        if (this.downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            if ((this.downloaderReceiver = new FileDownloaderReceiver()) != null) {
                this.registerAppReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            if ((this.saverReceiver = new AudioCacheSaverReceiver()) != null) {
                this.registerAppReceiver(this.saverReceiver, intentFilter2);
                // Saving and loading flags are reset along with registration, so no result from
                // before is expected.
                this.saving = false;
                this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.LOADED");
            intentFilter3.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter3.addAction("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCacheLoader.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            if ((this.loaderReceiver = new AudioCacheLoaderReceiver()) != null) {
                this.registerAppReceiver(this.loaderReceiver, intentFilter3);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so the result of that save reaches no
        // receiver of this service.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            // savingFile is emptied here, so the save below is not refused even if a save of the
            // same file was still running.
            this.saving = false;
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }
        // This has to run before store is set to null, because save refuses to run without a
        // store. With nothing loaded, loadedFile is empty and save does nothing.
        this.save(this.loadedFile);
        if (this.store != null) {
            this.store.setListener(null);
        }
        this.store = null;
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (!action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.START")) {
            if (action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName == null || fileName.length() == 0) {
                    // SAVE_CACHE and LOAD_CACHE fall back to the same default cache file name when
                    // FILENAME is missing or empty.
                    fileName = "top.apps.beautiful.adzan.termerdu.adzanmecca_cache.dat";
                }
                this.save(fileName);
            }
            else if (action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FILENAME");
                if (fileName == null || fileName.length() == 0) {
                    fileName = "top.apps.beautiful.adzan.termerdu.adzanmecca_cache.dat";
                }
                this.load(fileName);
            }
            else if (!action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.SET_ITEM")) {
                if (action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.DOWNLOAD")) {
                    // OVERWRITE and AUTOPLAY default to false when the extras are absent. The
                    // boolean result of download is not used here.
                    this.download(intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI"), intent.getBooleanExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.OVERWRITE", false), intent.getBooleanExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.AUTOPLAY", false));
                }
                else if (action.equals("top.apps.beautiful.adzan.termerdu.adzanmecca.AudioCache.action.DELETE")) {
                    this.delete(intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.FROM_URI"));
                }
            }
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }
}
