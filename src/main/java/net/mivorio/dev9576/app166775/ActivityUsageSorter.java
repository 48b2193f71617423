package net.mivorio.dev9576.app166775;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores each activity from the history records, newest first, then sorts the list in place.
 */
final class ActivityUsageSorter implements ActivitySorter{
    private final Map weights;
    final ActivityChooserModel source;

    private ActivityUsageSorter(ActivityChooserModel chooserModel) {
        source = chooserModel;
        weights = new HashMap();
    }
    @Override
    public final void sortByHistory(List activities, List historicalRecords) {
        Map map = weights;
        // Weights are reset so scores from an earlier call do not add up.
        map.clear();
        int i = 0;
        for (int j = activities.size(); i < j; i++) {
            ResolveInfoWeight weight = (ResolveInfoWeight) activities.get(i);
            weight.weight = 0.0F;
            map.put(new ComponentName(weight.resolveInfo.activityInfo.packageName, weight.resolveInfo.activityInfo.name), weight);
        }
        // Newer records weigh more: each step back in history decays by 0.95
        float decayFactor = 1.0F;
        for (int k = historicalRecords.size() - 1; k >= 0; ) {
            HistoricalRecord record = (HistoricalRecord) historicalRecords.get(k);
            ResolveInfoWeight matchedWeight = (ResolveInfoWeight) map.get(record.activity);
            if (matchedWeight != null) {
                // The decay advances only on matched records. Three matches add w*1, w*0.95 and
                // w*0.9025, while records for unknown activities are skipped without decaying.
                matchedWeight.weight += record.weight * decayFactor;
                decayFactor *= 0.95F;
            }
            k--;
        }
        // Order comes from ResolveInfoWeight's natural ordering.
        Collections.sort(activities);
    }
    ActivityUsageSorter(ActivityChooserModel source,
                                                  byte marker) {
        this(source);
    }
}
