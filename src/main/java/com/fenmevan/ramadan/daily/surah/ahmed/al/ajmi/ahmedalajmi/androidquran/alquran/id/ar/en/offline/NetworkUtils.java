/*
 * Reports network connectivity through a static context.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {
   /** The application context, set when AudioCacheService is created. */
   static Context context;

   /** True when the device has a connected network. */
   static boolean isNetworkAvailable() {
      // context is dereferenced here, so this must not run before it is set.
      ConnectivityManager manager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      // getActiveNetworkInfo gives null when there is no active network, which counts as
      // unavailable.
      return info != null && info.isConnected();
   }
}
