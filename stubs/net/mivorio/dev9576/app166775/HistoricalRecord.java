package net.mivorio.dev9576.app166775;

import android.content.ComponentName;

/**
 * Stand-in for the history record of the share-chooser code copied from ActionBarSherlock: one choice of a share
 * target, when it was made and how much it counts.
 */
final class HistoricalRecord {
	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HistoricalRecord)) return false;
		HistoricalRecord r = (HistoricalRecord) o;
		return activity.equals(r.activity) && time == r.time && weight == r.weight;
	}

	@Override
	public int hashCode() {
		return (activity.hashCode() * 31 + (int) (time ^ (time >>> 32))) * 31 + Float.floatToIntBits(weight);
	}
}
