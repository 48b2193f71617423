// Stand-in for the obfuscated outside class com.a.a.d, which no registry serves: the unchecked
// exception that a parse of com.a.a.a_2 throws when the document cannot be read or is not
// well-formed XML. Written for this project from RssService's calls.
package com.a.a;

public class d extends RuntimeException {

    public d(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
