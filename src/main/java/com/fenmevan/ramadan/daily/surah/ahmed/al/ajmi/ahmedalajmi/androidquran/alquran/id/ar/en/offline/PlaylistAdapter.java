/*
 * Feeds a list view from a Playlist. Each row is inflated once and reused, filled with the track's
 * title and description. Its icon is requested from IconLoader by position, with an
 * ImageViewTarget bound to that row's ImageView.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the playlist: title, description and the icon at the track's index of
 * activity_000_icons, loaded through IconLoader.
 */
final class PlaylistAdapter extends BaseAdapter {
   private final Context context;
   private final IconLoader iconLoader;
   private Playlist playlist;

   PlaylistAdapter(Context context, IconLoader iconLoader) {
      this.context = context;
      this.iconLoader = iconLoader;
   }

   void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // No playlist gives zero rows, so getView and getItem are not reached for it.
      return this.playlist != null ? this.playlist.size() : 0;
   }

   @Override
   public Object getItem(int position) {
      // Assumes a playlist is set; the list only asks for positions below getCount.
      return this.playlist.tracks.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Ids are positions, so they do not follow a track when the playlist changes.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      if (row == null) {
         // Passing the parent with false gives the row its layout parameters without attaching it;
         // the list attaches it.
         row = LayoutInflater.from(this.context).inflate(R.layout.playlist_row, parent, false);
      }
      AudioItem item = this.playlist.tracks.get(position);
      ((TextView) row.findViewById(R.id.title)).setText(item.title);
      ((TextView) row.findViewById(R.id.description)).setText(item.description);
      // A reused row drops the icon of its former track; the tag names the one it waits for.
      ImageView icon = (ImageView) row.findViewById(R.id.icon);
      icon.setImageDrawable(null);
      // The row's position is stored on the icon view, along with the position given to the
      // target, before the icon load starts.
      icon.setTag(position);
      this.iconLoader.load(position, new ImageViewTarget(icon, position));
      return row;
   }
}
