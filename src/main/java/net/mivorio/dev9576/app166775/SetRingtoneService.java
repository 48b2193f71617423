package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an episode the ringtone, notification or alarm sound (RINGTONE_TYPE, a RingtoneManager
 * type): copies its audio (an asset in AUDIO_FOLDER, a file on the device, or a remote file from
 * the cache or the network) into the media store's Ringtones, Notifications or Alarms folder with
 * the matching flag, makes it the default sound of that type, and broadcasts RINGTONE_SET, or ERROR
 * when any step fails.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "net.mivorio.dev9576.app166775.SetRingtoneService.ERROR";
		try {
			String url = item.getUrl();
			String name = URLUtil.guessFileName(url, null, null);
			String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			InputStream in = open(item, folder);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// From Android 10 the media store makes the file in RELATIVE_PATH; the audio is
				// written through its URI.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (uri != null)
					copy(in, getContentResolver().openOutputStream(uri));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(dirName);
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = "net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			// No permission to change the settings.
			e.printStackTrace();
		}
		Intent intentMessage = new Intent(result);
		intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intentMessage);
	}

	/**
	 * An asset opens as folder/url, a remote file from its cache path when it was downloaded, else
	 * from the network; anything else is a file on the device.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String url = item.getUrl();
		if (item.isAsset())
			return getAssets().open(folder == null || folder.length() == 0 ? url : folder + "/" + url);
		if (URLUtil.isNetworkUrl(url)) {
			File cached = new File(new AudioCacheMap().createPath(url));
			if (cached.exists())
				return new FileInputStream(cached);
			return HttpDownloader.openConnection(url, "audio/*", null, 30 * 1000, 60 * 1000).getInputStream();
		}
		return new FileInputStream(Uri.parse(url).getPath());
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			out.close();
			in.close();
		}
	}
}
