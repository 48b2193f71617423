/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * onReceive only compares the action string and changes no state.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3583$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3583 activity;

    public Podcast3583$SetRingtoneReceiver(Podcast3583 host) {
        super();
        this.activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "net.mivorio.dev9576.app166775.SetRingtoneService.ERROR".equals(action);
        }
    }
}
