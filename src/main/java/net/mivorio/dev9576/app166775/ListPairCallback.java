package net.mivorio.dev9576.app166775;

import java.util.List;

/**
 * Delivers two lists in one call; both are raw, untyped List values.
 */
public interface ListPairCallback {
    public void onResult(List list1, List list2);
}
