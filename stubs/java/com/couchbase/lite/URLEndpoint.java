// Stand-in for Couchbase Lite's URLEndpoint (not served by any registry): a Sync Gateway database
// URL; ws/wss are reached over http/https.
package com.couchbase.lite;

import java.net.URI;

public final class URLEndpoint implements Endpoint {
    private final URI url;

    public URLEndpoint(URI url) {
        if (url == null) throw new IllegalArgumentException("url must not be null");
        String scheme = url.getScheme() == null ? "" : url.getScheme().toLowerCase();
        if (!scheme.equals("ws") && !scheme.equals("wss") && !scheme.equals("http") && !scheme.equals("https")) {
            throw new IllegalArgumentException("Invalid scheme for URLEndpoint url (" + url + "); must be ws or wss");
        }
        this.url = url;
    }

    public URI getURL() { return url; }

    @Override
    public String toString() { return "URLEndpoint{" + url + "}"; }
}
