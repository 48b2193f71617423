/*
 * Callback that receives a loaded MetadataResult.
 */
package net.mivorio.dev9576.app166775;

public interface MetadataListener {
   void onMetadataLoaded(MetadataResult result);
}
