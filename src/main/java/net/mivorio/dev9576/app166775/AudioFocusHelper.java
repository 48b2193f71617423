package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   AudioManager audioManager;
   AudioFocusCallback callback;

   public AudioFocusHelper(Context context, AudioFocusCallback callback) {
      this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      // Any result but AUDIOFOCUS_REQUEST_GRANTED returns false.
      return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
   }

   public final boolean requestFocus(int durationHint) {
      // The duration hint is passed through unchanged.
      return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      if(this.callback != null) {
         switch(focusChange) {
         // A transient loss that allows ducking is reported as ducking; transient and permanent
         // losses as no ducking.
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            this.callback.onFocusLost(true);
            return;
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
         case AudioManager.AUDIOFOCUS_LOSS:
            this.callback.onFocusLost(false);
            return;
         case AudioManager.AUDIOFOCUS_GAIN:
            this.callback.onFocusGained();
            return;
         // Other codes are ignored, as is every change when no callback is set.
         default:
         }
      }
   }
}
