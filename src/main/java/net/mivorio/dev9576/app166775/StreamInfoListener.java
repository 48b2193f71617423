package net.mivorio.dev9576.app166775;

final class StreamInfoListener implements ShoutcastInfoCallback {
   final AudioService service;

   StreamInfoListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onInfoReceived(StreamMetadata info) {
      this.service.clearStreamInfoRequest();
      // Null or the shared empty info, or an empty song title, falls through and advances the
      // playlist instead.
      if(info != null && info != StreamMetadata.empty()) {
         String songTitle = info.getSongTitle();
         if(songTitle != null && !"".equals(songTitle)) {
            // The item is rebuilt and the notification refreshed only when the song title differs
            // from the item's title.
            if(this.service.currentItem == null || !songTitle.equals(this.service.currentItem.getTitle())) {
               AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
               builder.title = songTitle;
               this.service.currentItem = builder.build();
               this.service.updateNotification(this.service.buildNotification());
               this.service.notifyItemChanged();
            }

            long interval;
            // Polling continues at the Wi-Fi or mobile interval for as long as a usable title keeps
            // arriving.
            if(NetworkUtils.isWifiConnected(this.service)) {
               interval = AudioService.STREAM_INFO_INTERVAL_WIFI;
            } else {
               interval = AudioService.STREAM_INFO_INTERVAL_MOBILE;
            }

            this.service.scheduleStreamInfoRequest(this.service.currentItem.getUrl(), interval);
            return;
         }
      }

      if(this.service.playlist != null) {
         this.service.playNext(this.service.playlist.getCurrentUrl());
      }

   }
}
