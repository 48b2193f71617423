/*
 * Dialog button handler that opens an app store page for the com.adobe.reader package, picking the
 * store by device type and passing IntentLauncher a store URI plus a web URL.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.DialogInterface;

final class OpenReaderStoreClickListener implements DialogInterface.OnClickListener {
    final Pdf18682 owner;
    final Context context;

    OpenReaderStoreClickListener(Pdf18682 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String primaryUrl = null;
        String fallbackUrl = null;

        // Amazon is checked before Samsung, so a device matching both gets the Amazon links; every
        // other device gets the Google Play links.
        if (IntentLauncher.isAmazonDevice()) {
            primaryUrl = "amzn://apps/android?p=com.adobe.reader";
            fallbackUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
        } else if (IntentLauncher.isSamsungDevice()) {
            // The Samsung store link is built by IntentLauncher instead of a fixed string.
            primaryUrl = IntentLauncher.getSamsungAppsUrl("com.adobe.reader");
            fallbackUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
        } else {
            primaryUrl = "market://details?id=com.adobe.reader";
            fallbackUrl = "https://play.google.com/store/apps/details?id=com.adobe.reader";
        }

        IntentLauncher.openStore(this.context, primaryUrl, fallbackUrl);
    }
}
