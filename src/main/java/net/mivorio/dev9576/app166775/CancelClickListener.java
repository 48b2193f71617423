/*
 * Dialog button handler whose click cancels the dialog, running its cancel handling and closing
 * it.
 */
package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final Pdf18682 owner;

    CancelClickListener(Pdf18682 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
