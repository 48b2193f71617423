/*
 * Binds an AudioService to the cache service. It stores the bound service and a bound flag
 * directly on the AudioService, and clears both on disconnect.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection implements ServiceConnection {
   final AudioService service;

   AudioServiceCacheConnection(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.service.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.service.cacheServiceBound = true;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.service.cacheServiceBound = false;
      this.service.cacheService = null;
   }
}
