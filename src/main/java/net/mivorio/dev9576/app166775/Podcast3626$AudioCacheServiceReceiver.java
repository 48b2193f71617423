/*
 * Turns broadcasts from the audio cache service into updates on the podcast list activity it was
 * built with. A status change or a finished cache load refreshes the list adapter. A finished or
 * already cached download can start playback of that uri's track when the intent asks for
 * autoplay. A deletion or an error is shown as a toast. Each branch reads the activity's playlist
 * and service fields directly, so it only works while the activity holds them, that is, between
 * the registration in onStart and the unregistration in onStop.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3626$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast3626 activity;
	public Podcast3626$AudioCacheServiceReceiver(Podcast3626 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String broadcast = intent.getAction();
		if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(broadcast)) {
			// The cast assumes the activity's list adapter is a BaseAdapter; notifying it redraws
			// each row with its new download state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(broadcast)
				|| "net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(broadcast)) {
			String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			// An absent or empty uri cannot match a playlist entry, so the broadcast is ignored.
			if (uri != null && uri.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					// indexOf is given the uri string. A uri that is not in this activity's
					// playlist leaves index at -1 and nothing happens, so downloads of other lists
					// never start playback here.
					index = activity.playlist.indexOf(uri);
				}
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
					if (autoPlay) {
						// A bound service is handed this playlist and reset before the play intent
						// arrives, so the TRACK_INDEX sent below points into this playlist.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.reset();
							activity.audioService.setActive(true);
						}
						// The play intent goes out even when no service is bound yet; startService
						// creates the service, and startAndBindAudio then binds it so the activity
						// gets its reference.
						Intent playIntent = new Intent(
								"net.mivorio.dev9576.app166775.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX",
								index);
						playIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE",
								2);
						activity.startService(playIntent);
						activity.startAndBindAudio();
					}
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(broadcast)) {
			String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			// Only uris in this activity's playlist produce the toast, so deletions of other files
			// pass silently.
			if (uri != null && uri.length() > 0) {
				if (activity.playlist != null) {
					if (activity.playlist.indexOf(uri) != -1) {
						Toast.makeText(activity,
								R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(broadcast)) {
			String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			// Only the load of this activity's own cache file matters; loads of any other file
			// name are ignored.
			if (fileName != null
					&& fileName.equals("Podcast3626_cache.dat")) {
				// A new refresh task is made for each matching LOADED broadcast and kept on the
				// activity, so onStop and resetState can cancel it.
				activity.cacheLoadTask = new CacheRefreshTask3626(activity);
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(broadcast)) {
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(broadcast)) {
			String msg = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
			// A null or empty message is dropped rather than shown as a blank toast.
			if (msg != null && msg.length() > 0) {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
