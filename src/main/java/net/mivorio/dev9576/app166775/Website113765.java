/*
 * Opens the URL held in a string resource through IntentLauncher, and does nothing when that
 * string is empty.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;

public class Website113765
{
    public void runIntent(Context context)
    {
	    // Reads the resource through the application context.
	    final String webviewUrl = context.getApplicationContext().getResources().getString(R.string.Website113765_webview_content);

	    if (webviewUrl != null && !(webviewUrl.equals("")))
	    {
	    	IntentLauncher.launch(context, webviewUrl);
	    }
    }
}
