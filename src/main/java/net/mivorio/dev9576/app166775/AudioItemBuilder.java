/*
 * Mutable set of track fields that build() turns into an AudioItem. It starts either from defaults
 * or from a copy of an existing item.
 */
package net.mivorio.dev9576.app166775;

public final class AudioItemBuilder {
   String title;
   String url;
   String artist;
   SourceType sourceType;
   String album;
   String publicationDate;
   String trackDescription;
   int duration;

   /**
    * Defaults are empty strings, the URI source type and zero duration, so no field starts null.
    */
   public AudioItemBuilder() {
      this.title = "";
      this.url = "";
      this.artist = "";
      this.sourceType = SourceType.URI;
      this.album = "";
      this.publicationDate = "";
      this.trackDescription = "";
      this.duration = 0;
   }

   /**
    * Reads item's fields directly, so a null item throws NullPointerException. The defaults
    * assigned first are all overwritten by the copy.
    */
   public AudioItemBuilder(AudioItem item) {
      this.title = "";
      this.url = "";
      this.artist = "";
      this.sourceType = SourceType.URI;
      this.album = "";
      this.publicationDate = "";
      this.trackDescription = "";
      this.duration = 0;
      this.title = item.title;
      this.url = item.url;
      this.artist = item.artist;
      this.sourceType = item.sourceType;
      this.album = item.album;
      this.publicationDate = item.publicationDate;
      this.trackDescription = item.trackDescription;
      this.duration = item.duration;
   }

   public final AudioItem build() {
      // Hands this builder to a new AudioItem on each call.
      return new AudioItem(this, (byte) 0);
   }
}
