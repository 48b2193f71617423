/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * neither action currently changes anything.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast5390$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast5390 activity;

    public Podcast5390$SetRingtoneReceiver(final Podcast5390 activity)
    {
        this.activity = activity;
    }

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if ("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("net.mivorio.dev9576.app166775.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
