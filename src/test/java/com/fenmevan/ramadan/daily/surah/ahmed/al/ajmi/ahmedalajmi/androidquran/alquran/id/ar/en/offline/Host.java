/*
 * Builds a fresh world for each test. Tasks run inline, every media source reports the same
 * length, the shared playlist is cleared, and both services are created and bound. settle is the
 * pump every test relies on: it idles the main looper and hands one queued start intent to a real
 * service, over and over, until neither has work left.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the system's part for the app under Robolectric: real AudioService and AudioCacheService
 * instances answer bindService, each started service's intent reaches a real instance of its
 * class, and the main looper runs until the app settles. Every clip plays for DURATION ms.
 */
final class Host {
   /**
    * Ninety seconds; the tests compare seek bar maxima and positions with it.
    */
   static final int DURATION = 90000;

   final Application app = RuntimeEnvironment.getApplication();
   ServiceController<AudioService> audio;
   ServiceController<AudioCacheService> cache;

   Host() {
      // AsyncTask work runs on the calling thread, so settle sees its results without waiting on a
      // pool.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
      // The manager's current playlist is static and would outlive a test, so it is cleared here.
      Audio161359_PlaylistManager.setCurrentPlaylist(null);
      startServices();
   }

   /** New service instances, as after the app's process was started again. */
   void startServices() {
      audio = Robolectric.buildService(AudioService.class).create();
      cache = Robolectric.buildService(AudioCacheService.class).create();
      // Each binder comes from the live instance, so a client that binds later gets that same
      // service object.
      answerBind(AudioService.class, audio.get().onBind(new Intent()));
      answerBind(AudioCacheService.class, cache.get().onBind(new Intent()));
   }

   private void answerBind(Class<?> service, IBinder binder) {
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
            new ComponentName(app, service), binder);
   }

   /** The services end; the cache service saves its file on the way. */
   void stopServices() {
      audio.destroy();
      cache.destroy();
      settle();
   }

   ActivityController<Audio161359> launch() {
      ActivityController<Audio161359> screen = Robolectric.buildActivity(Audio161359.class).setup();
      settle();
      return screen;
   }

   /** Delivers started services' intents and runs the main looper until nothing is left. */
   void settle() {
      // At most 200 rounds run, so work that keeps posting more cannot hang a test; after that the
      // method returns without failing.
      for (int round = 0; round < 200; round++) {
         shadowOf(Looper.getMainLooper()).idle();
         Intent intent = shadowOf(app).getNextStartedService();
         if (intent != null) {
            deliver(intent);
         } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
            return;
         }
      }
   }

   @SuppressWarnings("unchecked")
   private void deliver(Intent intent) {
      try {
         Class<?> type = Class.forName(intent.getComponent().getClassName());
         if (intent.filterEquals(new Intent(app, type)) && intent.getExtras() == null) {
            return; // Robolectric lists a bindService intent among the started ones
         } else if (type == AudioCacheService.class) {
            cache.get().onStartCommand(intent, 0, 1);
         } else if (IntentService.class.isAssignableFrom(type)) {
            // Each IntentService intent gets a new instance, which handles it and is then
            // destroyed. Intents for other service types are dropped.
            Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
         }
      } catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
   }
}
