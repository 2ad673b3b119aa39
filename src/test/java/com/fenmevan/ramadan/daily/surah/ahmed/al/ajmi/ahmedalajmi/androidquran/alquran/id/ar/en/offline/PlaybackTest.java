/*
 * Drives the screen and AudioService together. One test selects, plays, pauses and resumes a
 * track, then stops the screen and restarts it while the service holds another playlist. The other
 * covers time formatting, seeking before and after a track is prepared, and a track that cannot
 * load. Time passes only through idle, which moves the paused main looper's clock forward, so
 * positions and labels are checked at exact points.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
   /**
    * Moves the main looper's clock forward by the given time and runs every task that falls due in
    * it, including any updates posted periodically.
    */
   private static void idle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   @Test
   public void playsTheSelectedTrackFollowsItAndPauses() {
      Host host = new Host();
      ActivityController<Audio161359> controller = host.launch();
      Audio161359 screen = controller.get();
      AudioService service = host.audio.get();
      // The screen and the service share one playlist object, here four tracks long.
      assertSame(screen.playlist, service.getPlaylist());
      assertEquals(4, service.getPlaylist().size());
      shadowOf(screen.getListView()).performItemClick(1);
      host.settle();
      Button play = screen.findViewById(R.id.play);
      TextView time = screen.findViewById(R.id.time);
      assertEquals("Play", play.getText().toString());
      play.performClick();
      assertEquals("Pause", play.getText().toString());
      idle(3500);
      assertEquals(Host.DURATION, screen.seekBar.getMax());
      int progress = screen.seekBar.getProgress();
      // Any position from 3000 to 3500 ms shows as 0:03, which leaves room for the update step.
      assertTrue(progress >= 3000 && progress <= 3500);
      assertEquals("0:03", time.getText().toString());

      play.performClick();
      assertEquals(PlayerState.Paused, service.getState());
      assertEquals("Play", play.getText().toString());
      // While paused, the time label blinks: it is hidden right after the pause and visible again
      // 500 ms later, and the position does not move.
      int paused = service.getPosition();
      idle(0);
      assertEquals(View.INVISIBLE, time.getVisibility());
      idle(500);
      assertEquals(View.VISIBLE, time.getVisibility());
      assertEquals(paused, service.getPosition());

      // Resuming from about 3 to 3.5 s and running 1.5 s more lands between 4.5 and 5 s, shown as
      // 0:04.
      play.performClick();
      idle(1500);
      assertEquals(PlayerState.Playing, service.getState());
      assertEquals("0:04", time.getText().toString());

      // Stopped, the screen lets go of the service and its label no longer follows the player
      controller.pause().stop();
      assertFalse(screen.audioServiceBound);
      idle(2000);
      // Starting from about 4.5 to 5 s, two more seconds pass 6000 ms, which shows the service
      // kept playing on its own.
      assertTrue(service.getPosition() > 6000);
      assertEquals("0:04", time.getText().toString());

      // Back on screen while the service holds another playlist, the screen hands it its own
      service.setPlaylist(new Playlist("other", "o", "o", "o", 0,
            Collections.singletonList(new AudioItem("track_1.wav", "t", "d", "asset"))));
      controller.restart().resume();
      host.settle();
      assertSame(screen.playlist, service.getPlaylist());
   }

   @Test
   public void formatsTimeSeeksOnlyWhenPreparedAndSurvivesLoadErrors() {
      // A negative time formats as 0:00; 65000 ms is one minute five seconds.
      assertEquals("0:00", Audio161359.formatTime(-1));
      assertEquals("1:05", Audio161359.formatTime(65000));

      Host host = new Host();
      Audio161359 screen = host.launch().get();
      AudioService service = host.audio.get();
      TextView time = screen.findViewById(R.id.time);
      SeekBar.OnSeekBarChangeListener drag = shadowOf(screen.seekBar).getOnSeekBarChangeListener();
      // With no track selected, prepare leaves the player Idle, so a drag only moves the label to
      // 0:30 and does not seek.
      service.prepare();
      drag.onProgressChanged(screen.seekBar, 30000, true);
      idle(0);
      assertEquals("0:30", time.getText().toString());
      assertEquals(PlayerState.Idle, service.getState());
      // Once a track is selected, the same kind of drag seeks the player, and the position reads
      // exactly 45000.
      service.select(0);
      drag.onProgressChanged(screen.seekBar, 45000, true);
      idle(0);
      assertEquals(45000, service.getPosition());

      // A track the player cannot load leaves it in Error, and nothing plays
      service.setPlaylist(new Playlist("p", "p", "p", "p", 0,
            Collections.singletonList(new AudioItem("missing.wav", "t", "d", "asset"))));
      service.select(0);
      service.play();
      assertEquals(PlayerState.Error, service.getState());
      // In Error, the position reads -1 rather than an old value.
      assertEquals(-1, service.getPosition());
   }
}
