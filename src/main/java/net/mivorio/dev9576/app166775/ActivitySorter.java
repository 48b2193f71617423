/*
 * Contract for reordering an activity list using a list of historical records.
 */
package net.mivorio.dev9576.app166775;

import java.util.List;

public interface ActivitySorter {
    public void sortByHistory(List activities, List historicalRecords);
}
