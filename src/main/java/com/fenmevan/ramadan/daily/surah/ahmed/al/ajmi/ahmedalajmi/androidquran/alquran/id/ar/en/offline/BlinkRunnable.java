package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Audio161359 activity;

   BlinkRunnable(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Each run flips the state: the view shows, or hides but keeps its layout space.
      if(this.activity.blinkView != null) {
         if(this.activity.blinkVisible) {
            this.activity.blinkView.setVisibility(View.VISIBLE);
         } else {
            this.activity.blinkView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }
   }
}
