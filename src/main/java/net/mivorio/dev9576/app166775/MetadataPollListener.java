package net.mivorio.dev9576.app166775;

final class MetadataPollListener implements MetadataCallback {
   final AudioService service;

   MetadataPollListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onMetadata(String streamTitle, String streamName) {
      boolean wifi = NetworkUtils.isWifiConnected(this.service);
      long interval;
      if(wifi) {
         interval = AudioService.METADATA_INTERVAL_WIFI;
      } else {
         interval = AudioService.METADATA_INTERVAL_MOBILE;
      }

      // never poll more often than every ten seconds
      if(interval < 10000L) {
         interval = 10000L;
      }

      // A null, empty or "unspecified" streamTitle counts as a miss. It may adopt a usable streamName,
      // increments the retry count and switches to the retry interval.
      if(streamTitle == null || "".equals(streamTitle) || "unspecified".equalsIgnoreCase(streamTitle)) {
         if(streamName != null && !"".equals(streamName) && !"unspecified".equalsIgnoreCase(streamName) && (this.service.currentItem == null || !streamName.equals(this.service.currentItem.getTitle()))) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.title = streamName;
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.buildNotification());
            this.service.notifyItemChanged();
         }

         ++this.service.metadataRetryCount;
         if(wifi) {
            interval = AudioService.METADATA_RETRY_INTERVAL_WIFI;
         } else {
            interval = AudioService.METADATA_RETRY_INTERVAL_MOBILE;
         }

         // retries wait at most one minute
         if(interval > 60000L) {
            interval = 60000L;
         }
      } else {
         // A usable streamTitle replaces the item's title only when it differs, but onMetadataReceived runs
         // on every hit.
         if(this.service.currentItem == null || !streamTitle.equals(this.service.currentItem.getTitle())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.title = streamTitle;
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.buildNotification());
            this.service.notifyItemChanged();
         }

         this.service.onMetadataReceived();
      }

      // Any pending request is cancelled first, so at most one new request is scheduled.
      this.service.cancelMetadataRequest();
      int maxRetries;
      if(wifi) {
         maxRetries = AudioService.MAX_METADATA_RETRIES_WIFI;
      } else {
         maxRetries = AudioService.MAX_METADATA_RETRIES_MOBILE;
      }

      // Polling stops once metadataRetryCount reaches the current network's maximum. The finish
      // hook below runs either way.
      if(this.service.metadataRetryCount < maxRetries) {
         this.service.scheduleMetadataRequest(this.service.currentItem.getUrl(), interval);
      }

      this.service.onMetadataRequestFinished();
   }
}
