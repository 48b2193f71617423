/*
 * Keeps, per history file name, one shared model of the activities that can handle an intent,
 * ranked by a record of past choices. setIntent fills the list from the package manager, and
 * chooseActivity and setDefaultActivity add a weighted HistoricalRecord. Each added record trims
 * the history, schedules a HistoryWriter and re-sorts the list, which notifies registered
 * observers. getInstance schedules one HistoryReader for a new model. Reads and writes run on one
 * shared background thread, and the lock object guards the lists and the read and save flags.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    private static final Object INSTANCES_LOCK;
    /**
     * Models cached by history file name, so all callers passing the same name share one instance;
     * guarded by INSTANCES_LOCK.
     */
    private static final Map instances;
    static final String TAG;
    /**
     * A single thread runs history reads and writes for every instance one at a time, in the order
     * they were submitted.
     */
    private static final Executor executor;
    /**
     * Guards activities, historicalRecords and the needsRead, historyRead and needsSave flags.
     */
    final Object lock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    final Context context;
    private Intent intent;
    private ActivitySorter sorter;
    final String historyFileName;
    private int historySize;
    private boolean needsRead;
    private boolean historyRead;
    boolean needsSave;
    private VetoListener vetoListener;

    final Handler handler;

    static {
        TAG = ActivityChooserModel.class.getSimpleName();
        INSTANCES_LOCK = new Object();
        instances = new HashMap();
        executor = Executors.newSingleThreadExecutor();
    }

    private ActivityChooserModel(Context context, String historyFileName) {
        this.sorter = new ActivityUsageSorter(this, (byte) 0);
        // Upper bound on kept records; trimHistory drops the oldest ones beyond it.
        this.historySize = 50;
        this.needsRead = true;
        this.historyRead = false;
        this.needsSave = true;
        // Bound to the Looper of the thread that builds the model, which is the first caller of
        // getInstance for this name.
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // Adds the .xml suffix when it is missing, so "share_history" becomes "share_history.xml";
        // a null or empty name is kept as is, and then no history is read or written.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        ActivityChooserModel instance = null;

        synchronized (INSTANCES_LOCK) {
            instance = (ActivityChooserModel) instances.get(historyFileName);
            if (instance == null) {
                instance = new ActivityChooserModel(context, historyFileName);
                instances.put(historyFileName, instance);
            }

            synchronized (instance.lock) {
                // Both flags start true, so a new instance schedules one history read here; once a
                // write has set needsSave to false, later lookups skip the read.
                if (instance.needsRead && instance.needsSave) {
                    instance.needsRead = false;
                    // historyRead records that loading was requested, which addHistoricalRecord
                    // requires.
                    instance.historyRead = true;

                    if (!TextUtils.isEmpty(instance.historyFileName)) {
                        executor.execute(new HistoryReader(instance, (byte) 0));
                    }
                }
            }
        }

        return instance;
    }

    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        boolean added = false;


        synchronized (this.lock) {
            added = this.historicalRecords.add(historicalRecord);
            if (added) {
                this.needsSave = true;
                // Drops the oldest records first, so the list holds at most historySize entries
                // after an add.
                trimHistory();

                synchronized (this.lock) {
                    // Throws when loading was never requested, which getInstance does for each new
                    // model.
                    if (!this.historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // needsSave was just set, so every successful add schedules a write and marks
                    // the history to be read again.
                    if (this.needsSave) {
                        this.needsSave = false;
                        this.needsRead = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            executor.execute(new HistoryWriter(this, (byte) 0));
                        }
                    }
                }

                // Re-sorting after the record is stored lets the new choice change the order and
                // notify observers.
                sortActivities();
            }
        }


        return added;
    }

    final void sortActivities() {
        synchronized (this.lock) {
            // With no sorter or no activities, nothing is sorted and observers are not notified.
            if (this.sorter != null && !this.activities.isEmpty()) {
                this.sorter.sortByHistory(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        List historicalRecords = this.historicalRecords;
        int historicalRecordsCount = historicalRecords.size();
        // Example: 53 records and historySize 50 give pruneCount 3, so indexes 0 to 2, the oldest,
        // are removed; callers hold lock.
        int pruneCount = historicalRecordsCount - this.historySize;
        if (pruneCount <= 0) {
            return;
        }
        this.needsSave = true;
        for (int i = 0; i < pruneCount; i++) {
            historicalRecords.remove(0);
        }
    }

    public final int getActivityCount() {
        int size;
        synchronized (this.lock) {
            size = this.activities.size();
        }
        return size;
    }

    public final int getActivityIndex(ResolveInfo activity) {
        int index = -1;
        List activities = this.activities;
        int activityCount = activities.size();
        int i = 0;
        while (i < activityCount) {
            // Matches by reference, not equals, so only the same ResolveInfo object held in the
            // list is found; otherwise -1 is returned.
            if (((ResolveInfoWeight) activities.get(i)).resolveInfo == activity) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo = null;
        synchronized (this.lock) {
            resolveInfo = ((ResolveInfoWeight) this.activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent) {
        synchronized (this.lock) {
            // Passing the same Intent object again does nothing, keeping the list and its order.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    PackageManager packageManager = this.context.getPackageManager();
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                    int resolveInfoCount = resolveInfoList.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        ResolveInfo matchingInfo = resolveInfoList.get(i);
                        this.activities.add(new ResolveInfoWeight(this, matchingInfo));
                    }
                    sortActivities();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setVetoListener(VetoListener vetoListener) {
        this.vetoListener = vetoListener;
    }

    public final Intent chooseActivity(int index) {
        Intent defaultIntent = null;

        ResolveInfoWeight info = (ResolveInfoWeight) this.activities.get(index);
        ComponentName chosenName = new ComponentName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
        // A copy of the current intent made explicit with the chosen component, so the stored
        // intent is left unchanged.
        defaultIntent = new Intent(this.intent);
        defaultIntent.setComponent(chosenName);
        // A veto returns null before any history is recorded.
        if (this.vetoListener != null) {
            boolean choiceVetoed = this.vetoListener.isVetoed();
            if (choiceVetoed) {
                return null;
            }
        }

        // Each plain choice counts with weight 1.
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F);
        addHistoricalRecord(historicalRecord);
        return defaultIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo = null;
        synchronized (this.lock) {
            // Index 0 is the top of the sorted list; null when no activity matches.
            if (!this.activities.isEmpty()) {
                resolveInfo = ((ResolveInfoWeight) this.activities.get(0)).resolveInfo;
            }
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        float weight = 1.0F;
        ResolveInfoWeight newDefaultInfo = (ResolveInfoWeight) this.activities.get(index);
        ResolveInfoWeight oldDefaultInfo = (ResolveInfoWeight) this.activities.get(0);
        if (oldDefaultInfo != null) {
            // The record's weight is the gap between the current first and the new default plus 5;
            // for example weights 3 and 1 give 7.
            weight = (oldDefaultInfo.weight - newDefaultInfo.weight) + 5.0F;
        }
        HistoricalRecord historicalRecord = new HistoricalRecord(new ComponentName(newDefaultInfo.resolveInfo.activityInfo.packageName, newDefaultInfo.resolveInfo.activityInfo.name), System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
}
