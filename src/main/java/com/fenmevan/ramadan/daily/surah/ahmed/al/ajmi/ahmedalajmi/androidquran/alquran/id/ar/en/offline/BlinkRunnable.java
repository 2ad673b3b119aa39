package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class BlinkRunnable implements Runnable {
   final Audio161359 activity;

   BlinkRunnable(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Each run flips the state: 0 shows the view, 4 hides it but keeps its layout space.
      if(this.activity.blinkView != null) {
         if(this.activity.blinkVisible) {
            this.activity.blinkView.setVisibility(0);
         } else {
            this.activity.blinkView.setVisibility(4);
         }

         boolean visible = !this.activity.blinkVisible;
         this.activity.blinkVisible = visible;
      }
   }
}
