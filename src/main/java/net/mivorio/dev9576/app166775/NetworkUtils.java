/*
 * Static network helpers: an HTTP HEAD reachability probe, resolution of a possibly relative media
 * URL against a base, and two checks on the active connection from ConnectivityManager. The
 * connection checks treat a non-roaming Wi-Fi or Ethernet link as unmetered, and any other
 * connected link counts as metered.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
   public static boolean isUrlReachable(String url) {
      boolean reachable = false;
      // A null or empty URL returns false without opening a connection. Otherwise only a 200
      // response to HEAD counts, and any parse or I/O failure is printed and yields false.
      if(url != null && url.length() > 0) {
         try {
            HttpURLConnection connection = (HttpURLConnection)(new URI(url)).toURL().openConnection();
            try {
               connection.setRequestMethod("HEAD");
               if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                  reachable = true;
               }
            } finally {
               // Runs even when getResponseCode throws.
               connection.disconnect();
            }
         } catch (URISyntaxException e) {
            e.printStackTrace();
         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else {
         return false;
      }

      return reachable;
   }

   public static String resolveUrl(String url, String baseUrl) {
      String emptyResult = "";
      String result;
      if(url == null) {
         result = emptyResult;
      } else {
         boolean absolute;
         // URLs starting with http:, https: or rtsp:, ignoring case, are already absolute and are
         // returned unchanged.
         if((url.length() <= 4 || !"http:".equalsIgnoreCase(url.substring(0, 5))) && (url.length() <= 5 || !"https:".equalsIgnoreCase(url.substring(0, 6))) && (url.length() <= 4 || !"rtsp:".equalsIgnoreCase(url.substring(0, 5)))) {
            absolute = false;
         } else {
            absolute = true;
         }

         if(absolute) {
            result = url;
         } else {
            try {
               URI resolved = (new URI(baseUrl)).resolve(new URI(url));
               if(resolved != null) {
                  result = resolved.toString();
                  if(!URLUtil.isValidUrl(result)) {
                     result = emptyResult;
                  }
               } else {
                  result = "";
               }
            } catch (URISyntaxException e) {
               e.printStackTrace();
               result = emptyResult;
            }
         }
      }

      return result;
   }

   // True only when connected over something other than a non-roaming Wi-Fi or Ethernet link.
   public static boolean isMeteredConnection(Context context) {
      NetworkInfo info = getActiveNetworkInfo(context);
      boolean unmetered = info != null && !info.isRoaming() && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);

      boolean result = false;
      if(!unmetered) {
         // Reached only for links that are not unmetered. The result is whether the network is
         // connected, and with no active network it is false.
         info = getActiveNetworkInfo(context);
         if(info != null) {
            result = info.isConnected();
         }
      }

      return result;
   }

   // True when connected over a non-roaming Wi-Fi or Ethernet link, which polls use freely.
   public static boolean isWifiConnected(Context context) {
      NetworkInfo info = getActiveNetworkInfo(context);
      return info != null && !info.isRoaming() && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);
   }

   /**
    * Can return null when there is no active network, and both callers check for that.
    */
   private static NetworkInfo getActiveNetworkInfo(Context context) {
      return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
   }
}
