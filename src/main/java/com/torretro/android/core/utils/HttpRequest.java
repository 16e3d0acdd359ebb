/*
 * Wraps one Apache DefaultHttpClient that sends POST, GET and HEAD requests with a custom
 * User-Agent, asks for gzip and decompresses gzip replies. The constructor builds the client once,
 * then each request method runs a call and stores its results (status code, body text, content
 * type, length) in fields that the getters read afterward. Those fields are shared across
 * requests, so each call overwrites what the last one left, though not every method resets every
 * field. Cookies persist across calls in the client's store until clearCookies empties it.
 */
package com.torretro.android.core.utils;

import android.os.Build;
import android.util.Log;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.LexiApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Http request.
 */
public class HttpRequest {

	private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;

	private LexiApplication mApplication;

	/**
	 * Only sendPost executes with this context; GET and HEAD run with the client's default
	 * context.
	 */
	private HttpContext mLocalContext;
	private HttpResponse mResponse = null;
	private HttpPost mHttpPost = null;
	private HttpGet mHttpGet = null;
	private HttpHead mHttpHead = null;
	private DefaultHttpClient mHttpClient;
	private int mResponseCode;
	private String mResponseString;
	private String mResponseContentType;
	/**
	 * A Long rather than a long, so it stays null when no length was found.
	 */
	private Long mContentLength;

	/**
	 * Compared with the update_server string resource using String.equals, so the text must match
	 * exactly to count as production.
	 */
	private static final String PRODUCTION = "https://update.vendor.example"; // production

	public HttpRequest(final LexiApplication application) {

		this(application, DEFAULT_CONNECTION_TIMEOUT);
	}

	/**
	 * Class constructor.
	 * 
	 * @param application
	 *            application reference.
	 * @param timeout
	 *            connection timeout.
	 */
	public HttpRequest(final LexiApplication application, int timeout) {

		mApplication = application;

		mLocalContext = new BasicHttpContext();

		HttpParams myParams = new BasicHttpParams();
		// A total of one connection and one per route means only a single connection is ever
		// pooled, so a response that is still open blocks the next request.
		myParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
		myParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(1));
		// Disabling Expect: 100-continue sends POST bodies at once instead of waiting for the
		// server's go-ahead.
		myParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

