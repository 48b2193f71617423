/*
 * An AudioService for short sounds. It names its own action strings, routes start intents to the
 * base class's request handlers, and asks for transient, duckable audio focus. A play request for
 * a sound that is already playing starts it over from the beginning. Once the player is prepared,
 * it marks the state as Playing, updates the notification and starts playback. The track, stop,
 * start, pause and release hooks are left empty.
 */
package net.mivorio.dev9576.app166775;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    final int getNotificationId()
    {
        // Id 1 is used for the playback notification.
        return 1;
    }

    @Override
    final int getStartMode()
    {
        // Android does not recreate the service after killing it
        // unless start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public final String getPlayAction()
    {
        return "net.mivorio.dev9576.app166775.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "net.mivorio.dev9576.app166775.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction()
    {
        return "net.mivorio.dev9576.app166775.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction()
    {
        return "net.mivorio.dev9576.app166775.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction()
    {
        return "net.mivorio.dev9576.app166775.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlayerPaused()
    {
    }

    @Override
    protected final void onPlayerReleased()
    {
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer)
    {
        setState(PlaybackState.Playing);
        // The notification text is the now-playing text followed by the localized playing label in
        // parentheses, for example "Name (label)".
        updateNotification((new StringBuilder()).append(getNowPlayingText()).append(" (").append(getString(R.string.audio_notification_playing)).append(")").toString());
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an action that matches none below does nothing.
        if (intent != null)
        {
            String action = intent.getAction();
            // Besides the five actions returned by the getters, a sixth URL action is routed to
            // processUrlRequest.
            if ("net.mivorio.dev9576.app166775.soundboard.action.PLAY".equals(action))
                processPlayRequest(intent);
            else
            if ("net.mivorio.dev9576.app166775.soundboard.action.PAUSE".equals(action))
                processPauseRequest(true);
            else
            if ("net.mivorio.dev9576.app166775.soundboard.action.SKIP".equals(action))
                processSkipRequest();
            else
            if ("net.mivorio.dev9576.app166775.soundboard.action.STOP".equals(action))
                processStopRequest();
            else
            if ("net.mivorio.dev9576.app166775.soundboard.action.REWIND".equals(action))
                processRewindRequest();
            else
            if (("net.mivorio.dev9576.app166775.soundboard.action.URL").equals(action))
                processUrlRequest(intent);
        }
        // Not restarted after being killed unless start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    final void requestAudioFocus()
    {
        // Focus is requested only when not already held. If the helper is null or the request is
        // refused, audioFocus stays as it was.
        if (audioFocus != AudioFocusState.Focused)
        {
            boolean focusGranted = false;
            if (audioFocusHelper != null)
                focusGranted = audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            if (focusGranted)
                audioFocus = AudioFocusState.Focused;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    final void processPlayRequest(Intent intent) {
        // Replaying a sound that is already playing starts it over
        if (state == PlaybackState.Playing && player != null) {
            // Rewinds only when the player reports that SEEK_TO is allowed; otherwise the base
            // class handles the request without a seek.
            if (player.canRun(PlayerCommand.SEEK_TO))
                player.seekTo(0);
        }
        
        super.processPlayRequest(intent);
    }

    @Override
    protected final void onTrackUrl(String url) {}

    @Override
    protected final void onTrackDuration(String url, long durationMsec) {}

    @Override
    protected final void onPlayerStopped() {}

    @Override
    protected final void onPlayerStarted() {}
}
