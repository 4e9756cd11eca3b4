// Stand-in for android.net.http.AndroidHttpClient, which is missing from the android jar the
// app now builds against. It is a stand-in, not the platform class: each request is handed on to
// Apache HttpClient 4.5 with the given user agent set.
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

	// One minute to connect and one minute of silence while reading, so a dead server cannot
	// hold a background task forever.
	private static final int TIMEOUT_MILLIS = 60 * 1000;

	private final CloseableHttpClient client;

	private AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		// The connection manager is given here so that HttpClient's own TLS socket factory is
		// never loaded: the android jar carries older classes of the same package
		// (org.apache.http.conn.ssl) that win inside a Robolectric sandbox and break it.
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MILLIS)
				.setSocketTimeout(TIMEOUT_MILLIS)
				.build();
		// HttpClientBuilder's default follows redirects for GET and HEAD. The platform
		// AndroidHttpClient instead turns redirects off and returns them to the caller.
		CloseableHttpClient client = HttpClientBuilder.create()
				.setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
				.setDefaultRequestConfig(config)
				.build();
		return new AndroidHttpClient(client);
	}

	/**
	 * Runs the request. Protocol errors arrive as ClientProtocolException, a subclass of
	 * IOException.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// This stub runs requests on any thread. The platform class refuses requests made on the
		// main thread with a RuntimeException.
		return client.execute(request);
	}

	/** Releases the connections. The client cannot be used afterwards. */
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// Nothing useful can be done about a failure while shutting down.
		}
	}

	/** https through the default TLS socket factory, checking the server's host name. */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			try {
				plain.connect(remoteAddress, connectTimeout);
				return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(),
						context);
			} catch (IOException e) {
				plain.close();
				throw e;
			}
		}

		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLSocket tls = (SSLSocket) factory.createSocket(socket, target, port, true);
			SSLParameters params = tls.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(params);
			tls.startHandshake();
			return tls;
		}
	}
}
