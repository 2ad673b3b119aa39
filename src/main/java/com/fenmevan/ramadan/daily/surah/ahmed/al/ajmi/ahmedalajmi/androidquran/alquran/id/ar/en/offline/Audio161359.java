/*
 * Runs the player screen as a ListActivity that shows a playlist and plays tracks through bound
 * services. onCreate wires the views, registers receivers for playlist and cache broadcasts, and
 * asks the playlist manager to load the saved playlist file. onStart binds the audio and cache
 * services and onStop unbinds them, so the service fields may only be used while their bound flags
 * are true. Selecting a row reads the track's tags on a background task, from the asset or from
 * the downloaded cache file, and a ready runnable then fills the labels. The play control toggles
 * pause, and while paused the time label blinks on a repeating post.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The player screen: the playlist, the selected track with its tags, the play control, the seek
 * bar and the time label. It binds AudioService to play and AudioCacheService to download remote
 * tracks, and asks Audio161359_PlaylistManager for its playlist.
 */
public class Audio161359 extends ListActivity implements MetadataListener, View.OnClickListener {
   static final String PLAYLIST_FILENAME = "Audio161359_playlist.dat";
   static final String TRACK_TYPE_REMOTE = "remote";
   private static final String LOG_TAG = "Audio161359";
   /**
    * Ids for showDialog and onCreateDialog; PREPARING is shown while a track is made ready.
    */
   static final int DIALOG_READY = 2;
   static final int DIALOG_PREPARING = 3;
   /**
    * Delay in milliseconds between blink steps; blink posts itself again after it while the player
    * is paused.
    */
   private static final long BLINK_INTERVAL = 500L;

   /** The selected track's index. */
   private static int selection;

   AudioService audioService;
   boolean audioServiceBound;
   AudioCacheService cacheService;
   boolean cacheServiceBound;
   Playlist playlist;
   /**
    * Set when playback is asked for before the audio service is bound, so it can start once the
    * service arrives.
    */
   boolean autoPlay;
   View blinkView;
   boolean blinkVisible;
   SeekBar seekBar;
   Runnable progressUpdater;
   /**
    * Cleared on every new selection.
    */
   boolean trackReady;
   /** The address of the remote track whose download the screen waits for. */
   String pendingDownload;

