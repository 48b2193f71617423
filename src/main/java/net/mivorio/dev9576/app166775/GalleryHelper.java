/*
 * Works out whether to use home-as-up once and caches the answer: true unless mode equals "none"
 * and ActionBarHelper finds no action bar. Later calls ignore their arguments.
 */
package net.mivorio.dev9576.app166775;

import android.app.Activity;

public final class GalleryHelper {
   private boolean checked;
   private boolean useHomeAsUp;

   public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
      if(!this.checked) {
         boolean result = false;
         if(!"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null) {
            result = true;
         }

         this.useHomeAsUp = result;
         this.checked = true;
      }

      return this.useHomeAsUp;
   }
}
