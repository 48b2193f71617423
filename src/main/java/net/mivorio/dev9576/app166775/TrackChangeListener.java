package net.mivorio.dev9576.app166775;

final class TrackChangeListener implements TrackInfoCallback {
   final AudioService service;

   TrackChangeListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onTrackChanged(TrackInfo info) {
      // Null or the shared empty info leaves the item untouched, but onTrackInfoFinished always
      // runs.
      if(info != null && info != TrackInfo.empty()) {
         AudioService audioService = this.service;
         AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
         // The url is replaced and listeners notified even if it has not changed.
         builder.url = info.getUrl();
         audioService.currentItem = builder.build();
         this.service.updateNotification(this.service.buildNotification());
         this.service.notifyItemChanged();
      }

      this.service.onTrackInfoFinished();
   }
}
