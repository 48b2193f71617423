/*
 * Parses color strings with Android's Color.parseColor after expanding shorthand hex forms.
 */
package net.mivorio.dev9576.app166775;

import android.graphics.Color;

public final class ColorUtil {
   // short "#RGB" and "#ARGB" forms are expanded by doubling each digit
   public static int parseColor(String color) {
      StringBuilder expanded;
      boolean hasHash;
      // 35 is '#'. A null color takes the path without a hash and reaches Color.parseColor
      // unchanged. An empty string throws at charAt(0).
      if(color == null || color.charAt(0) != 35) {
         hasHash = false;
      } else {
         hasHash = true;
      }

      String result;
      String normalized;
      resolved: {
         keepAsIs: {
            expandShort: {
               if(hasHash) {
                  // Only hashed strings of length 4 or 5 count as shorthand; other lengths, such
                  // as "#RRGGBB", pass through as given.
                  switch(color.length()) {
                  case 4:
                  case 5:
                     normalized = color;
                     break expandShort;
                  default:
                     break keepAsIs;
                  }
               }

               normalized = color;
               break resolved;
            }

            expanded = new StringBuilder();
            expanded.append("#");

            // Each digit is appended twice: "#F0A" becomes "#FF00AA", and "#8F0A" becomes
            // "#88FF00AA".
            for(int i = 1; i < color.length(); ++i) {
               char digit = color.charAt(i);
               StringBuilder next = new StringBuilder();
               next.append(expanded.append(digit).toString());
               next.append(digit);
               expanded = next;
            }

            normalized = expanded.toString();
            break resolved;
         }

         result = color;
         return Color.parseColor(result);
      }

      result = normalized;
      return Color.parseColor(result);
   }
}
