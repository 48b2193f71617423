/*
 * Cubic ease-out: time 0 returns 0, and time equal to duration returns change.
 */
package net.mivorio.dev9576.app166775;

public final class EasingUtil {
   // cubic ease-out starting at zero
   public static float easeOut(float time, float change, float duration) {
      float t = time / duration - 1.0F;
      return (t * (t * t) + 1.0F) * change + 0.0F;
   }
}
