/*
 * Handles the result of deleting a cached file for a uri. On success it resets the cache record
 * and broadcasts the deletion; otherwise it broadcasts an error naming the path.
 */
package net.mivorio.dev9576.app166775;

final class DeleteFileCallback implements DeleteListener {
   final AudioCacheService service;
   final String uri;
   final String path;

   DeleteFileCallback(AudioCacheService service, String uri, String path) {
      this.service = service;
      this.uri = uri;
      this.path = path;
   }

   @Override
   public final void onDeleteResult(boolean deleted) {
      // On success the uri is marked not downloaded and READY before the deletion is broadcast.
      if(deleted) {
         this.service.cacheStore.setDownloaded(this.uri, false);
         this.service.cacheStore.setState(this.uri, CacheState.READY);
         this.service.broadcastDeleted(this.uri, this.path);
      } else {
         // The path is formatted into the unable_to_delete_file message.
         this.service.broadcastErrorMessage(this.uri, this.service.getString(R.string.unable_to_delete_file, this.path));
      }

   }
}