		HttpProtocolParams.setVersion(myParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(myParams, "utf8");
		SchemeRegistry schReg = new SchemeRegistry();
		
		// https always checks the certificate and host name; non-production servers may also use plain http
        if(application.getApplicationContext().getString(R.string.update_server).equals(PRODUCTION)) {
        	// In this branch only "https" is registered, so a plain http URL finds no registered
        	// scheme and the request fails.
        	schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        } else {
        	schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        	// Port 80 plain http is registered only when the update server is not the production
        	// URL.
        	schReg.register(new Scheme("http", new PlainSocketFactory(), 80));
        }

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(myParams, schReg);
		// The client takes its pool limits and protocol settings from myParams through the
		// connection manager.
		mHttpClient = new DefaultHttpClient(conMgr, myParams);

		// gzip encoding requests and decoding responses from server
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(final org.apache.http.HttpRequest request, final HttpContext context)
					throws HttpException, IOException {
				// A caller-supplied Accept-Encoding header wins; gzip is added only when none is
				// set.
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "gzip");
				}
			}
		});

		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response, final HttpContext context) throws HttpException,
					IOException {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// The match ignores case, so "GZIP" also triggers decoding; returning
						// after the first match wraps the entity exactly once.
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							// Responses without a gzip Content-Encoding pass through unchanged.
							response.setEntity(new GzipDecompressingEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});
	}

	public void clearCookies() {

		// The cookie store belongs to the client, so it is shared by every request made through
		// this instance.
		mHttpClient.getCookieStore().clear();
	}

	/**
	 * Aborts request.
	 */
	public void abort() {

		try {
			// Only the most recent POST can be aborted; GET and HEAD requests are not tracked
			// here.
			if (mHttpPost != null) {
				System.out.println("Abort.");
				mHttpPost.abort();
			}
		} catch (Exception e) {
			Log.e("AppLog", e.getMessage());
		}
	}

	/**
	 * Generates custom user agent string.
	 * 
	 * @return custom user agent string.
	 */
	public String getCustomUserAgent() {

		// For example: "<user_agent>/<version> MODEL(DEVICE) Android/<release> SQLite/<version>";
		// each part ends with a space except the last.
		String generateCustomUserAgent = mApplication.getResources().getString(R.string.user_agent) + "/"
				+ mApplication.getApplicationVersion() + " ";
		String deviceInfo = Build.MODEL + "(" + Build.DEVICE + ") ";
		String osInfo = "Android/" + Build.VERSION.RELEASE + " ";
		String dbInfo = "SQLite/" + AccountManager.SQLITE_VERSION;
		String aCustomUserAgent = generateCustomUserAgent + deviceInfo + osInfo + dbInfo;

		return aCustomUserAgent;
	}

	/**
	 * Perform POST operation.
	 * 
	 * @param url
	 *            the URL string.
	 * @param args
	 *            POST parameters.
	 * @param headerList
	 *            request headers.
	 * @return POST response.
	 */
	public HttpResponse sendPost(final String url, final List<NameValuePair> args, final List<NameValuePair> headerList)
			throws IOException {
		// The overloads each pass null for the inputs they do not use.
		return sendPost(url, args, headerList, null, null);
	}

	public HttpResponse sendPost(final String url, final List<NameValuePair> headerList, final String body)
			throws IOException {
		return sendPost(url, null, headerList, null, body);
	}

	public HttpResponse sendPost(final String url, final List<NameValuePair> headerList, final File file)
			throws IOException {
		return sendPost(url, null, headerList, file, null);
	}

	public HttpResponse sendPost(final String url, final List<NameValuePair> args, final List<NameValuePair> headerList,
			final File file, final String body) throws IOException {
		// The cookie policy is set on the shared client params, so it also stays in force for
		// later GET and HEAD calls.
		mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		mHttpPost = new HttpPost(url);

		// Set first so that a User-Agent entry in headerList replaces it, since setHeader
		// overwrites a header of the same name.
		mHttpPost.setHeader(HTTP.USER_AGENT, getCustomUserAgent());
		NameValuePair next;

		// headerList must not be null; an empty list adds nothing, and with duplicate names the
		// later entry wins.
		ListIterator<NameValuePair> headerIterator = headerList.listIterator();
		while (headerIterator.hasNext()) {
			next = headerIterator.next();
			mHttpPost.setHeader(next.getName(), next.getValue());
		}

		// Each setEntity replaces the previous one, so if several inputs are non-null the body
		// beats args and args beat file; for example, args plus body sends only the body.
		if (file != null) {
			mHttpPost.setEntity(new FileEntity(file, HTTP.DEFAULT_CONTENT_TYPE));
		}

		if (args != null) {
			mHttpPost.setEntity(new UrlEncodedFormEntity(args, HTTP.UTF_8));
		}

		if (body != null) {
			mHttpPost.setEntity(new StringEntity(body, HTTP.UTF_8));
		}

		mResponse = mHttpClient.execute(mHttpPost, mLocalContext);

		if (mResponse != null) {
			// Cleared before reading so values from an earlier request do not linger;
			// mResponseCode is not cleared and keeps its previous value if there is no status
			// line.
			mResponseString = null;
			mResponseContentType = null;
			mContentLength = null;
			if (mResponse.getStatusLine() != null) {
				mResponseCode = mResponse.getStatusLine().getStatusCode();
			}
			if (mResponse.getEntity() != null) {
				// The body stream is read here, so callers should use getResponseString rather
				// than reading the returned response's entity again.
				mResponseString = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
				if (mResponse.getEntity().getContentType() != null && mResponse.getEntity().getContentType().getValue() != null) {
					mResponseContentType = mResponse.getEntity().getContentType().getValue();
				}
			}			
			// Taken from the raw header, not from the entity, because a gzip-wrapped entity
			// reports -1; for example, "Content-Length: 512" gives 512. A 204 reply is skipped
			// since it has no body.
			if (mResponseCode != HttpStatus.SC_NO_CONTENT && mResponse.getFirstHeader(HTTP.CONTENT_LEN) != null) {
				/* We'll take it from the header */
				mContentLength = Long.parseLong(mResponse.getFirstHeader(HTTP.CONTENT_LEN).getValue());
				if (-1 == mContentLength) {
					mContentLength = Long.parseLong(mResponse.getFirstHeader("X-Uncompressed-Length").getValue());
				}
			}
		}

		return mResponse;
	}

	public String sendGet(final String url) throws IOException {
		// Passing null means no extra headers.
		return sendGet(url, null);
	}

	/**
	 * Sends GET request.
	 * 
	 * @param url
	 *            the URL string.
	 * @param headers
	 *            headers to set.
	 * @return GET response.
	 */
	public String sendGet(final String url, final Map<String, String> headers) throws IOException {

		mHttpGet = new HttpGet(url);
		// mContentLength is not touched here, and mResponseContentType keeps its previous value
		// when the entity has no content type.
		mResponseString = null;

		mHttpGet.setHeader(HTTP.USER_AGENT, getCustomUserAgent());

		if (headers != null) {
			for (String name : headers.keySet()) {
				// Applied after the User-Agent, so the map can override it.
				mHttpGet.setHeader(name, headers.get(name));
			}
		}

		// Runs without mLocalContext, but cookies still apply because the store belongs to the
		// client.
		mResponse = mHttpClient.execute(mHttpGet);

		mResponseCode = mResponse.getStatusLine().getStatusCode();
		HttpEntity entity = mResponse.getEntity();
		// An entity-less reply yields "" rather than null, so a successful call never returns
		// null.
		mResponseString = (entity != null) ? EntityUtils.toString(entity, HTTP.UTF_8) : "";

		if (entity != null && entity.getContentType() != null) {
			mResponseContentType = entity.getContentType().getValue();
		}

		return mResponseString;
	}

	public String sendHead(final String url) throws IOException {

		mHttpHead = new HttpHead(url);
		mResponseString = null;

		mHttpHead.setHeader(HTTP.USER_AGENT, getCustomUserAgent());

		// A HEAD reply carries no body, so this method always returns null and only the status
		// code is updated.
		mResponse = mHttpClient.execute(mHttpHead);
		mResponseCode = mResponse.getStatusLine().getStatusCode();
		return mResponseString;
	}

	/**
	 * Perform GET operation.
	 * 
	 * @return input stream with response
	 */
	public InputStream getHttpStream(String urlString) throws IOException {

		InputStream in = null;
		// Stays -1 when urlString is null, in which case no request is made and null is returned.
		mResponseCode = -1;

		if (urlString != null) {
			mHttpGet = new HttpGet(urlString);
			mHttpGet.setHeader(HTTP.USER_AGENT, getCustomUserAgent());

			mResponse = mHttpClient.execute(mHttpGet);

			if (mResponse != null) {
				// With gzip the wrapper reports -1, so the fallback header is used; for example,
				// X-Uncompressed-Length: 2048 gives 2048, while without that header the value
				// stays -1.
				mContentLength = mResponse.getEntity().getContentLength();
				if (-1 == mContentLength) {
					Header headerLength = mResponse.getFirstHeader("X-Uncompressed-Length");
					if (headerLength != null) {
						mContentLength = Long.parseLong(headerLength.getValue());
					}
				}

				mResponseCode = mResponse.getStatusLine().getStatusCode();
				if (mResponse.getEntity().getContentType() != null) {
					mResponseContentType = mResponse.getEntity().getContentType().getValue();
				}

				// On any status other than 200 the body is read into mResponseString and null is
				// returned. On 200 the live stream is returned, and the single pooled connection
				// stays busy until the caller reads or closes it.
				if (mResponseCode != HttpStatus.SC_OK) {
					mResponseString = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
				} else {
					in = mResponse.getEntity().getContent();
				}
			}
		}

		return in;
	}

	/**
	 * Gets length of the content.
	 * 
	 * @return content length.
	 */
	public Long getContentLength() {

		// May be null if no length was recorded, or -1 when the size could not be found.
		return mContentLength;
	}

	/**
	 * Gets response string.
	 * 
	 * @return response string.
	 */
	public String getResponseString() {

		return mResponseString;
	}

	/**
	 * @param responseString
	 */
	public void setResponseString(final String responseString) {

		mResponseString = responseString;
	}

	/**
	 * Gets response code.
	 * 
	 * @return response code.
	 */
	public int getResponseCode() {

		// Holds the status of the last request, or -1 after getHttpStream is called with a null
		// URL.
		return mResponseCode;
	}

	/**
	 * Sets response code.
	 * 
	 * @param responseCode
	 *            response code.
	 */
	public void setResponseCode(final int responseCode) {

		mResponseCode = responseCode;
	}

	/**
	 * Gets response content type.
	 * 
	 * @return content type.
	 */
	public String getResponseContentType() {

		return mResponseContentType;
	}

	/**
	 * Sets response content type.
	 * 
	 * @param responseContentType
	 *            response content type.
	 */
	public void setResponseContentType(final String responseContentType) {

		mResponseContentType = responseContentType;
	}
	
	/**
	 *  Creates an SSLContext that accepts self signed certificates.  
	 *
	 * @return the SSL context
	 * @throws IOException
	 * 
	 */
	private static SSLContext createCustomSSLContext() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// just ignore it
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// just ignore it
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			return ctx;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Custom Socket Factory
	 */
	private static class CustomSSLSocketFactory implements LayeredSocketFactory {

		private SSLContext sslcontext = null;

		private SSLContext getSSLContext() throws IOException {
			if(sslcontext == null) {
				sslcontext = createCustomSSLContext();
			}
			return sslcontext;
		}

		public Socket connectSocket(final Socket sock, final String host, final int port,
				final InetAddress localAddress, int localPort, final HttpParams params)
				throws IOException, UnknownHostException, ConnectTimeoutException {
			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

			if ((localAddress != null) || (localPort > 0)) {
				// we need to bind explicitly
				if (localPort < 0) {
					localPort = 0;  // indicates "any"
				}
				InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
				sslsock.bind(isa);
			}

			sslsock.connect(remoteAddress, connTimeout);
			sslsock.setSoTimeout(soTimeout);

			return sslsock;
		}

		public Socket createSocket() throws IOException {
			return getSSLContext().getSocketFactory().createSocket();
		}

		public boolean isSecure(final Socket socket) throws IllegalArgumentException {
			return true;
		}

		public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
				throws IOException, UnknownHostException {
			return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		}
		
		@Override
		public boolean equals(Object obj) {
			return ((obj != null) && obj.getClass().equals(CustomSSLSocketFactory.class));
		}
		
		@Override
		public int hashCode() {
			return CustomSSLSocketFactory.class.hashCode();
		}
		
	}
	
	/**
	 * Class to decompress gzipped response from the server
	 *
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		/**
		 * Wraps the original entity so that the headers and other properties still come from the
		 * server's reply.
		 */
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		public InputStream getContent() throws IOException, IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			// A new GZIPInputStream is built on each call. Its constructor reads the gzip header,
			// so content that is not gzip fails here with an IOException.
			return new GZIPInputStream(wrappedin);
		}

		public long getContentLength() {

			// The decompressed size cannot be known from the compressed length, so the length is
			// reported as unknown. This is why the request methods look at the Content-Length or
			// X-Uncompressed-Length headers instead.
			return -1L;
		}

	}
}
