/*
 * Passes audio service broadcasts to the activity, but only while the service holds a playlist
 * that isSameAs the activity's, so events about another playlist are dropped. A state change
 * redraws the list, a position change moves the seek bar and the elapsed-time text, and an error
 * message becomes the status text.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast5390$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast5390 activity;

    public Podcast5390$AudioServiceReceiver(final Podcast5390 activity)
    {
        this.activity = activity;
    }

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		// Checked before the action, so no broadcast has any effect while another playlist is
		// playing or no service is bound.
		if (activity.isPlayingPlaylist())
		{
			if ("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(action))
			{
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar is set to null in the activity's onStop, so a late position update
				// is dropped.
				if (activity.seekBar != null)
				{
					// The position is in milliseconds; it is used both as the seek bar progress
					// and as formatTime's input, and it is 0 when the extra is missing.
					final int position = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(Podcast5390.formatTime(position));
				}
			} 
			else if ("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(action))
			{
				final String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
				// An empty message is still shown here; only null is skipped.
				if (errorMessage != null)
					activity.setStatusText(errorMessage);
			}
		}
	}
}
