/*
 * Reads a URL from a string resource through the application context and passes it to
 * IntentLauncher, skipping null or empty values.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.res.Resources;

public class Website226665 {
	public void runIntent(Context ctx){
		Resources res = ctx.getApplicationContext().getResources();
		String linkUrl = res.getString(R.string.Website226665_webview_content);
		if((linkUrl != null) && !linkUrl.equals("")) {
			IntentLauncher.launch(ctx, linkUrl);
		}
		
	}
}
