/*
 * Mutable field holder tied to an owning ItemSource, with empty-string defaults and an empty item
 * list.
 */
package net.mivorio.dev9576.app166775;

import java.util.ArrayList;
import java.util.List;

final class ItemBuilder {
   final ItemSource owner;
   String title;
   String url;
   String imageUrl;
   String artist;
   List items;

   private ItemBuilder(ItemSource owner) {
      this.owner = owner;
      this.title = "";
      this.url = "";
      this.imageUrl = "";
      this.artist = "";
      this.items = new ArrayList();
   }

   /**
    * The byte parameter's value is ignored; it only gives this constructor a different signature.
    */
   ItemBuilder(ItemSource owner, byte marker) {
      this(owner);
   }
}
