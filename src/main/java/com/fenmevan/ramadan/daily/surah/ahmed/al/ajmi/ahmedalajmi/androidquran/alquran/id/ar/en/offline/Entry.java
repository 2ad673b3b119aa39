/*
 * Holds the text fields and item list of one entry of a store. Every field starts empty rather
 * than null.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import java.util.ArrayList;
import java.util.List;

final class Entry {
   String title;
   String subtitle;
   String description;
   String extra;
   List items;
   final EntryStore store;

   Entry(EntryStore store) {
      this.store = store;
      this.title = "";
      this.subtitle = "";
      this.description = "";
      this.extra = "";
      this.items = new ArrayList();
   }
}
