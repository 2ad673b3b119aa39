/*
 * Waits for the one address the screen has set in pendingDownload. It calls onDownloadFailed or
 * onDownloaded on that screen when a matching reply arrives, and ignores every other broadcast.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the audio cache's replies about the remote track that the screen waits for.
 */
final class CacheReceiver extends BroadcastReceiver {
   final Audio161359 activity;

   CacheReceiver(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Read on every broadcast, so a null here, meaning nothing is awaited, makes every reply a
      // no-op.
      String pending = this.activity.pendingDownload;
      if (AudioCacheService.BROADCAST_ERROR.equals(action)) {
         // An error counts only when its EXTRA_FILE extra equals the awaited address.
         if (pending != null && pending.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILE))) {
            this.activity.onDownloadFailed();
         }
      } else if (pending != null && pending.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))
            && intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)) {
         // Any other action counts as finished only when its EXTRA_FROM_URI matches and its
         // EXTRA_AUTOPLAY extra is true; the path handed on is the downloaded copy's.
         this.activity.onDownloaded(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
      }
   }
}
