package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

///////////////////////////////////////////////////////////
//         Utility incorporation of service class        //
//                     PlaylistManager                   //
///////////////////////////////////////////////////////////

public class Audio161359_PlaylistManager extends IntentService {

    //
    // ---------- Constants ----------
    
    public static final String ACTION_LOAD = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.action.CANCEL";
    
    public static final String EXTRA_STATUS = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.PlaylistManager.extra.PLAYLIST_ID";
    
    public static final String BROADCAST_PLAYLIST_LOADED = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager.broadcast.ERROR";
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic before widening to long.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE = 1000 * 60 * 60 * 24; // 24 hours

    // ----- App preferences file -----
    private static final String PREFS_NAME = 
            "com.example.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359.PlaylistManager";
    private static final String PREF_PLAYLIST_STATUS = "STATUS";

    //
    // ---------- Runtime state ----------
    //
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    //
    // ---------- Standard utility class construction and termination ----------
    //

    /**
     * Public constructor. Instances of this service object are created and managed
     * by the Android platform, and are not intended to be managed by clients.
     */
    public Audio161359_PlaylistManager() {
        // IntentService uses this name for its worker thread, which handles intents one at a time.
        super("Audio161359_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A playlist being saved is not marked cancelled on destroy, so an in-progress write is
        // left to finish or fail on its own; only loads and expansions are stopped here.
        if (status != PlaylistStatus.SAVING  &&
                playlistFile != null && (playlistFile.state == TaskStatus.PENDING || playlistFile.state == TaskStatus.RUNNING)) {
            playlistFile.state = TaskStatus.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    //
    // ---------- Utility class interface ----------
    // Defines the behavior of the utility incorporated into the service class.
    //

    /**
     * Gets the current playlist as an in-memory object.
     * 
     * @return the current playlist, or <code>null</code> if there is none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Sets the current playlist as an in-memory object.
     *   
     * @param playlist the playlist to set as the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Gets the current status of the playlist manager utility last saved to application-scoped storage.
     * 
     * @param context the context used to read the application's preferences.
     * @return the playlist manager's current status, or UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        // Read current value from app private storage
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_PLAYLIST_STATUS)) {
             // valueOf throws IllegalArgumentException if the stored name is not a current
             // constant, so renaming or removing a PlaylistStatus constant breaks reading a status
             // saved earlier.
             savedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return savedStatus;
    }

    /**
     * Gets a value that indicates whether the playlist manager utility is currently
     * expanding a playlist.
     * 
     * @param context the context used to read the application's preferences.
     * @return <code>true</code> if expanding, otherwise <code>false</code>.
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reads the persisted status rather than the live field, so it stays EXPANDING if the
        // process dies during an expansion, until another status is set.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Gets a value that indicates whether the playlist manager utility is currently
     * loading or expanding a playlist.
     * 
     * @param context the context used to read the application's preferences.
     * @return <code>true</code> if loading or expanding, otherwise <code>false</code>.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus savedStatus = readStatus(context);
        return (savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets a value that indicates whether the playlist manager utility is currently
     * saving or expanding a playlist.
     * 
     * @param context the context used to read the application's preferences.
     * @return <code>true</code> if saving or expanding, otherwise <code>false</code>.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus savedStatus = readStatus(context);
        return (savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING);
    }

    // 
    // ---------- Utility method implementations ----------
    //

    @Override
    protected void onHandleIntent(Intent intent) {
        // Load a playlist from persistent storage (could take a while).
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxFileAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE);
                // A null or empty filename is reported as ERROR_LOADING without touching storage.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxFileAge);
                    // Cancellation is checked after the load, so a cancelled load sends an error
                    // broadcast with CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED, even if a
                    // playlist was read.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // Loaded playlist successfully, return it to the broadcast receiver
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The in-memory playlist is set before sending, so receivers
                            // calling getCurrentPlaylist see the loaded playlist.
                            setCurrentPlaylist(playlist); // store in-memory
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        } else {
                            // Could not load the playlist for any reason, return the status to the broadcast receiver
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status name tells the receiver why nothing was loaded, such as
                            // NOT_FOUND, STALE or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            // Caller will respond, based on status
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the current playlist with the string-array resources named in the intent,
                // then save it to persistent storage if so requested.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist playlist = null;
                Playlist input = getCurrentPlaylist();
                String playlistId = null;
                if (input != null) {
                    playlistId = input.getId();
                    // Each of these extras must name a string-array resource. A missing extra
                    // defaults to 0, which is not a valid resource id, so getStringArray throws.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still reads the save flag, and savePlaylist then rejects it
                    // with ERROR_SAVING. An empty filename means no save is attempted.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(input.getId(), input.getName());
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlist = expander.withTracks(input.getTracks())
                                    .with(input.getTitle())
                                    .with(input.getDescription())
                                    .with(input.getFlags())
                                    .withResources(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // The cancel check comes first, so a cancel before or during the build reports
                    // CANCELLED_EXPANDING once, even if build() returned a playlist.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast,
                        // so receivers read the expanded version.
                        setCurrentPlaylist(playlist); // store in-memory
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                        // Save the expanded playlist back to persistent storage, if so requested
                        if (saveAfterExpanding) {
                            // The status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING, so status readers never see EXPANDED once the save has
                            // started.
                            savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Expanding needs a current playlist; without one, the error broadcast carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save a playlist to persistent storage (could take a while).
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, this reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Cancel is handled here rather than in onHandleIntent because this runs on the main thread
     * while the worker thread is still busy with an earlier intent; a queued cancel intent would
     * only be handled after that work ends. The cancel intent still reaches onHandleIntent, where
     * it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // Stop loading or expanding the playlist
            if (playlistFile != null) {
                playlistFile.state = TaskStatus.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Save the new status to app private storage as the last known  status
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_STATUS, newStatus.name());
                // commit() writes synchronously, so readStatus from any component sees the new
                // value as soon as this returns. The field keeps the same value for the status
                // extra in broadcasts.
                editor.commit();
            }
        }
    }
    
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a cancellation from an error. The filename and
        // playlist id extras are added only when they are known.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }
    
    private Playlist loadPlaylist(String filename, long maxFileAge) 
    {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        try {
            // The time is taken before reading, so the time spent reading does not count
            // toward the file's age.
            long now = System.currentTimeMillis();
            // Deserialize the playlist
            playlistFile.read(this, filename);
            // A cancelled or failed read leaves the status as the caller set it, with no STALE
            // or FRESH.
            if (playlistFile.isCancelled() || playlistFile.state == TaskStatus.ERROR) {
                playlist = null;
            } else {
                // A playlist older than the maximum age (or dated in the future) is stale
                long fileAge = now - playlistFile.timestamp;
                // A maxFileAge of zero or less turns off the age check. With the default of
                // 86,400,000 ms, a file stamped 25 hours ago is STALE and no playlist is
                // returned.
                if (maxFileAge > 0 && (fileAge < 0 || fileAge > maxFileAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Read in the playlist into an in-memory instance
                    playlist = new Playlist(playlistFile, this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException fne) {
            // File not found, return unsuccessful indicator and let broadcast receiver respond
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            // IO error, return unsuccessful indicator and let broadcast receiver respond
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Save the playlist to persistent storage.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistFile(playlist);
        try {
            // While the status is SAVING, onDestroy leaves this RUNNING state alone.
            playlistFile.state = TaskStatus.RUNNING;
            DataOutputStream dos = null;
            try {
                // MODE_PRIVATE replaces any existing file of this name.
                dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                playlistFile.write(dos);
                playlistFile.state = TaskStatus.DONE;
            } catch (IOException e) {
                // The task is marked ERROR before rethrowing, so the outer catch reports
                // ERROR_SAVING.
                playlistFile.state = TaskStatus.ERROR;
                throw e;
            } finally {
                // An IOException from flush or close also reaches the outer catch and reports
                // ERROR_SAVING, even after the write marked the task DONE.
                if (dos != null) {
                    try {
                        dos.flush();
                    } finally {
                        dos.close();
                    }
                }
            }
            setStatus(PlaylistStatus.SAVED);
            // Broadcast an intent with the selected filename
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcast);
            // Returning here skips the error status and broadcast below, which are reached only
            // from the catch.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

}
