package net.mivorio.dev9576.app166775;

import android.content.Context;

/** How an RSS page opens an entry's link. */
public enum LinkMode {
	OPEN_LINK_IN_BROWSER;

	public void open(Context context, String link) {
		IntentLauncher.launch(context, link);
	}
}
