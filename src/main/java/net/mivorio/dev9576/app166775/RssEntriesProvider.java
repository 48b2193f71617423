/*
 * Keeps the RSS entries in one SQLite table in rss.db and serves it through the ContentResolver.
 * The UriMatcher tells the whole table from one entry: for CONTENT_URI/#, where and whereArgs put
 * an _id condition and its argument in front of the caller's selection. Each write notifies
 * observers of the given URI, and each query cursor watches its URI, so lists over these entries
 * can reload after a refresh writes.
 */
package net.mivorio.dev9576.app166775;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/** Serves RssEntries.CONTENT_URI (all entries) and CONTENT_URI/# (one entry) from an SQLite table. */
public class RssEntriesProvider extends ContentProvider {

	private static final String TABLE = "rss_entries";
	private static final int ENTRIES = 1;
	private static final int ENTRY = 2;
	/**
	 * URIs that match nothing are treated like the whole table by where, whereArgs and getType.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(RssEntries.AUTHORITY, "entries", ENTRIES);
		MATCHER.addURI(RssEntries.AUTHORITY, "entries/#", ENTRY);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// onUpgrade does nothing, so raising the version alone leaves an existing table unchanged.
		helper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT keeps _id values from being reused after deletes.
				db.execSQL("CREATE TABLE " + TABLE + " (" + RssEntries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ RssEntries.CHANNEL_ID + " INTEGER, " + RssEntries.GUID + " TEXT, " + RssEntries.TITLE + " TEXT, "
						+ RssEntries.LINK + " TEXT, " + RssEntries.DATE + " TEXT, " + RssEntries.DESCRIPTION + " TEXT, "
						+ RssEntries.CONTENT + " TEXT, " + RssEntries.MEDIA_URL + " TEXT, " + RssEntries.MEDIA_TYPE + " TEXT, "
						+ RssEntries.POSITION + " INTEGER, " + RssEntries.LAST_UPDATE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Only the helper is built here; the database is opened and created at the first query or
		// write.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == ENTRY ? "vnd.android.cursor.item/vnd." + RssEntries.AUTHORITY
				: "vnd.android.cursor.dir/vnd." + RssEntries.AUTHORITY;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets notifyChange on this URI from the write methods tell adapters over this cursor to
		// requery.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any URI inserts into the table; a failed insert returns -1, giving CONTENT_URI/-1.
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(RssEntries.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The selection, narrowed to the entry's _id for CONTENT_URI/#. */
	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != ENTRY) {
			return selection;
		}
		// Example: CONTENT_URI/42 with selection "channel_id = ?" becomes "_id = ? AND (channel_id
		// = ?)"; the parentheses keep an OR in the selection from escaping the _id test.
		return TextUtils.isEmpty(selection) ? RssEntries._ID + " = ?" : RssEntries._ID + " = ? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != ENTRY) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		// The last path segment, "42" in that example, goes first, to match the leading _id
		// placeholder; the caller's arguments follow in their order.
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}
}
