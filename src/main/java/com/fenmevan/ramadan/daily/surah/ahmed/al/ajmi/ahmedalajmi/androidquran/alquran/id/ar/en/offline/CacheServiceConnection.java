/*
 * Binds the activity to the cache service. On connect it stores the service, sets the bound flag
 * and loads the cache from a fixed file name; on disconnect it clears the flag and tells the
 * activity.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio161359 activity;

   CacheServiceConnection(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.loadCache("Audio161359_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio161359.onCacheServiceDisconnected(this.activity);
   }
}
