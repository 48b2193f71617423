/*
 * Fetches a URL string resource through the application context and passes it to IntentLauncher
 * unless it is null or empty.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.res.Resources;

public class Website238770 {
	public void runIntent(Context ctx){
		Resources res = ctx.getApplicationContext().getResources();
		String linkUrl = res.getString(R.string.Website238770_webview_content);
		if((linkUrl != null) && !linkUrl.equals("")) {
			IntentLauncher.launch(ctx, linkUrl);
		}
		
	}
}
