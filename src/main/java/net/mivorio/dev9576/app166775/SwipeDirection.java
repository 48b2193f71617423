/*
 * Three constants, NONE, DOWN and UP; LifecycleHooks refers to NONE.
 */
package net.mivorio.dev9576.app166775;

public enum SwipeDirection {
  NONE, DOWN, UP
}
