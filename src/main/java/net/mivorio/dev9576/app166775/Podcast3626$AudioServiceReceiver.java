/*
 * Keeps the podcast list's playback display in step with the audio service's broadcasts. Every
 * broadcast is ignored unless the service holds this activity's playlist, so playback of another
 * list never moves this screen's seek bar or rows. State changes redraw the list, position changes
 * move the seek bar and the elapsed-time text, and errors become the status text.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3626$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3626 activity;
	public Podcast3626$AudioServiceReceiver(Podcast3626 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String broadcast = intent.getAction();
		if (!activity.isCurrentPlaylistPlaying()) {
			return;
		}
		if ("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(broadcast)) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(broadcast)) {
			// The position is applied only while the seek bar exists; onStop clears the field, so
			// updates that arrive after stopping are skipped.
			if (activity.positionBar != null) {
				int position = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);
				activity.positionBar.setProgress(position);
				// The time view is looked up lazily and cached on the activity, in the same field
				// setCurrentTime uses.
				if (activity.timeCurrentView == null) {
					activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
				}
				if (activity.timeCurrentView != null) {
					activity.timeCurrentView.setText(TimeFormat.formatMillis(position));
				}
			}
		} else if ("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcast)) {
		} else if ("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(broadcast)) {
		} else if ("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(broadcast)) {
			String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
			// A null message leaves the current status text unchanged.
			if (errorMessage != null) {
				activity.setStatusText(errorMessage);
			}
		}
	}
}
