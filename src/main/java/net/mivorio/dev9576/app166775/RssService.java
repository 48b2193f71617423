/*
 * Downloads and parses one feed for each intent on the IntentService worker thread, storing
 * entries through a FeedSaver for the channel given in the extras. Each request broadcasts
 * FEED_STARTING and records the refresh start time for its channel in shared preferences. It then
 * fetches the URL, sniffs the first bytes to pick RDF, RSS or Atom handlers (or takes only
 * RSS-with-media handlers for the FLICKR_ACTIVITY path) and runs the parser. The static
 * currentParser lets onDestroy reach the running parse, and the static serviceCount decides when
 * FEED_PROCESSED is broadcast. Errors are posted to a Handler made on the main thread.
 */
package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.input.CountingInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
	/**
	 * Published before each parse and cleared afterwards or by onDestroy. A parse counts as
	 * complete only if this still points to the same parser when parsing returns.
	 */
	private static a_2 currentParser = null;
	/**
	 * Incremented after each FEED_STARTING broadcast and decremented after the fetch;
	 * FEED_PROCESSED is sent only when it drops back to 0.
	 */
	private static int serviceCount;

    private long channelId = -1;
    private String url = "";

	private WeakReference handlerRef;
	/** Keeps the Handler of handlerRef reachable while the service lives. */
	private Handler handler;

    private FeedSaver feedSaver = null;
    private FeedHelper feedHelper;
    
    /**
     * Runs on the worker thread and hands the message to the Handler created in onCreate.
     */
    private void postError(final String error) {
        // Does nothing if onCreate has not run yet or the Handler has been collected.
        if (handlerRef != null) {
            Handler h = (Handler) handlerRef.get();
            if (h != null) {
                h.post(new ShowErrorRunnable(this, error));
            }
        }
    }

    public RssService() {
        super("RssService");
        this.channelId = -1;
        this.url = "";
        this.handlerRef = null;
        this.feedSaver = null;
        this.feedHelper = new FeedHelper();
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Built in onCreate, which runs on the main thread, so posted error runnables run there
		// too.
		handlerRef = new WeakReference(handler = new Handler());
	}

	@Override
    public void onDestroy() {
		// Read once: the worker may clear currentParser meanwhile.
		a_2 parser = currentParser;
		if (parser != null) {
		    // Calls a() on the running parser, then clears the shared field. When the worker's
		    // parse returns, its identity check then finds a different value and reports the parse
		    // as not completed, so no pruning happens.
		    parser.a();
		    currentParser = null;
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        url = "";

        if (extras != null)
        {
            // Missing keys give defaults: channel id 0, URL null and false for the flags.
            channelId = extras.getLong("CHANNEL_ID");
            url = extras.getString("URL");
            boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");

            boolean flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);

            boolean youTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);

            // YouTube feeds give the handlers mediaSupport false, but FeedSaver still stores
            // media, because storeMedia below ORs youTubeFeed back in.
            if (youTubeFeed)
            	mediaSupport = false;

            Intent i = new Intent();
            i.setAction("net.mivorio.dev9576.app166775.intent.action.FEED_STARTING");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("URL", url);
            i.putExtra("STARTING", true);
            sendBroadcast(i);

            serviceCount++;

            // Taken before the fetch. It is the prune cutoff further down: rows of this channel
            // with an earlier last_update are deleted.
            String strDateBeforeRefresh = DateHelper.getCurrentDate();

            String channelKey = String.valueOf(channelId);

            SharedPreferences prefs = null;
            SharedPreferences.Editor editor = null;

            // One entry per channel, keyed by the channel id as text; for example, channel 42 gets
            // key "42" with the date of its latest refresh start.
            prefs = this.getSharedPreferences("net.mivorio.dev9576.app166775.RssRefreshDates", Context.MODE_PRIVATE);

            if (prefs != null)
            {
                editor = prefs.edit();

                if (editor != null)
                {
                    editor.putString(channelKey, strDateBeforeRefresh);
                    editor.commit();
                }
            }

            {
                a_2 parser = currentParser;
                boolean parsed = false;

            	if (flickrActivity == false) {
                    final ContentResolver cr = this.getContentResolver();

                    final String feedUrl = url;
                    final boolean storeMedia = mediaSupport || youTubeFeed;
                    boolean pinterest = false;
                    if (feedUrl != null && !feedUrl.equals("") && feedUrl.contains("www.pinterest.com")) {
                        pinterest = true;
                        
                    }

					final FeedSaver feedSaver = this.feedSaver = new FeedSaver(cr, channelId, storeMedia, pinterest);

                    System.setProperty("httpclient.useragent", "Mozilla/5.0 (net.mivorio.dev9576.app166775)");

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams params = httpClient.getParams();
                    HttpGet request = null;

					try {
		                request = new HttpGet(feedUrl);
						// The socket times out after 10000 ms. Redirects are not followed, so the
						// body of a redirect response is what gets parsed.
						params.setParameter("http.socket.timeout", new Integer(10000));
						params.setParameter("http.useragent", "Mozilla/5.0 (net.mivorio.dev9576.app166775)");
			            HttpClientParams.setRedirecting(params, false);

	                    HttpResponse response = httpClient.execute(request);

	                    InputStream is = response.getEntity().getContent();

	                    Header encoding = response.getFirstHeader("Content-Encoding");

	                    // The body is unzipped only when the server declares gzip; any other
	                    // encoding is read as is.
	                    if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
	                        is = new GZIPInputStream(is);
	                    }

	                    PushbackInputStream pushbackInputStream = null;

	                    try {
    	                    CountingInputStream countingInputStream = new CountingInputStream(is);
    		                // A 1024-byte pushback buffer holds the whole sniffed prefix, so all
    		                // of it can be pushed back.
    		                pushbackInputStream = new PushbackInputStream(countingInputStream, 1024);
    		                
    		                final byte[] firstBit = new byte[1024];
    		                // Reads at most 1024 bytes, and possibly fewer or none; the marker
    		                // checks below look only at this prefix.
    		                final int amountRead = pushbackInputStream.read(firstBit);
    		                final String first = new String(firstBit);

                            final boolean bRDF = first.contains("<rdf:RDF");
                            final boolean bAtom = first.contains("<feed");
    		                final boolean bRSS = first.contains("<rss");

    		                if (amountRead > 0) {
    		                    // Puts back exactly the bytes read, so the parser sees the stream
    		                    // from its first byte.
    		                    pushbackInputStream.unread(firstBit, 0, amountRead);
    		                }

                            // Unknown feed type: try both RSS and Atom
                            boolean rss = true;
                            boolean atom = true;
    		                // For example, a prefix with only "<rss" gives rss true and atom
    		                // false. A prefix with only "<rdf:RDF" makes both false, so only the
    		                // two RDF handlers are added. A prefix with none of the markers keeps
    		                // both true.
    		                if (bRDF || bAtom || bRSS)
    		                {
    		                    rss = bRSS;
    		                    atom = bAtom;
    		                }
                    
    		                // Handlers are added in a fixed order: RDF channel and item, then RSS,
    		                // then Atom.
    		                final List<com.a.a.a.b> ruleList = new ArrayList<com.a.a.a.b>();

    		                if (bRDF) {
                                feedHelper.addHandlers(ruleList, new RdfChannelHandler(), mediaSupport, youTubeFeed, true);

                                feedHelper.addHandlers(ruleList, new RdfItemHandler(), mediaSupport, youTubeFeed, true);
    		                }

                            if (rss) {
                                feedHelper.addHandlers(ruleList, new RssHandler(mediaSupport), mediaSupport, youTubeFeed, true);
                            }

                            if (atom) {
                                feedHelper.addHandlers(ruleList, new AtomHandler(), mediaSupport, youTubeFeed, true);
                            }

                            final com.a.a.a.b[] rules = ruleList.toArray(new com.a.a.a.b[ruleList.size()]);
                            parser = new a_2(rules);
                            // Set before parsing starts, so onDestroy can reach a parse that is
                            // still running.
                            currentParser = parser;
                            parser.a(pushbackInputStream, feedSaver);
                            // Left false when an exception is thrown or when onDestroy swapped the
                            // shared parser.
                            parsed = currentParser == parser;
	                    }
	                    catch (com.a.a.d e) {
	                        // XML parse failures get their own message. Other exceptions from
	                        // reading or parsing post their message, and the stream is still
	                        // closed in finally.
	                        postError(this.getString(R.string.error_parsing_xml));
	                    }
	                    catch (Exception ex) {
	                        postError(ex.getMessage());
	                    }
	                    finally {
	                        if (pushbackInputStream != null) {
	                            pushbackInputStream.close();
	                        }
	                        is.close();
	                    }
					}
		            catch(UnknownHostException uhe)	{
		            	// UnknownHostException is an IOException, so it must be caught before the
		            	// IOException clause to get its own message.
		            	postError(getString(R.string.unable_to_resolve_host));
		            }
		            catch (IOException e) {
	                    postError(e.getMessage());
		            }
					catch (IllegalArgumentException e) {
						postError(e.getMessage());
					}
					catch (IllegalStateException e)	{
	                    postError(getString(R.string.invalid_url_unable_to_process_data));
					}
					// Runs after success and after every caught failure.
					httpClient.getConnectionManager().shutdown();
                }
                else {
                    // The FLICKR_ACTIVITY path: media is always stored, no Pinterest flag, no feed
                    // sniffing, and only the RSS handler with media on and the YouTube flag off.
                    final ContentResolver cr = this.getContentResolver();

                    final String feedUrl = url;
                    final boolean storeMedia = true;
					final FeedSaver feedSaver = this.feedSaver = new FeedSaver(cr, channelId, storeMedia, false);

                    // Sets the user agent only through the system property; no http.useragent
                    // parameter is set on this path.
                    System.setProperty("httpclient.useragent", "net.mivorio.dev9576.app166775");

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams params = httpClient.getParams();
                    HttpGet request = null;

                    try {
                        request = new HttpGet(feedUrl);
                        params.setParameter("http.socket.timeout", new Integer(10000));
                        HttpClientParams.setRedirecting(params, false);

                        HttpResponse response = httpClient.execute(request);

                        InputStream is = response.getEntity().getContent();

                        Header encoding = response.getFirstHeader("Content-Encoding");

                        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
                            is = new GZIPInputStream(is);
                        }

                        PushbackInputStream pushbackInputStream = null;

                        try {
                            pushbackInputStream = new PushbackInputStream(is, 1024);

                            final List<com.a.a.a.b> ruleList = new ArrayList<com.a.a.a.b>();

                            feedHelper.addHandlers(ruleList, new RssHandler(true), true, false, false);

                            final com.a.a.a.b[] rules = ruleList.toArray(new com.a.a.a.b[ruleList.size()]);
                            parser = new a_2(rules);
                            currentParser = parser;
                            parser.a(pushbackInputStream, feedSaver);
                            parsed = currentParser == parser;
                        }
                        catch (com.a.a.d e) {
                            postError(this.getString(R.string.error_parsing_xml));
                        }
                        catch (Exception ex) {
                            postError(ex.getMessage());
                        }
                        finally {
                            if (pushbackInputStream != null) {
                                pushbackInputStream.close();
                            }
                            is.close();
                        }
                    }
                    catch(UnknownHostException uhe)	{
                        postError(getString(R.string.unable_to_resolve_host));
                    }
                    catch (IOException e) {
                        postError(e.getMessage());
                    }
                    catch (IllegalArgumentException e) {
                        postError(e.getMessage());
                    }
                    catch (IllegalStateException e)	{
                        postError(getString(R.string.invalid_url_unable_to_process_data));
                    }
                    httpClient.getConnectionManager().shutdown();
                }
                
                // This runs after both branches whatever the fetch outcome, since their exceptions
                // are caught above. Only a parse that ran to its end (not stopped) prunes.
                serviceCount--;

                // Prunes only after a completed parse and only when asked. Rows of this channel
                // whose last_update is earlier than the pre-fetch date are removed.
                if (parsed && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                    ContentResolver cr = this.getContentResolver();
                    cr.delete(RssEntries.CONTENT_URI, "channel_id= ? AND last_update < ?", new String[] { String.valueOf(channelId), strDateBeforeRefresh });
                }

                if (serviceCount == 0)
                {
                    i = new Intent();
                    i.setAction("net.mivorio.dev9576.app166775.intent.action.FEED_PROCESSED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("URL", url);
                    i.putExtra("STARTING", false);
                    sendBroadcast(i);
                }

                // Clears the shared parser after every request, completed or not.
                if (currentParser != null) {
                    currentParser = null;
                }
            }
        }
    }
}
