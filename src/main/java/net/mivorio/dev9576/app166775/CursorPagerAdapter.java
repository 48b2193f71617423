/*
 * Fragment pager adapter backed by a Cursor, creating one fragment per row through the subclass's
 * createFragment. Rows are keyed by their integer _id column. instantiateItem records each page
 * object's id and that id's latest position, getItemPosition maps an object back through those
 * records, and destroyItem forgets the object. With a null cursor the adapter reports zero pages.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
   protected Context context;
   protected Cursor cursor;
   protected boolean cursorValid;
   /**
    * Maps an _id to the position it was last instantiated at; entries here are only added or
    * overwritten.
    */
   protected SparseIntArray idMap = new SparseIntArray();
   protected int idColumn;
   /**
    * Maps each live page object to the _id it was created for; destroyItem removes its key.
    */
   protected HashMap objectPositions = new HashMap();

   public CursorPagerAdapter(Context context, FragmentManager manager, Cursor cursor) {
      super(manager);
      boolean hasCursor;
      if(cursor != null) {
         hasCursor = true;
      } else {
         hasCursor = false;
      }

      this.cursor = cursor;
      this.cursorValid = hasCursor;
      this.context = context;
      int columnIndex;
      if(hasCursor) {
         // getColumnIndexOrThrow throws here if the cursor has no _id column.
         columnIndex = cursor.getColumnIndexOrThrow("_id");
      } else {
         columnIndex = -1;
      }

      this.idColumn = columnIndex;
   }

   public abstract Fragment createFragment(Cursor cursor);

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      this.objectPositions.remove(object);
      super.destroyItem(container, position, object);
   }

   @Override
   public int getCount() {
      int count;
      if(this.cursorValid) {
         count = this.cursor.getCount();
      } else {
         count = 0;
      }

      return count;
   }

   @Override
   public Fragment getItem(int position) {
      Fragment fragment = null;
      if(this.cursorValid) {
         // The cursor is moved first so createFragment reads the row at this position. Returns
         // null when there is no cursor.
         this.cursor.moveToPosition(position);
         fragment = this.createFragment(this.cursor);
      }

      return fragment;
   }

   @Override
   public long getItemId(int position) {
      long id;
      if(this.cursorValid && this.cursor.moveToPosition(position)) {
         // The id is read as an int and widened to long. If the move fails, the base class's
         // position-based id is used.
         id = this.cursor.getInt(this.idColumn);
      } else {
         id = super.getItemId(position);
      }

      return id;
   }

   @Override
   public int getItemPosition(Object object) {
      Integer id = (Integer)this.objectPositions.get(object);
      int position;
      // Objects with no recorded id, or no idMap entry for it, are treated as gone.
      if(id == null || this.idMap == null) {
         position = POSITION_NONE;
      } else {
         // Example: an object created for _id 42 at position 3 returns 3; after a later
         // instantiateItem puts 42 at position 5, it returns 5.
         position = this.idMap.get(id.intValue(), POSITION_NONE);
      }

      return position;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      if(!this.cursorValid) {
         throw new IllegalStateException("this should only be called when the cursor is valid");
      } else if(!this.cursor.moveToPosition(position)) {
         throw new IllegalStateException("couldn't move cursor to position " + position);
      } else {
         // The id is read before the base call, since that call may invoke getItem, which moves
         // the cursor.
         int id = this.cursor.getInt(this.idColumn);
         Object item = super.instantiateItem(container, position);
         this.objectPositions.put(item, Integer.valueOf(id));
         this.idMap.put(id, position);
         return item;
      }
   }
}
