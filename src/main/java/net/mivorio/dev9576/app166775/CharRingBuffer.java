/*
 * Fixed-size circular character buffer whose length is a power of two, so indexes wrap with a
 * bitmask instead of a modulo. head is the slot of the first character and count says how many
 * follow it. Both add methods overwrite once the buffer is full, so it never grows. endsWith
 * compares the newest characters with a given sequence.
 */
package net.mivorio.dev9576.app166775;

import java.util.NoSuchElementException;

public final class CharRingBuffer  {
   final char[] buffer;
   int head;
   int count;
   int mask;

   public CharRingBuffer(int capacity) {
      int size = 4;
      // round the capacity up to the next power of two, at least 4
      if(capacity >= 4) {
         --capacity;
         int bits1 = capacity | capacity >>> 1;
         int bits2 = bits1 | bits1 >>> 2;
         int bits4 = bits2 | bits2 >>> 4;
         int bits8 = bits4 | bits4 >>> 8;
         int bits16 = bits8 | bits8 >>> 16;
         size = bits16 + 1;
      }

      this.buffer = new char[size];
      // The mask is length minus one, e.g. 7 for 8 slots, so (i & mask) wraps any index into
      // range, including -1 to the last slot.
      this.mask = this.buffer.length - 1;
   }

   public final int remainingCapacity() {
      return this.buffer.length - this.count;
   }

   public final void addFirst(char c) {
      // When full, the slot before head is the last character's slot, so the newest character is
      // overwritten and count stays at the length.
      this.head = this.head - 1 & this.mask;
      this.buffer[this.head] = c;
      if(this.count != this.buffer.length) {
         ++this.count;
      }

   }

   public final boolean endsWith(CharSequence sequence) {
      boolean matches = false;
      if(this.count >= sequence.length()) {
         int length = sequence.length();
         // start is the slot of the first of the last length characters; it may run past the array
         // end, and the mask wraps it. An empty sequence always matches.
         int start = this.head + (this.count - sequence.length());

         for(int i = 0; i < length; ++i) {
            if(this.buffer[start + i & this.mask] != sequence.charAt(i)) {
               return matches;
            }
         }

         matches = true;
      }

      return matches;
   }

   public final boolean endsWith(char[] chars) {
      boolean matches = false;
      if(this.count >= chars.length) {
         int length = chars.length;
         int start = this.head + (this.count - chars.length);

         for(int i = 0; i < length; ++i) {
            if(this.buffer[start + i & this.mask] != chars[i]) {
               return matches;
            }
         }

         matches = true;
      }

      return matches;
   }

   public final char removeFirst() {
      if(this.count == 0) {
         throw new NoSuchElementException();
      } else {
         char c = this.buffer[this.head];
         this.head = this.head + 1 & this.mask;
         --this.count;
         return c;
      }
   }

   // when full, the oldest character is overwritten
   public final boolean addLast(char c) {
      // When full, this slot equals head, so head moves forward to keep the first-to-last order.
      this.buffer[this.head + this.count & this.mask] = c;
      if(this.count == this.buffer.length) {
         this.head = this.head + 1 & this.mask;
      } else {
         ++this.count;
      }

      return true;
   }

   public final char peekFirst() {
      char c;
      if(this.count == 0) {
         // Returns the char 0 when empty, which looks the same as a stored 0.
         c = 0;
      } else {
         c = this.buffer[this.head];
      }

      return c;
   }

   public final char peekLast() {
      char c;
      if(this.count == 0) {
         c = 0;
      } else {
         c = this.buffer[this.head + this.count - 1 & this.mask];
      }

      return c;
   }

   @Override
   public final String toString() {
      char[] chars = new char[this.count];
      if(this.count > 0) {
         int tail = this.head + this.count & this.mask;
         // If head is below tail, the characters are contiguous. If head is 0 and not below tail,
         // the buffer is full and tail has wrapped to 0, so one copy suffices. Otherwise the copy
         // splits in two. Example: length 8, head 6, count 4 gives tail 2, copying slots 6 to 7,
         // then 0 to 1.
         if(this.head < tail) {
            System.arraycopy(this.buffer, this.head, chars, 0, this.count);
         } else if(this.head == 0) {
            System.arraycopy(this.buffer, 0, chars, 0, this.count);
         } else if(this.head >= tail) {
            int firstPart = this.buffer.length - this.head;
            System.arraycopy(this.buffer, this.head, chars, 0, firstPart);
            System.arraycopy(this.buffer, 0, chars, firstPart, tail);
         }
      }

      return new String(chars);
   }
}
