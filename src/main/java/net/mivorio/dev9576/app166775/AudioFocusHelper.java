package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   AudioManager audioManager;
   AudioFocusCallback callback;

   public AudioFocusHelper(Context context, AudioFocusCallback callback) {
      // "audio" is Context.AUDIO_SERVICE.
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      boolean granted;
      // 1 is AUDIOFOCUS_REQUEST_GRANTED; any other result returns false.
      if(1 == this.audioManager.abandonAudioFocus(this)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   public final boolean requestFocus(int durationHint) {
      boolean granted;
      // Stream 3 is STREAM_MUSIC; the duration hint is passed through unchanged.
      if(1 == this.audioManager.requestAudioFocus(this, 3, durationHint)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      if(this.callback != null) {
         switch(focusChange) {
         // -3 is a transient loss that allows ducking; -2 and -1 are transient and permanent
         // losses, reported as no ducking.
         case -3:
            this.callback.onDuck(true);
            return;
         case -2:
         case -1:
            this.callback.onDuck(false);
            return;
         case 1:
            this.callback.onFocusGained();
            return;
         // Other codes are ignored, as is every change when no callback is set.
         default:
         }
      }
   }
}
