package net.mivorio.dev9576.app166775;

public final class CacheItemBuilder {
   String path;
   CacheState state;
   boolean downloaded;
   int positionMs;

   /**
    * Only path gets a default. state stays null, downloaded false and positionMs 0.
    */
   public CacheItemBuilder() {
      this.path = "";
   }

   /**
    * item must not be null, because its fields are read directly.
    */
   public CacheItemBuilder(CacheItem item) {
      this.path = "";
      this.positionMs = item.positionMs;
      this.state = item.state;
      this.downloaded = item.downloaded;
      this.path = item.path;
   }

   public final CacheItem build() {
      return new CacheItem(this, (byte) 0);
   }
}
