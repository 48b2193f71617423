/*
 * Reacts to broadcasts from the audio cache service for the list activity it holds. Status changes
 * and a loaded cache file redraw the list through the activity's adapter. A finished or
 * already-cached download of a URL in the activity's playlist can start playback of that track,
 * and deletions and errors show toasts. It reads and writes the activity's playlist and
 * audioService fields, so it relies on registerReceiver's default of delivering on the main
 * thread.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered in the activity's onStart and unregistered in onStop, so it only sees broadcasts
 * while the activity is started.
 */
public class Podcast3583$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3583 activity;

    public Podcast3583$AudioCacheServiceReceiver(Podcast3583 host) {
        super();
        this.activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                // index stays -1 when there is no playlist, so an unknown URL and a missing
                // playlist both skip autoplay. For example, a URL found at position 4 with
                // AUTOPLAY true plays track 4.
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOf(url);
                }

                if (index != -1 && intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false)) {
                    // The service is pointed at this playlist and reset before the PLAY intent so
                    // that TRACK_INDEX refers to the activity's list. When the service is not
                    // bound yet, the intent still starts it and bindAudioService connects to it
                    // afterwards.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                        activity.audioService.setActive(true);
                    }

                    Intent play = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, activity, AudioService.class);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", index);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                    activity.startService(play);
                    activity.bindAudioService();
                }
            }
        } else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
            // Deletions of URLs outside this playlist are ignored, so other screens' downloads
            // never raise a toast here.
            if (url != null && url.length() > 0 && activity.playlist != null && activity.playlist.indexOf(url) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
            // Only the cache file named here starts a reload, so LOADED broadcasts for other files
            // leave the list alone.
            if (filename != null && filename.equals("Podcast3583_cache.dat")) {
                activity.startCacheLoadTask();

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(action)) {
            ;
        } else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
