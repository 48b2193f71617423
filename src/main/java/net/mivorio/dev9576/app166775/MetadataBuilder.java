/*
 * Collects track metadata strings for a MetadataResult. Each setter turns null into "" and returns
 * the builder so calls can be chained, and build() passes the builder itself to the MetadataResult
 * constructor.
 */
package net.mivorio.dev9576.app166775;

public final class MetadataBuilder {
   String title = "";
   String artist = "";
   String album = "";
   String writer = "";
   String year = "";
   String genre = "";

   public final MetadataBuilder setTitle(String value) {
      // Null becomes "", here and in every other setter, so no field of a built result is null.
      if(value == null) {
         value = "";
      }

      this.title = value;
      return this;
   }

   public final MetadataBuilder setArtist(String value) {
      if(value == null) {
         value = "";
      }

      this.artist = value;
      return this;
   }

   public final MetadataBuilder setAlbum(String value) {
      if(value == null) {
         value = "";
      }

      this.album = value;
      return this;
   }

   public final MetadataBuilder setWriter(String value) {
      if(value == null) {
         value = "";
      }

      this.writer = value;
      return this;
   }

   public final MetadataBuilder setYear(String value) {
      if(value == null) {
         value = "";
      }

      this.year = value;
      return this;
   }

   public final MetadataBuilder setGenre(String value) {
      if(value == null) {
         value = "";
      }

      this.genre = value;
      return this;
   }

   public final MetadataResult build() {
      return new MetadataResult(this);
   }
}
