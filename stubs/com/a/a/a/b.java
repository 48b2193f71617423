// Stand-in for the obfuscated outside type com.a.a.a.b, which no registry serves: one rule of the
// XML parser com.a.a.a_2. Written for this project from RssService's calls.
package com.a.a.a;

import java.util.Map;

public interface b {

    /**
     * The element path this rule matches, from the root: "/rss/channel/item". A namespaced element
     * is written {namespaceURI}localName: "/{http://www.w3.org/2005/Atom}feed".
     */
    String getPath();

    /**
     * A matching element starts. Its attributes are keyed by name, a namespaced one as
     * {namespaceURI}localName.
     */
    void onStart(Map<String, String> attributes, Object userObject);

    /** A matching element ends; text is its own character data, as found. */
    void onEnd(String text, Object userObject);
}
