package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the history persister of the share-chooser code copied from ActionBarSherlock: writes the model's
 * records to its history file in the form HistoryReader reads.
 */
final class HistoryWriter implements Runnable {
	private final ActivityChooserModel model;

	HistoryWriter(ActivityChooserModel model, byte marker) {
		this.model = model;
	}

	public void run() {
		List records;
		synchronized (model.lock) {
			records = new ArrayList(model.historicalRecords);
		}
		try {
			FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (Object o : records) {
					HistoricalRecord record = (HistoricalRecord) o;
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(ActivityChooserModel.TAG, "Error writing historical records file: " + model.historyFileName, e);
		}
	}
}
