package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The rows of an RSS page, over RssEntries: title, date and summary, and in the media rows the media
 * type of entries that have media. textOnly shows the summary as plain text, without its markup.
 */
public class RssEntryAdapter extends CursorAdapter {

	private final int layout;
	private final boolean textOnly;
	private final boolean media;

	public RssEntryAdapter(Context context, Cursor cursor, int layout, boolean textOnly, boolean media) {
		super(context, cursor, 0);
		this.layout = layout;
		this.textOnly = textOnly;
		this.media = media;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setText(view, R.id.entry_title, cursor.getString(cursor.getColumnIndexOrThrow(RssEntries.TITLE)));
		setText(view, R.id.entry_date, cursor.getString(cursor.getColumnIndexOrThrow(RssEntries.DATE)));
		String description = cursor.getString(cursor.getColumnIndexOrThrow(RssEntries.DESCRIPTION));
		CharSequence summary = description == null ? null : Html.fromHtml(description);
		setText(view, R.id.entry_summary, textOnly && summary != null ? summary.toString().replace('\uFFFC', ' ').trim() : summary);
		setText(view, R.id.entry_media, media ? cursor.getString(cursor.getColumnIndexOrThrow(RssEntries.MEDIA_TYPE)) : null);
	}

	/** Shows text in the row's view id, if the row has one; hides the view when there is no text. */
	private static void setText(View row, int id, CharSequence text) {
		TextView view = (TextView) row.findViewById(id);
		if (view != null) {
			view.setText(text);
			view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
