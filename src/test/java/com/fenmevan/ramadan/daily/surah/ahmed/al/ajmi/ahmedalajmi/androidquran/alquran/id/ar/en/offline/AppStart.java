/*
 * Launches the screen through Host and prints what it shows: the title, each row's text with an
 * icon marker, the time label and the play control's label. It asserts nothing, so it works as a
 * console run of the real start-up path.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android would launch Audio161359, and prints what the
 * screen shows. Run by the README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
   @Test
   public void start() throws InterruptedException {
      Host host = new Host();
      Audio161359 screen = host.launch().get();
      // The icon loader runs on its own thread, so a short sleep lets it finish before settle runs
      // the main looper.
      Thread.sleep(200); // the icon loader's worker
      host.settle();
      System.out.println("Title: " + screen.getTitle());
      ListAdapter rows = screen.getListAdapter();
      for (int i = 0; i < rows.getCount(); i++) {
         // Each row is built fresh with no view to reuse, which starts a new icon load; the sleep
         // and settle that follow wait for it.
         View row = rows.getView(i, null, screen.getListView());
         Thread.sleep(50);
         host.settle();
         System.out.println("Row " + (i + 1) + ": " + text(row, R.id.title) + " - " + text(row, R.id.description)
               + (((ImageView) row.findViewById(R.id.icon)).getDrawable() != null ? " [icon]" : ""));
      }
      System.out.println("Time: " + text(screen.getWindow().getDecorView(), R.id.time));
      System.out.println("Play control: " + text(screen.getWindow().getDecorView(), R.id.play));
   }

   private static CharSequence text(View parent, int id) {
      return ((TextView) parent.findViewById(id)).getText();
   }
}
