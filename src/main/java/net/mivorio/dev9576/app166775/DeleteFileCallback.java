package net.mivorio.dev9576.app166775;

final class DeleteFileCallback implements DeleteListener {
   final AudioCacheService service;
   final String path;
   final String fileName;

   DeleteFileCallback(AudioCacheService service, String path, String fileName) {
      this.service = service;
      this.path = path;
      this.fileName = fileName;
   }

   @Override
   public final void onDeleteResult(boolean deleted) {
      // On success the path is marked not downloaded and READY before the deletion is broadcast.
      if(deleted) {
         this.service.cacheStore.setDownloaded(this.path, false);
         this.service.cacheStore.setState(this.path, CacheState.READY);
         this.service.broadcastDeleted(this.path, this.fileName);
      } else {
         AudioCacheService cacheService = this.service;
         this.service.broadcastErrorMessage(this.path, cacheService.getString(R.string.unable_to_delete_file, new Object[]{this.fileName}));
      }

   }
}
