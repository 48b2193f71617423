/*
 * Applies loaded track metadata to the service's current item by rebuilding it with the new title,
 * refreshing the notification and notifying listeners.
 */
package net.mivorio.dev9576.app166775;

final class TrackChangeListener implements MetadataListener {
   final AudioService service;

   TrackChangeListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onMetadataLoaded(MetadataResult info) {
      if(info != null && info != MetadataResult.empty()) {
         // The builder reads currentItem's fields, so currentItem must be non-null here.
         AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
         // The title is replaced and listeners notified even if it has not changed.
         builder.title = info.getTitle();
         this.service.currentItem = builder.build();
         this.service.updateNotification(this.service.buildNotification());
         this.service.notifyItemChanged();
      }

      // Runs whether or not metadata arrived, so the service always learns the lookup finished.
      this.service.onTrackInfoFinished();
   }
}
