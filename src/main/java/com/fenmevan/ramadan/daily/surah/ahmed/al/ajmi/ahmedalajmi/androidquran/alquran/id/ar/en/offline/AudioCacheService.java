/*
 * Keeps a cache of downloaded audio files keyed by source URI, and hands the heavy work to other
 * services. Downloads go to FileDownloader, saving to AudioCacheSaver and loading to
 * AudioCacheLoader, each started with an explicit intent. Results come back as broadcasts to three
 * receivers that onCreate registers and onDestroy unregisters. Every CacheStore call is forwarded
 * to the `cache` field, which onDestroy sets to null, so each forwarder checks for null first. The
 * saving and loading fields and the saving, loading and queued file names stop the same save or
 * load from being started twice while one is in flight.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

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

public class AudioCacheService extends Service implements CacheStore {
	// service intent actions
	public static final String ACTION_START = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.START";
	/**
	 * These request actions are dispatched by onStartCommand. SAVE_CACHE and LOAD_CACHE read
	 * EXTRA_FILENAME, while DOWNLOAD and DELETE read EXTRA_FROM_URI.
	 */
	public static final String ACTION_SAVE_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.action.DELETE";

	// broadcast actions
	public static final String BROADCAST_STATUS_CHANGE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.STATUS_CHANGE";
	/**
	 * Sent by requestDownload, without starting a download, when the file is already cached and
	 * still exists on disk and overwrite was false. It carries the source URI, the local path and
	 * the autoplay flag.
	 */
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_DOWNLOADING = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_DELETED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_SAVED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.CANCELLED";
	/**
	 * Error broadcasts always carry EXTRA_FILE, which may be an empty string, and carry
	 * EXTRA_ERROR_MESSAGE only when the two-argument broadcastError is used.
	 */
	public static final String BROADCAST_ERROR = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCache.broadcast.ERROR";

	// intent extras
	public static final String EXTRA_FILENAME = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FILENAME";
	/**
	 * The source URI is the key for every cache entry, and EXTRA_TO_PATH is the local file path
	 * the cache assigned to it.
	 */
	public static final String EXTRA_FROM_URI = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.TO_PATH";
	public static final String EXTRA_AUDIO_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.AUDIO_CACHE";
	public static final String EXTRA_STATUS = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.STATUS";
	/**
	 * These three extras are package-private, so only classes in this package can build or read
	 * them by name.
	 */
	static final String EXTRA_ERROR_MESSAGE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.ERROR_MESSAGE";
	static final String EXTRA_FILE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FILE";
	static final String EXTRA_AUTOPLAY = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.AUTOPLAY";
	/**
	 * These private extras appear only on the download intent that requestDownload sends to
	 * FileDownloader.
	 */
	private static final String EXTRA_ACCEPT_HEADER = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.ACCEPT_HEADER";
	private static final String EXTRA_OVERWRITE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.OVERWRITE";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.UNACCEPTABLE_MIME_TYPES";

	/** the default name of the cache file */
	private static final String DEFAULT_CACHE_FILENAME = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline_cache.dat";

	/**
	 * Set to true when a save or load job is handed off. In this class they are reset only in
	 * onCreate and onDestroy, together with the file names below.
	 */
	boolean saving, loading;

	/** the files currently being saved and loaded */
	String savingFile, loadingFile;

	/**
	 * Each receiver stays null until onCreate registers it, and onDestroy sets it back to null
	 * after unregistering. The null check in onCreate therefore registers each one at most once
	 * per service instance.
	 */
	private FileDownloaderReceiver downloaderReceiver;

	private AudioCacheSaverReceiver saverReceiver;

	private AudioCacheLoaderReceiver loaderReceiver;

	private final Handler handler = new Handler();

	/**
	 * An empty string means no cache file has been chosen, which makes selectCacheFile load the
	 * requested file directly instead of saving first.
	 */
	String cacheFile = "";
	/**
	 * Holds a file that selectCacheFile wants loaded once the current file has been saved. It is
	 * cleared when loadCache starts that file or when the requested file is already the current
	 * one.
	 */
	String queuedLoadFile = "";

	/**
	 * Replaced with a fresh map in onCreate when null or equal to AudioCacheMap.EMPTY, and set to
	 * null in onDestroy. saveCache casts it to AudioCacheMap to put it in an intent extra, so it
	 * must stay that type.
	 */
	CacheStore cache = new AudioCacheMap();

	/**
	 * Stored by setListener only. The map's own listener is the ServiceCacheListener that onCreate
	 * installs.
	 */
	CacheListener listener;

	/**
	 * The RECEIVER_NOT_EXPORTED flag exists only from Android 13 (TIRAMISU), so older versions use
	 * the two-argument overload, which takes no export flag.
	 */
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Skips the save when the name is null or empty, when there is no cache, or when that same
	 * file is already being saved. For example, calling saveCache("a.dat") twice in a row starts
	 * one save, because savingFile is "a.dat" after the first call.
	 */
	private void saveCache(final String pCacheFile) {
		// if there is already a cache file in the process of saving, don't try
		// saving it again
		if (pCacheFile != null && pCacheFile.length() > 0 && cache != null
				&& !pCacheFile.equals(savingFile)) {
			final Intent saveIntent = new Intent(this, AudioCacheSaver.class);
			saveIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
			saveIntent.putExtra(EXTRA_FILENAME, pCacheFile);
			saving = true;
			savingFile = pCacheFile;
			startService(saveIntent);
		}
	}

	/**
	 * The status is sent as its enum name string, so a receiver can turn it back into the enum
	 * with CacheStatus.valueOf.
	 */
	final void broadcastStatusChange(final String fileUri, final CacheStatus status) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_STATUS_CHANGE);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILE, fileUri);
		sendBroadcast(broadcast);
	}

	/**
	 * Each broadcast helper builds an implicit intent with CATEGORY_DEFAULT, so receivers must
	 * list that category in their filters, as onCreate does for its own receivers.
	 */
	final void broadcastDownloading(final String fromUri, final String toPath) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_DOWNLOADING);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(broadcast);
	}

	final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_DOWNLOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toPath);
		broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(broadcast);
	}

	final void broadcastDeleted(final String fromUri, final String toPath) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_DELETED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(broadcast);
	}

	final void broadcastSaved(final String pCacheFile) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, pCacheFile);
		sendBroadcast(broadcast);
	}

	final void broadcastLoaded(final String pCacheFile) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, pCacheFile);
		sendBroadcast(broadcast);
	}

	final void broadcastCancelled(final String pCacheFile) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_CANCELLED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, pCacheFile);
		sendBroadcast(broadcast);
	}

	/**
	 * There are three error variants: this one with an empty file, one with a file, and one with a
	 * file plus a message.
	 */
	final void broadcastError() {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILE, "");
		sendBroadcast(broadcast);
	}

	final void broadcastError(final String pCacheFile) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILE, pCacheFile);
		sendBroadcast(broadcast);
	}

	final void broadcastError(final String pCacheFile, final String pErrorMessage) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_ERROR_MESSAGE, pErrorMessage);
		broadcast.putExtra(EXTRA_FILE, pCacheFile);
		sendBroadcast(broadcast);
	}

	/**
	 * Load a cache file. Loading occurs asynchronously in the AudioCacheLoader
	 * service.
	 */
	final void loadCache(final String pCacheFile) {
		// if this cache file is already in the process of loading, don't try
		// loading it again
		if (pCacheFile != null && pCacheFile.length() > 0 && cache != null
				&& !pCacheFile.equals(loadingFile)) {
			// The file name is the only input the loader gets here; no cache object is passed in,
			// unlike in saveCache.
			final Intent loadIntent = new Intent(this, AudioCacheLoader.class);
			loadIntent.putExtra(EXTRA_FILENAME, pCacheFile);
			loading = true;
			loadingFile = pCacheFile;
			startService(loadIntent);
			// Clears the queued file once it has actually been started. Example: with "a" current,
			// selectCacheFile("b") sets queuedLoadFile to "b"; a later loadCache("b") starts the
			// load and resets the queued file to "".
			if (pCacheFile.equals(queuedLoadFile)) {
				queuedLoadFile = "";
			}
		}
	}

	/**
	 * Select the cache file to use. If a different cache file is already
	 * loaded, it is saved first and the requested one is loaded once saving
	 * has finished.
	 */
	public final void selectCacheFile(final String pCacheFile) {
		// There are three cases. With no current file the request loads at once. With a different
		// current file the request is queued and the current file is saved. With the same file any
		// pending queued load is dropped.
		if (pCacheFile != null && pCacheFile.length() > 0) {
			if (cacheFile == null || cacheFile.length() == 0) {
				loadCache(pCacheFile);
			} else if (!pCacheFile.equals(cacheFile)) {
				// The queued file is set before the save starts. This method never loads it
				// itself; something must call loadCache later for the switch to finish.
				queuedLoadFile = pCacheFile;
				saveCache(cacheFile);
			} else {
				queuedLoadFile = "";
			}
		}
	}

	/**
	 * Only an entry whose status is DOWNLOADING produces a cancel intent to FileDownloader.
	 * Entries with any other status, QUEUED included, get no intent from this method.
	 */
	public final void cancelDownload(final String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			final CacheStatus status = cache.getStatus(fromUri);
			if (status == CacheStatus.QUEUED) {

			} else if (status == CacheStatus.DOWNLOADING) {
				final Intent cancelIntent = new Intent(
						"com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.action.CANCEL");
				// setClass makes the action-based intent explicit, so it is delivered to
				// FileDownloader inside this app.
				cancelIntent.setClass(getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra(EXTRA_FROM_URI, fromUri);
				startService(cancelIntent);
			}
		}
	}

	/**
	 * Returns true whenever the network is available and the URI is cached, even if the path is
	 * empty or the deletion is still running in the background. When the file is already gone, the
	 * entry is only marked not playable and set back to READY.
	 */
	public final boolean deleteCache(final String fromUri) {
		boolean result = false;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			if (NetworkUtils.isNetworkAvailable() && cache.isCached(fromUri)) {
				result = true;
				final String path = cache.getFilePath(fromUri);
				if (path != null && path.length() > 0) {
					final File file = new File(path);
					if (file.exists()) {
						// The deletion runs asynchronously, and DeleteFileCallback receives the
						// URI and path to update state once the task finishes.
						final DeleteCacheTask task = new DeleteCacheTask(new DeleteFileCallback(this, fromUri, path));
						task.execute(path);
					} else {
						cache.setPlayable(fromUri, false);
						cache.setStatus(fromUri, CacheStatus.READY);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true in two cases: the file is already cached and present on disk (no download), or
	 * the download was queued because the network is available. A cached entry whose file has
	 * vanished falls through and is downloaded again.
	 */
	public final boolean requestDownload(final String fromUri, final boolean overwrite, final boolean autoplay) {
		boolean success = false;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// if the file has already been downloaded and the overwrite flag is
			// false, check if the file actually exists since it might have been
			// deleted some other way
			if (!overwrite && cache.isCached(fromUri)) {
				final String path = cache.getFilePath(fromUri);
				if (new File(path).exists()) {
					// file has already been downloaded
					cache.setStatus(fromUri, CacheStatus.READY);
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_ALREADY_IN_CACHE);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FROM_URI, fromUri);
					broadcast.putExtra(EXTRA_TO_PATH, path);
					broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
					sendBroadcast(broadcast);
					return true;
				}
			}
			// only bother downloading the file if we're currently
			// connected to the network
			if (NetworkUtils.isNetworkAvailable()) {
				// update the cache status to queued
				cache.setStatus(fromUri, CacheStatus.QUEUED);
				success = true;
				// create the local cache directory if it doesn't exist
				final File cacheDir = new File(cache.getDirectory());
				// mkdirs returns false when the directory already exists; that result is ignored,
				// so an existing directory is not an error.
				cacheDir.mkdirs();
				final Intent downloadIntent = new Intent(this, FileDownloader.class);
				// create the local cache file path
				final String localFilePath = cache.createPath(fromUri);
				cache.setPath(fromUri, localFilePath);
				downloadIntent.putExtra(EXTRA_FROM_URI, fromUri);
				downloadIntent.putExtra(EXTRA_TO_PATH, cache.getFilePath(fromUri));
				downloadIntent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
				downloadIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
				downloadIntent.putExtra(EXTRA_OVERWRITE, overwrite);
				final ArrayList<String> invalidMimeTypes = new ArrayList<String>();
				invalidMimeTypes.add("text/html");
				downloadIntent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES,
						invalidMimeTypes);
				startService(downloadIntent);
			}
		}
		return success;
	}

	/**
	 * This and the following getters return neutral values when the cache is null, which happens
	 * after onDestroy: an empty item, an empty string, false or CacheStatus.NONE.
	 */
	@Override
	public final CacheItem getItem(final String uri) {
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final String getFilePath(final String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getFileName(final String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final String getDirectory() {
		return cache != null ? cache.getDirectory() : "";
	}

	@Override
	public final String createPath(final String uri) {
		return cache != null ? cache.createPath(uri) : "";
	}

	@Override
	public final boolean contains(final String uri) {
		return cache != null ? cache.contains(uri) : false;
	}

	@Override
	public final boolean isCached(final String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final CacheStatus getStatus(final String uri) {
		return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
	}

	/**
	 * The setters silently do nothing when the cache is null, so late updates after onDestroy are
	 * dropped rather than failing.
	 */
	@Override
	public final void setStatus(final String fromUri, final CacheStatus status) {
		if (cache != null) {
			cache.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setProgress(final String fromUri, final int progress) {
		if (cache != null) {
			cache.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setProgress(final String fromUri, final int progress,
			final CacheStatus status) {
		if (cache != null) {
			cache.setProgress(fromUri, progress, status);
		}
	}

	@Override
	public final void setPath(final String fromUri, final String toPath) {
		if (cache != null) {
			cache.setPath(fromUri, toPath);
		}
	}

	@Override
	public final void setPlayable(final String fromUri, final boolean playable) {
		if (cache != null) {
			cache.setPlayable(fromUri, playable);
		}
	}

	@Override
	public final void setListener(final CacheListener pListener) {
		listener = pListener;
	}

	/**
	 * Each bind gets a new AudioCacheBinder wrapping this service, through which clients reach the
	 * public methods.
	 */
	@Override
	public IBinder onBind(final Intent pIntent) {
		return new AudioCacheBinder(this);
	}

	@Override
	public void onCreate() {
		// Puts the application context into a static field on NetworkUtils before any request path
		// calls NetworkUtils.isNetworkAvailable.
		NetworkUtils.context = getApplicationContext();
		// The field initializer already creates a map, so this only replaces a null cache or the
		// shared EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// Status and progress changes made on the map are reported through this service-side
		// listener.
		cache.setListener(new ServiceCacheListener(this));
		if (downloaderReceiver == null) {
			final IntentFilter downloaderFilter = new IntentFilter(
					"com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.CANCELLED");
			downloaderFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			registerAppReceiver(downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver == null) {
			final IntentFilter saverFilter = new IntentFilter(
					"com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.SAVED");
			saverFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			registerAppReceiver(saverReceiver, saverFilter);
			// The saver's in-flight state is reset together with registering its receiver, so a
			// new instance never starts out blocked by a stale savingFile.
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver == null) {
			final IntentFilter loaderFilter = new IntentFilter(
					"com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.LOADED");
			loaderFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter
					.addAction("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			registerAppReceiver(loaderReceiver, loaderFilter);
			loading = false;
			loadingFile = "";
		}
	}

	/**
	 * The order matters. savingFile is cleared before the final saveCache so the equality check
	 * cannot block it, and the save runs before the cache is set to null because saveCache reads
	 * the cache. With the receivers already unregistered, this instance receives no reply from
	 * that save.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// save the cache for good measure
		saveCache(cacheFile);
		if (cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}

	@Override
	public boolean onUnbind(final Intent pIntent) {
		// Returning true asks the system to call onRebind, not onBind, when clients bind again
		// later.
		return true;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action = intent.getAction();
		if (action.equals(ACTION_START)) {

		} else if (action.equals(ACTION_SAVE_CACHE)) {
			// This local shadows the cacheFile field; the field is not changed by an explicit save
			// or load request.
			final String cacheFile = intent.getStringExtra(EXTRA_FILENAME);
			// A missing or empty file name falls back to DEFAULT_CACHE_FILENAME, and the same
			// fallback applies to loading below.
			saveCache(cacheFile == null || cacheFile.length() == 0 ? DEFAULT_CACHE_FILENAME
					: cacheFile);
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			final String cacheFile = intent.getStringExtra(EXTRA_FILENAME);
			loadCache(cacheFile == null || cacheFile.length() == 0 ? DEFAULT_CACHE_FILENAME
					: cacheFile);
		} else if (action.equals(ACTION_SET_ITEM)) {

		} else if (action.equals(ACTION_DOWNLOAD)) {
			final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// Missing overwrite and autoplay extras both default to false, so a plain download
			// request reuses an existing cached file.
			final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			requestDownload(fromUri, overwrite, autoplay);
		} else if (action.equals(ACTION_DELETE)) {
			final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			deleteCache(fromUri);
		}
		return START_NOT_STICKY;
	}
}
