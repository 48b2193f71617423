/*
 * Keeps the activity's playback views in step with audio service broadcasts. Every action is
 * ignored unless the activity's playlist is the one the service holds, so broadcasts about another
 * playlist never touch this screen. State changes redraw the list, position changes move the seek
 * bar and elapsed-time text, and errors replace the track title.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3583$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3583 activity;

    public Podcast3583$AudioServiceReceiver(Podcast3583 host) {
        super();
        this.activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATE");
                intent.getIntExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(action)) {
                // progressSeekBar is cleared in onStop, so position updates that arrive after that
                // are dropped. The same value feeds the seek bar and TimeFormat.formatMillis.
                if (activity.progressSeekBar != null) {
                    int currentTime = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);
                    activity.progressSeekBar.setProgress(currentTime);
                    activity.setTimeCurrentText(TimeFormat.formatMillis(currentTime));
                }
            } else if ("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                ;
            } else if ("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(action)) {
                ;
            } else if ("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place; an empty one clears it.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
