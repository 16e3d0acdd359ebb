// Stand-in for Couchbase Lite's CouchbaseLiteException (not served by any registry): an error with
// a domain and a numeric code (HTTP errors use 10000 + the HTTP status, e.g. 10401).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final String DOMAIN = "CouchbaseLite";

    private final String domain;
    private final int code;

    public CouchbaseLiteException(String message) {
        this(message, null, DOMAIN, 0);
    }

    public CouchbaseLiteException(String message, int code) {
        this(message, null, DOMAIN, code);
    }

    public CouchbaseLiteException(String message, Throwable cause, String domain, int code) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() { return domain; }

    public int getCode() { return code; }

    @Override
    public String toString() {
        return "CouchbaseLiteException{" + domain + "," + code + ",'" + getMessage() + "'}";
    }
}
