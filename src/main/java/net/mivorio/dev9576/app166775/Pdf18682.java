package net.mivorio.dev9576.app166775;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The PDF entry of the navigation: opens its document in another app that views PDF files. When no
 * such app is installed, a dialog offers a PDF reader from the store or cancels.
 */
public class Pdf18682 {
	public void runIntent(Context ctx) {
		String pdfUrl = ctx.getApplicationContext().getResources().getString(R.string.Pdf18682_pdf_content);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(pdfUrl), "application/pdf")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(ctx.getPackageManager()) != null) {
			ctx.startActivity(intent);
		} else {
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.pdf_reader_title)
					.setMessage(R.string.pdf_reader_message)
					.setPositiveButton(R.string.pdf_reader_get, new OpenReaderStoreClickListener(this, ctx))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
					.show();
		}
	}
}
