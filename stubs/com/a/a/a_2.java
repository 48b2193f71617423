// Stand-in for the obfuscated outside class com.a.a.a_2, which no registry serves: an XML parser
// built from an array of rules (com.a.a.a.b) that hands each matching element, with its attributes
// and text, to its rules together with a user object. It runs on Android's XmlPullParser. Written
// for this project from RssService's calls.
package com.a.a;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {

    /** The namespace-aware factory every parse takes its pull parser from. */
    public static final XmlPullParserFactory a;

    static {
        try {
            a = XmlPullParserFactory.newInstance();
            a.setNamespaceAware(true);
        } catch (XmlPullParserException e) {
            throw new d(e);
        }
    }

    private final Map<String, List<b>> rules = new HashMap<String, List<b>>();
    private volatile boolean stopped;

    public a_2(b[] rules) {
        for (b rule : rules) {
            List<b> list = this.rules.get(rule.getPath());
            if (list == null) {
                list = new ArrayList<b>();
                this.rules.put(rule.getPath(), list);
            }
            list.add(rule);
        }
    }

    /** Stops a parse in progress: it returns before the next XML event. */
    public void a() {
        stopped = true;
    }

    /**
     * Parses the document in source (its encoding taken from the document) and hands each element
     * that a rule matches to that rule. The stream is left open. Throws d when the stream cannot be
     * read or the document is not well-formed.
     */
    public void a(InputStream source, Object userObject) {
        try {
            XmlPullParser parser = a.newPullParser();
            parser.setInput(source, null);
            StringBuilder path = new StringBuilder();
            ArrayDeque<Integer> parentLengths = new ArrayDeque<Integer>();
            ArrayDeque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    parentLengths.push(path.length());
                    path.append('/').append(name(parser.getNamespace(), parser.getName()));
                    texts.push(new StringBuilder());
                    List<b> matched = rules.get(path.toString());
                    if (matched != null) {
                        Map<String, String> attributes = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(name(parser.getAttributeNamespace(i), parser.getAttributeName(i)),
                                    parser.getAttributeValue(i));
                        }
                        for (b rule : matched) {
                            rule.onStart(attributes, userObject);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String text = texts.pop().toString();
                    List<b> matched = rules.get(path.toString());
                    if (matched != null) {
                        for (b rule : matched) {
                            rule.onEnd(text, userObject);
                        }
                    }
                    path.setLength(parentLengths.pop());
                }
            }
        } catch (XmlPullParserException e) {
            throw new d(e);
        } catch (IOException e) {
            throw new d(e);
        }
    }

    private static String name(String namespace, String localName) {
        return namespace == null || namespace.length() == 0 ? localName : "{" + namespace + "}" + localName;
    }
}
