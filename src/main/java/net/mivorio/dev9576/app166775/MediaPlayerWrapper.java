/*
 * Wraps one android MediaPlayer with a tracked lifecycle state, so most commands are checked
 * against that state before they reach the player, and they throw IllegalStateException or return
 * a default when not allowed. Public methods record the command with setCommand, ask canRun, call
 * the player and then move the state. The three forwarder listeners move the state on asynchronous
 * prepared, completion and error events, then call the client listeners held in package fields.
 * For http, https and rtsp paths the class also estimates the playback position from the wall
 * clock while the player still reports 0. release() drops the player, and reinitialize() builds a
 * fresh one in IDLE with its listeners reattached.
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
   MediaPlayer mediaPlayer;
   /**
    * After construction this is written only through setState, and canRun reads it for every
    * checked command.
    */
   volatile MediaPlayerState state;
   /**
    * Holds the last command passed to setCommand whose isTracked() is true; reinitialize() resets
    * it to NONE.
    */
   volatile PlayerCommand lastCommand;
   /**
    * Both setDataSource overloads set this together with dataSourcePath. The path stays "" for
    * descriptor sources, and isNetworkSource and isFileSource read both fields.
    */
   DataSourceType dataSourceType;
   String dataSourcePath;
   PlayerHolder holder;
   /**
    * Client listeners, like onErrorListener and onPreparedListener, are called by the forwarders
    * after the state is updated; they are never attached to the MediaPlayer directly.
    */
   MediaPlayer.OnCompletionListener onCompletionListener;
   MediaPlayer.OnErrorListener onErrorListener;
   private PlayerObserver observer;
   private PlayerCallback callback;
   /**
    * The forwarders, with preparedForwarder below, are created once in the constructor and
    * reattached to every new MediaPlayer, so they outlive reinitialize().
    */
   private MediaPlayer.OnCompletionListener completionForwarder;
   private MediaPlayer.OnErrorListener errorForwarder;
   /**
    * Optional listeners like this one are attached to the MediaPlayer only by reinitialize(), and
    * only when they are non-null at that moment.
    */
   MediaPlayer.OnInfoListener onInfoListener;
   private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
   MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
   private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
   MediaPlayer.OnPreparedListener onPreparedListener;
   private MediaPlayer.OnPreparedListener preparedForwarder;
   /**
    * True when the current source is a network path. It turns on the wall-clock position estimate
    * and is cleared once the player reports a non-zero position.
    */
   boolean isStreaming;
   /**
    * Wall-clock time at which streamed playback last started or resumed; 0 means the clock is
    * stopped.
    */
   long clockStartMillis;
   /**
    * Streamed position in ms accumulated up to clockStartMillis; seekTo sets it and pause adds the
    * elapsed time to it.
    */
   private long positionBaseMs;

   /**
    * Starts in IDLE with no source and a new MediaPlayer that has only the three forwarders
    * attached.
    */
   MediaPlayerWrapper() {
      this.state = MediaPlayerState.IDLE;
      this.lastCommand = PlayerCommand.NONE;
      this.dataSourceType = DataSourceType.NONE;
      this.dataSourcePath = "";
      this.preparedForwarder = new PreparedForwarder(this);
      this.completionForwarder = new CompletionForwarder(this);
      this.errorForwarder = new ErrorForwarder(this);
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setOnPreparedListener(this.preparedForwarder);
      this.mediaPlayer.setOnCompletionListener(this.completionForwarder);
      this.mediaPlayer.setOnErrorListener(this.errorForwarder);
   }

   final void setCommand(PlayerCommand command) {
      if(command.isTracked()) {
         this.lastCommand = command;
      }

   }

   final void setState(MediaPlayerState newState) {
      if(newState != this.state) {
         this.state = newState;
      }

   }

   private boolean isPreparing() {
      return this.state == MediaPlayerState.PREPARING;
   }

   /**
    * Replaces the player with a fresh one in IDLE and clears the command and the source. A player
    * still PREPARING is released by MediaPlayerReleaser on a new thread, not on the calling
    * thread. Otherwise it is released here, unless release() has already set it to null.
    */
   public final void reinitialize() {
      if(this.isPreparing()) {
         MediaPlayerReleaser releaser = new MediaPlayerReleaser(this.mediaPlayer);
         (new Thread(releaser)).start();
      } else if(this.mediaPlayer != null) {
         this.mediaPlayer.release();
      }

      this.mediaPlayer = new MediaPlayer();
      this.setState(MediaPlayerState.IDLE);
      this.lastCommand = PlayerCommand.NONE;
      this.dataSourceType = DataSourceType.NONE;
      this.dataSourcePath = "";
      // Listeners must be attached again because they belonged to the discarded MediaPlayer; the
      // optional ones are attached only if the client has set them.
      this.mediaPlayer.setOnPreparedListener(this.preparedForwarder);
      this.mediaPlayer.setOnCompletionListener(this.completionForwarder);
      this.mediaPlayer.setOnErrorListener(this.errorForwarder);
      if(this.onBufferingUpdateListener != null) {
         this.mediaPlayer.setOnBufferingUpdateListener(this.onBufferingUpdateListener);
      }

      if(this.onInfoListener != null) {
         this.mediaPlayer.setOnInfoListener(this.onInfoListener);
      }

      if(this.onSeekCompleteListener != null) {
         this.mediaPlayer.setOnSeekCompleteListener(this.onSeekCompleteListener);
      }

      if(this.onVideoSizeChangedListener != null) {
         this.mediaPlayer.setOnVideoSizeChangedListener(this.onVideoSizeChangedListener);
      }

   }

   public final void setVolume(float leftVolume, float rightVolume) {
      // Like the other checked commands, the command is recorded before the check, so lastCommand
      // can change even when the call then throws.
      this.setCommand(PlayerCommand.SET_VOLUME);
      if(this.canRun(PlayerCommand.SET_VOLUME)) {
         this.mediaPlayer.setVolume(leftVolume, rightVolume);
      } else {
         throw new IllegalStateException();
      }
   }

   public final void seekTo(int msec) {
      this.setCommand(PlayerCommand.SEEK_TO);
      if(this.canRun(PlayerCommand.SEEK_TO)) {
         this.mediaPlayer.seekTo(msec);
         // For streams the estimate restarts at the target: the base becomes msec, and the clock
         // runs again only if the state is STARTED. Example: seekTo(30000) while STARTED, followed
         // by 2000 ms with the player reporting 0, gives a getCurrentPosition of 32000.
         if(this.isStreaming) {
            this.positionBaseMs = msec;
            if(this.state == MediaPlayerState.STARTED) {
               this.clockStartMillis = System.currentTimeMillis();
            } else {
               this.clockStartMillis = 0L;
            }
         }

      } else {
         throw new IllegalStateException();
      }
   }

   public final void setDataSource(String path) throws IOException {
      this.setCommand(PlayerCommand.SET_DATA_SOURCE);
      // Unlike most commands, this is checked directly against IDLE instead of through canRun.
      if(this.state != MediaPlayerState.IDLE) {
         throw new IllegalStateException();
      } else {
         try {
            this.mediaPlayer.setDataSource(path);
            this.dataSourceType = DataSourceType.PATH_OR_URL;
            this.dataSourcePath = path;
            // INITIALIZED must be set before isNetworkSource runs, because that check needs
            // isActive(), and the INITIALIZED state satisfies it.
            this.setState(MediaPlayerState.INITIALIZED);
            this.isStreaming = this.isNetworkSource();
         } catch (IllegalArgumentException e) {
            // Each failure leaves the state at ERROR before rethrowing, so reset() or
            // reinitialize() is needed before a new source can be set.
            this.setState(MediaPlayerState.ERROR);
            throw e;
         } catch (IllegalStateException e) {
            this.setState(MediaPlayerState.ERROR);
            throw e;
         } catch (IOException e) {
            this.setState(MediaPlayerState.ERROR);
            throw e;
         }
      }
   }

   /**
    * For asset files. Allowed only from IDLE, like the path form; a descriptor is never a network
    * source.
    */
   public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
      this.setCommand(PlayerCommand.SET_DATA_SOURCE);
      if(this.state != MediaPlayerState.IDLE) {
         throw new IllegalStateException();
      } else {
         try {
            this.mediaPlayer.setDataSource(fd, offset, length);
            this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            this.dataSourcePath = "";
            this.setState(MediaPlayerState.INITIALIZED);
            this.isStreaming = false;
         } catch (IOException e) {
            this.setState(MediaPlayerState.ERROR);
            throw e;
         } catch (RuntimeException e) {
            this.setState(MediaPlayerState.ERROR);
            throw e;
         }
      }
   }

   /**
    * The PreparedForwarder moves the state on to PREPARED, the ErrorForwarder to ERROR.
    */
   public final void prepareAsync() {
      this.setCommand(PlayerCommand.PREPARE_ASYNC);
      if(this.canRun(PlayerCommand.PREPARE_ASYNC)) {
         // Set before the asynchronous call, so that release() and reinitialize() hand the player
         // to a background releaser while preparation runs.
         this.setState(MediaPlayerState.PREPARING);
         this.mediaPlayer.prepareAsync();
      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * For streams, the clock for the position estimate starts here.
    */
   public final void start() {
      this.setCommand(PlayerCommand.START);
      if(this.canRun(PlayerCommand.START)) {
         // The player starts before the state changes, so if start() throws, the state stays as it
         // was.
         this.mediaPlayer.start();
         if(this.isStreaming) {
            this.clockStartMillis = System.currentTimeMillis();
         }

         this.setState(MediaPlayerState.STARTED);
      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * 0 until the player is prepared.
    */
   public final int getDuration() {
      this.setCommand(PlayerCommand.GET_DURATION);
      // Returns 0 instead of throwing whenever canRun rejects GET_DURATION.
      return this.canRun(PlayerCommand.GET_DURATION) ? this.mediaPlayer.getDuration() : 0;
   }

   public final void setLooping(boolean looping) {
      this.setCommand(PlayerCommand.SET_LOOPING);
      if(this.canRun(PlayerCommand.SET_LOOPING)) {
         this.mediaPlayer.setLooping(looping);
      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * True when isPlaying() reports playing, when the state is PAUSED, or when it is INITIALIZED,
    * PREPARING, PREPARED or PLAYBACK_COMPLETED. STARTED counts only through isPlaying(). Because
    * isPlaying() calls setCommand(IS_PLAYING), this check can change lastCommand.
    */
   public final boolean isActive() {
      boolean active;
      if(!this.isPlaying() && !this.isPaused() && this.state != MediaPlayerState.INITIALIZED && this.state != MediaPlayerState.PREPARING && this.state != MediaPlayerState.PREPARED && this.state != MediaPlayerState.PLAYBACK_COMPLETED) {
         active = false;
      } else {
         active = true;
      }

      return active;
   }

   public final boolean canRun(PlayerCommand command) {
      return command.isAllowedIn(this.state);
   }

   public final boolean isNetworkSource() {
      boolean network = true;
      if(!this.isActive() || this.dataSourceType != DataSourceType.PATH_OR_URL || this.dataSourcePath == null || (this.dataSourcePath.length() <= 4 || !"http:".equalsIgnoreCase(this.dataSourcePath.substring(0, 5))) && (this.dataSourcePath.length() <= 5 || !"https:".equalsIgnoreCase(this.dataSourcePath.substring(0, 6))) && (this.dataSourcePath.length() <= 4 || !"rtsp:".equalsIgnoreCase(this.dataSourcePath.substring(0, 5)))) {
         network = false;
      }

      return network;
   }

   public final boolean isFileSource() {
      return this.isActive() && this.dataSourceType == DataSourceType.PATH_OR_URL && this.dataSourcePath != null && this.dataSourcePath.length() > 4 && "file:".equalsIgnoreCase(this.dataSourcePath.substring(0, 5));
   }

   /**
    * Returns false instead of throwing when canRun rejects IS_PLAYING.
    */
   public final boolean isPlaying() {
      this.setCommand(PlayerCommand.IS_PLAYING);
      boolean playing;
      if(this.canRun(PlayerCommand.IS_PLAYING)) {
         playing = this.mediaPlayer.isPlaying();
      } else {
         playing = false;
      }

      return playing;
   }

   public final boolean isPaused() {
      return this.state == MediaPlayerState.PAUSED;
   }

   public final void pause() {
      this.setCommand(PlayerCommand.PAUSE);
      if(this.canRun(PlayerCommand.PAUSE)) {
         this.mediaPlayer.pause();
         // Adds the elapsed streamed time to the base and stops the clock. Example: with a base of
         // 30000 and the clock started 5000 ms ago, the base becomes 35000 and the clock 0, so a
         // paused stream still reporting 0 shows 35000.
         if(this.isStreaming && this.clockStartMillis > 0L) {
            this.positionBaseMs += System.currentTimeMillis() - this.clockStartMillis;
            this.clockStartMillis = 0L;
         }

         this.setState(MediaPlayerState.PAUSED);
      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * Skips canRun and returns to IDLE from any state; isStreaming is left for the next
    * setDataSource to recompute.
    */
   public final void reset() {
      this.setCommand(PlayerCommand.RESET);
      this.mediaPlayer.reset();
      if(this.isStreaming) {
         this.positionBaseMs = this.clockStartMillis = 0L;
      }

      this.setState(MediaPlayerState.IDLE);
   }

   /**
    * preparing must be read before the state becomes RELEASING, since isPreparing() reads the
    * state. Afterwards mediaPlayer is null until reinitialize() creates a new one, so a second call
    * releases nothing.
    */
   public final synchronized void release() {
      boolean preparing = this.isPreparing();
      this.setCommand(PlayerCommand.RELEASE);
      this.setState(MediaPlayerState.RELEASING);
      if(preparing) {
         MediaPlayerReleaser releaser = new MediaPlayerReleaser(this.mediaPlayer);
         (new Thread(releaser)).start();
      } else if(this.mediaPlayer != null) {
         this.mediaPlayer.release();
      }

      this.setState(MediaPlayerState.RELEASED);
      this.mediaPlayer = null;
   }

   public final int getCurrentPosition() {
      this.setCommand(PlayerCommand.GET_CURRENT_POSITION);
      int position;
      if(this.canRun(PlayerCommand.GET_CURRENT_POSITION)) {
         if(this.isStreaming) {
            position = this.mediaPlayer.getCurrentPosition();
            if(position == 0) {
               // A stream may report 0 until it knows its position; estimate from the wall clock meanwhile.
               if(this.positionBaseMs > 0L || this.clockStartMillis > 0L) {
                  long base = this.positionBaseMs;
                  if(this.clockStartMillis > 0L) {
                     // While the clock runs, the result is the base plus the time since the clock
                     // started: a base of 0 and a start 4000 ms ago gives 4000.
                     position = (int)(base + (System.currentTimeMillis() - this.clockStartMillis));
                  } else {
                     // With the clock stopped, as after pause or after a seek while not STARTED,
                     // the stored base alone is returned.
                     position = (int)base;
                  }
               }
            } else {
               // Once the player reports a real position, the estimate is no longer needed, and
               // clearing isStreaming makes every later call read the player directly.
               this.positionBaseMs = 0L;
               this.clockStartMillis = 0L;
               this.isStreaming = false;
            }
         } else {
            position = this.mediaPlayer.getCurrentPosition();
         }
      } else {
         // Returns 0 instead of throwing when canRun rejects the command.
         position = 0;
      }

      return position;
   }
}