   private final AudioServiceConnection audioConnection = new AudioServiceConnection(this);
   private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
   private final PlaylistReceiver playlistReceiver = new PlaylistReceiver(this);
   private final CacheReceiver cacheReceiver = new CacheReceiver(this);
   private final BlinkRunnable blinker = new BlinkRunnable(this);
   /**
    * One stored Runnable, so removeCallbacks cancels exactly the loop that was posted; a new
    * lambda at each call would not match it.
    */
   private final Runnable blinkLoop = this::blink;
   private TextView titleView;
   private TextView infoView;
   private TextView timeView;
   private Button playButton;
   private IconLoader iconLoader;
   private TaskHandle metadataTask;
   /**
    * The descriptor given to the metadata task, kept so it is closed when the task ends or is
    * cancelled.
    */
   private AssetFileDescriptor trackFile;
   /**
    * Guards onStop so unbindService runs only after onStart has bound; unbinding a connection that
    * was never bound throws IllegalArgumentException.
    */
   private boolean bindRequested;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
      titleView = (TextView) findViewById(R.id.track_title);
      infoView = (TextView) findViewById(R.id.track_info);
      timeView = (TextView) findViewById(R.id.time);
      // The time label is the view that blinks while paused.
      blinkView = timeView;
      playButton = (Button) findViewById(R.id.play);
      playButton.setOnClickListener(this);
      seekBar = (SeekBar) findViewById(R.id.seek_bar);
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
      progressUpdater = new ProgressRunnable(this);
      iconLoader = new IconLoader(new LruDrawableCache(this), this);
      setListAdapter(new PlaylistAdapter(this, iconLoader));
      // The extension slot is hidden unless its extension fills it.
      ViewGroup container = (ViewGroup) findViewById(R.id.extension_container);
      ActivityExtension extension = new NoOpExtension();
      if (!extension.load(this, container, null)) {
         container.setVisibility(View.GONE);
      }
      // One receiver takes all three playlist manager results.
      IntentFilter playlistFilter = new IntentFilter(Audio161359_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
      playlistFilter.addAction(Audio161359_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
      playlistFilter.addAction(Audio161359_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      registerAppReceiver(playlistReceiver, playlistFilter);
      IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
      cacheFilter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
      cacheFilter.addAction(AudioCacheService.BROADCAST_ERROR);
      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
      registerAppReceiver(cacheReceiver, cacheFilter);
      // The load request goes out only after both receivers are registered, so its reply cannot
      // arrive unheard.
      startService(new Intent(this, Audio161359_PlaylistManager.class)
            .setAction(Audio161359_PlaylistManager.ACTION_LOAD)
            .putExtra(Audio161359_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME));
   }

   /**
    * From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts away from these
    * receivers; earlier releases take the two-argument call.
    */
   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(receiver, filter);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Binding is asynchronous: the bound flags stay false until the connections report, which is
      // why every use of a service checks its flag first.
      bindService(new Intent(this, AudioService.class), audioConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      bindRequested = true;
   }

   @Override
   protected void onStop() {
      // The posted loops are removed before unbinding so none of them runs against a service that
      // is gone.
      seekBar.removeCallbacks(progressUpdater);
      blinkView.removeCallbacks(blinkLoop);
      if (bindRequested) {
         unbindService(audioConnection);
         unbindService(cacheConnection);
         bindRequested = false;
      }
      // The flags are cleared by hand because onServiceDisconnected is not called for an ordinary
      // unbind.
      audioServiceBound = false;
      cacheServiceBound = false;
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      // The receivers live from onCreate to onDestroy, not from onStart to onStop.
      unregisterReceiver(playlistReceiver);
      unregisterReceiver(cacheReceiver);
      // Also closes any track file still open.
      cancelMetadataTask();
      iconLoader.recycle();
      super.onDestroy();
   }

   /**
    * Builds the dialogs shown through showDialog: PREPARING is an indeterminate spinner, READY a
    * message with an OK button.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      if (id == DIALOG_PREPARING) {
         ProgressDialog dialog = new ProgressDialog(this);
         dialog.setIndeterminate(true);
         dialog.setMessage(getString(R.string.preparing));
         return dialog;
      } else if (id == DIALOG_READY) {
         return new AlertDialog.Builder(this).setMessage(R.string.track_ready)
               .setPositiveButton(android.R.string.ok, null).create();
      }
      return super.onCreateDialog(id);
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      selectTrack(position);
   }

   /** The play control: pauses a playing track, else plays the selected one. */
   @Override
   public void onClick(View view) {
      // The service is asked only when bound; when unbound the click falls through to
      // startPlayback, which records autoPlay.
      if (audioServiceBound && audioService.isPlaying()) {
         audioService.pause();
         showPausedState(this);
      } else {
         startPlayback();
      }
      // Runs after either branch so the button word and the progress loop match the new state.
      refreshControls(this);
   }

   /** Builds the app's playlist again: the base playlist, expanded with the track arrays. */
   void expandPlaylist() {
      // The current playlist is reset to one built from the app's strings before the expand
      // request, so the tracks from the resource arrays go into it and not into an older list.
      Audio161359_PlaylistManager.setCurrentPlaylist(new Playlist(getString(R.string.playlist_id),
            getString(R.string.playlist_name), getString(R.string.playlist_title),
            getString(R.string.playlist_description), 0, null));
      // The same PLAYLIST_FILENAME that onCreate loads is passed along with the save flag.
      startService(new Intent(this, Audio161359_PlaylistManager.class)
            .setAction(Audio161359_PlaylistManager.ACTION_EXPAND)
            .putExtra(Audio161359_PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files)
            .putExtra(Audio161359_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles)
            .putExtra(Audio161359_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
            .putExtra(Audio161359_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types)
            .putExtra(Audio161359_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME)
            .putExtra(Audio161359_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
   }

   /**
    * Takes a loaded playlist into the title, the adapter and, when bound, the audio service, which
    * then prepares and selects the stored selection; that field is static, so it may carry over
    * from an earlier instance. A null playlist is ignored and the screen keeps its current list.
    */
   void showPlaylist(Playlist loaded) {
      if (loaded == null) {
         return;
      }
      playlist = loaded;
      setTitle(loaded.title);
      ((PlaylistAdapter) getListAdapter()).setPlaylist(loaded);
      if (audioServiceBound) {
         audioService.setPlaylist(loaded);
         audioService.prepare();
         audioService.select(selection);
      }
      refreshControls(this);
   }

   /**
    * Selects a track and makes it ready: an asset track has its tags read, a remote track is
    * played from the audio cache, downloaded first when it is not there.
    */
   void selectTrack(int position) {
      // Out-of-range positions are dropped: on a five-track list position 5 changes nothing.
      if (playlist == null || position < 0 || position >= playlist.size()) {
         return;
      }
      selection = position;
      trackReady = false;
      // The earlier task is cancelled before a new one can start, so its late result cannot fill
      // this track's labels; cancelling also closes its file.
      cancelMetadataTask();
      AudioItem item = playlist.tracks.get(position);
      // The playlist's title and description show at once; the file's tags replace them once read.
      titleView.setText(item.title);
      infoView.setText(item.description);
      if (audioServiceBound) {
         audioService.select(position);
      }
      stopBlinking();
      refreshControls(this);
      // The preparing dialog stays up until the track is ready or onDownloadFailed removes it.
      showDialog(DIALOG_PREPARING);
      // Any track type other than the remote marker, null included, is treated as an asset path.
      if (!TRACK_TYPE_REMOTE.equals(item.trackType)) {
         AssetFileDescriptor descriptor = null;
         try {
            descriptor = getAssets().openFd(item.file);
         } catch (IOException e) {
            // An unreadable asset is only logged; readTrackInfo is still called, with a null
            // descriptor.
            Log.w(LOG_TAG, "No asset " + item.file, e);
         }
         readTrackInfo(descriptor);
      } else if (cacheServiceBound && cacheService.isCached(item.file)
            && new File(cacheService.getFilePath(item.file)).exists()) {
         playDownloaded(cacheService.getFilePath(item.file));
      } else {
         pendingDownload = item.file;
         // When the cache service is unbound or refuses the request, the failure path runs at once
         // and clears pendingDownload again.
         if (!cacheServiceBound || !cacheService.requestDownload(item.file, false, true)) {
            onDownloadFailed();
         }
      }
   }

   /** The remote track that the screen waits for is in the cache: it plays from there. */
   void onDownloaded(String path) {
      pendingDownload = null;
      playDownloaded(path);
   }

   /**
    * Ends the wait for a remote track: clears the pending address, drops the preparing dialog and
    * tells the user.
    */
   void onDownloadFailed() {
      pendingDownload = null;
      removeDialog(DIALOG_PREPARING);
      Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
   }

   /**
    * Plays a cached file at once when the service is bound, else sets autoPlay so it starts later;
    * either way the file's tags are read. The descriptor spans the whole file, from 0 to
    * file.length(), and closeTrackFile closes it once the task is done.
    */
   private void playDownloaded(String path) {
      if (audioServiceBound) {
         audioService.play(path);
         refreshControls(this);
      } else {
         autoPlay = true;
      }
      AssetFileDescriptor descriptor = null;
      try {
         File file = new File(path);
         descriptor = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
               0, file.length());
      } catch (IOException e) {
         Log.w(LOG_TAG, "No file " + path, e);
      }
      readTrackInfo(descriptor);
   }

   /**
    * Keeps the descriptor so it can be closed later and the task so a newer selection can cancel
    * it; each call starts a new task with the descriptor as its only argument.
    */
   private void readTrackInfo(AssetFileDescriptor descriptor) {
      trackFile = descriptor;
      MetadataTask task = new MetadataTask(this);
      metadataTask = task;
      task.execute(new AssetFileDescriptor[] {descriptor});
   }

   /**
    * The file is closed first because the tags have been read by then. runOnUiThread moves the
    * view update to the main thread whatever thread calls back. With no current item, as before a
    * playlist is loaded, nothing is shown.
    */
   @Override
   public void onMetadataLoaded(Metadata metadata) {
      metadataTask = null;
      closeTrackFile();
      AudioItem item = currentItem();
      if (item != null) {
         runOnUiThread(new TrackReadyRunnable(this, item, metadata));
      }
   }

   /**
    * cancel(true) may interrupt the running read; the file is closed even when no task was
    * running.
    */
   private void cancelMetadataTask() {
      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      closeTrackFile();
   }

   /**
    * A failed close is only logged; trackFile is set to null either way, so the same descriptor is
    * never closed twice.
    */
   private void closeTrackFile() {
      if (trackFile != null) {
         try {
            trackFile.close();
         } catch (IOException e) {
            Log.w(LOG_TAG, "Track file not closed", e);
         }
         trackFile = null;
      }
   }

   /** Plays the selected track, or resumes it when paused; a remote one plays from the cache. */
   private void startPlayback() {
      // Not bound yet: the request is remembered and comes back through startAutoPlay.
      if (!audioServiceBound) {
         autoPlay = true;
         return;
      }
      AudioItem item = currentItem();
      // A paused remote track resumes with the plain play(); otherwise a remote track needs its
      // cached path, and when it is not cached, selecting it again goes down the download path.
      if (item != null && TRACK_TYPE_REMOTE.equals(item.trackType)
            && audioService.getState() != PlayerState.Paused) {
         if (cacheServiceBound && cacheService.isCached(item.file)) {
            audioService.play(cacheService.getFilePath(item.file));
         } else {
            selectTrack(selection);
         }
      } else {
         // Asset tracks and paused tracks go through the service's own play().
         audioService.play();
      }
      stopBlinking();
   }

   /**
    * One step of the blink loop: while the player is paused it toggles through blinker and posts
    * itself again after BLINK_INTERVAL, so every 500 ms; in any other state it stops and leaves
    * the label showing.
    */
   private void blink() {
      if (audioServiceBound && audioService.getState() == PlayerState.Paused) {
         blinker.run();
         blinkView.postDelayed(blinkLoop, BLINK_INTERVAL);
      } else {
         stopBlinking();
      }
   }

   /** The time label stops blinking and shows. */
   private void stopBlinking() {
      blinkView.removeCallbacks(blinkLoop);
      blinkView.setVisibility(View.VISIBLE);
      blinkVisible = false;
   }

   /**
    * Null when no playlist is loaded or the static selection lies past the end of a shorter
    * playlist; selection never goes negative, since it starts at 0 and selectTrack rejects
    * negatives.
    */
   private AudioItem currentItem() {
      return playlist != null && selection < playlist.size() ? playlist.tracks.get(selection) : null;
   }

   /** The play control's word and the seek bar's range follow the player. */
   void updateViews() {
      boolean playing = audioServiceBound && audioService.isPlaying();
      playButton.setText(playing ? R.string.pause : R.string.play);
      if (audioServiceBound) {
         // A negative duration is clamped to 0, so the seek bar never gets a negative maximum.
         seekBar.setMax(Math.max(audioService.getDuration(), 0));
      }
   }

   void setTimeText(String text) {
      timeView.setText(text);
   }

   /**
    * True only in the states where the player holds a prepared source: Prepared, Playing, Paused
    * or Completed; false while unbound.
    */
   boolean isPrepared() {
      if (!audioServiceBound) {
         return false;
      }
      PlayerState state = audioService.getState();
      return state == PlayerState.Prepared || state == PlayerState.Playing
            || state == PlayerState.Paused || state == PlayerState.Completed;
   }

   static int currentSelection() {
      return selection;
   }

   /** Formats milliseconds as minutes and seconds, "m:ss". */
   static String formatTime(int millis) {
      // Negative input counts as 0 and milliseconds are truncated to whole seconds: 125432 gives
      // 125 s, shown as 2:05, and 59999 gives 0:59.
      int seconds = Math.max(millis, 0) / 1000;
      // Locale.US keeps the digits ASCII whatever the device language.
      return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
   }

   /** While paused, the time label blinks. */
   static void showPausedState(Audio161359 a) {
      // Removing first means a second call restarts the loop instead of running two.
      a.blinkView.removeCallbacks(a.blinkLoop);
      a.blinkView.post(a.blinkLoop);
   }

   static void startAutoPlay(Audio161359 a) {
      a.startPlayback();
   }

   static void clearAutoPlay(Audio161359 a) {
      a.autoPlay = false;
   }

   static void onPlaybackServiceReady(Audio161359 a) {
      refreshControls(a);
   }

   /**
    * Drops the cache service reference; cacheServiceBound is left as it is here.
    */
   static void onCacheServiceDisconnected(Audio161359 a) {
      a.cacheService = null;
   }

   /** Shows a ready track's tags; the track's own title stands where the file has none. */
   static void applyTrackInfo(Audio161359 a, AudioItem item, TrackInfo info) {
      a.titleView.setText(info.title != null ? info.title : item.title);
      StringBuilder text = new StringBuilder();
      // Artist, album, year and genre are joined in that order with " · ", skipping null or empty
      // ones: artist "X" and genre "Y" alone give "X · Y".
      for (String tag : new String[] {info.artist, info.album, info.year, info.genre}) {
         if (tag != null && tag.length() > 0) {
            text.append(text.length() > 0 ? " · " : "").append(tag);
         }
      }
      // The duration tag is used only when it is all digits, and is read as milliseconds: "65000"
      // appends 1:05.
      if (info.duration != null && info.duration.matches("\\d+")) {
         text.append(text.length() > 0 ? " · " : "").append(formatTime(Integer.parseInt(info.duration)));
      }
      // When no tag gave any text, the playlist description stays.
      a.infoView.setText(text.length() > 0 ? text.toString() : item.description);
   }

   /** Brings the controls up to date, and has the progress follow the player while it plays. */
   static void refreshControls(Audio161359 a) {
      a.updateViews();
      // Removed first so the progress loop is never posted twice.
      a.seekBar.removeCallbacks(a.progressUpdater);
      if (a.audioServiceBound && a.audioService.isPlaying()) {
         a.seekBar.post(a.progressUpdater);
      }
   }

   static void onItemPrepared(Audio161359 a, String title) {
      Log.i(LOG_TAG, "Ready: " + title);
   }
}
