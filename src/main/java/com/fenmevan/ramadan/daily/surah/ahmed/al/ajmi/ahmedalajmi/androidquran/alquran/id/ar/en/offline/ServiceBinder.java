/*
 * Holds one service reference, fixed at construction, so any client that binds in the same process
 * gets that exact instance.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients that bind a service of this app; it gives back the service itself.
 */
class ServiceBinder extends Binder {
   private final Service service;

   ServiceBinder(Service service) {
      this.service = service;
   }

   Service getService() {
      return this.service;
   }
}
