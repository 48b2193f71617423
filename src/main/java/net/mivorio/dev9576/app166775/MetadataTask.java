/*
 * Reads tags from a media path off the main thread and delivers them to a MetadataListener.
 * doInBackground passes the first parameter, a path string, to extractMetadata. onPostExecute then
 * hands the MetadataResult to the listener unless the task was cancelled or the listener dropped.
 * extractMetadata never returns null: a missing path or a failed extraction yields
 * MetadataResult.empty().
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataTask extends AsyncTask implements CancelableTask {
   private MetadataListener listener;

   public MetadataTask(MetadataListener listener) {
      this.listener = listener;
   }

   private static MetadataResult extractMetadata(String... paths) {
      // A null or empty path skips the retriever entirely and yields the empty result.
      if(paths[0] != null && paths[0].length() > 0) {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try {
            // From API 14 on, the overload that takes a headers map is used, with an empty map.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               retriever.setDataSource(paths[0], new HashMap<String, String>());
            } else {
               retriever.setDataSource(paths[0]);
            }

            // Retriever keys: 7 title, 2 artist, 13 album artist, 1 album, 11 writer, 8 year, 6 genre
            MetadataBuilder builder = (new MetadataBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            String artist;
            // The track artist wins, and the album artist is used only when the artist tag is
            // missing.
            if(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
               artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } else {
               artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }

            return builder.setArtist(artist).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setWriter(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         } finally {
            // Runs on every path, including the successful return, so the retriever is always
            // released.
            try {
               retriever.release();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return MetadataResult.empty();
   }

   protected final Object doInBackground(Object[] params) {
      return extractMetadata((String)params[0]);
   }

   /**
    * Dropping the listener on cancel makes onPostExecute skip delivery and releases the reference.
    */
   protected final void onCancelled() {
      this.listener = null;
   }

   protected final void onPostExecute(Object value) {
      MetadataResult result = (MetadataResult)value;
      if(!this.isCancelled() && this.listener != null) {
         this.listener.onMetadataLoaded(result);
      }

   }
}
