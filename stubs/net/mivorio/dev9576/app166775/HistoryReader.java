package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Stand-in for the history loader of the share-chooser code copied from ActionBarSherlock: reads the model's
 * history file (historical-records of historical-record elements with activity, time and weight) and puts the
 * records before those chosen since, then trims and re-sorts on the model's thread.
 */
final class HistoryReader implements Runnable {
	private final ActivityChooserModel model;

	HistoryReader(ActivityChooserModel model, byte marker) {
		this.model = model;
	}

	public void run() {
		List read = new ArrayList();
		try {
			FileInputStream in = model.context.openFileInput(model.historyFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						read.add(new HistoricalRecord(
								ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return; // nothing chosen yet
		} catch (Exception e) {
			Log.e(ActivityChooserModel.TAG, "Error reading historical records file: " + model.historyFileName, e);
			return;
		}
		synchronized (model.lock) {
			LinkedHashSet merged = new LinkedHashSet(read);
			merged.addAll(model.historicalRecords);
			if (merged.size() == model.historicalRecords.size()) return;
			model.historicalRecords.clear();
			model.historicalRecords.addAll(merged);
			model.needsSave = true;
		}
		model.handler.post(new Runnable() {
			public void run() {
				synchronized (model.lock) {
					model.trimHistory();
				}
				model.sortActivities();
			}
		});
	}
}
