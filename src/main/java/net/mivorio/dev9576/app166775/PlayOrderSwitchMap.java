/*
 * Maps each PlayOrder constant's ordinal to a case number from 1 to 3, for switch statements on
 * PlayOrder.
 */
package net.mivorio.dev9576.app166775;

final class PlayOrderSwitchMap {
    static final int[] playOrderSwitchMap = new int[PlayOrder.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time leaves its slot at 0
        // instead of failing class initialization.
        try {
            playOrderSwitchMap[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playOrderSwitchMap[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            playOrderSwitchMap[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
