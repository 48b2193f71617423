/*
 * Matches broadcasts from the ringtone-setting service against its result and error actions,
 * holding the list activity that registers it in onStart and unregisters it in onStop.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3626$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3626 activity;
	public Podcast3626$SetRingtoneReceiver(Podcast3626 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String broadcast = intent.getAction();
		if ("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET".equals(broadcast)) {
		} else if ("net.mivorio.dev9576.app166775.SetRingtoneService.ERROR".equals(broadcast)) {
		}
	}
}
