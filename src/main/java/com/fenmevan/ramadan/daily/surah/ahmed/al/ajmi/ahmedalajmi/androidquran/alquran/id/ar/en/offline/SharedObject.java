package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

public final class SharedObject {
   private SharedObject() {
   }

   /**
    * Package-visible route to the private constructor; the byte argument is ignored.
    */
   SharedObject(byte unused) {
      this();
   }
}
