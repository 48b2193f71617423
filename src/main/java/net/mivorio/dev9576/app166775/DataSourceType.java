/*
 * Kinds of data source MediaPlayerWrapper records; NONE after construction and after reinitialize.
 */
package net.mivorio.dev9576.app166775;

public enum DataSourceType {
   NONE,
   FILE_DESCRIPTOR,
   PATH_OR_URL,
   CONTENT_URI;
}
