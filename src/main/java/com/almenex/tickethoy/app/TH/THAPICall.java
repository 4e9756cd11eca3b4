/*
 * Runs as an AsyncTask. doInBackground splits the pairs, builds the request, executes it with a
 * new DefaultHttpClient and keeps the body text in a field. onPostExecute then passes the response
 * and that text to the callback.
 */
package com.almenex.tickethoy.app.TH;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one API request off the main thread. The pair "method" is GET, POST or PUT, "url" is the
 * address and every other pair is a parameter: the query string of a GET, the form body of a POST
 * or PUT. The callback gets the response and its body as text on the main thread; when the
 * request fails it gets a null response and an empty body. When the system property "api.base"
 * is set, the request goes to that base with the URL's path.
 */
public class THAPICall extends AsyncTask<BasicNameValuePair, Void, HttpResponse> {

	private CallBackInterface callback;
	/**
	 * doInBackground writes this field and onPostExecute reads it, in the order AsyncTask
	 * guarantees. The callback gets the starting value "" when a response has no entity.
	 */
	private String ServerResponse = "";

	public THAPICall(CallBackInterface callback) {
		this.callback = callback;
	}

	@Override
	protected HttpResponse doInBackground(BasicNameValuePair... pairs) {
		String method = "GET";
		String url = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A later "method" or "url" pair overrides an earlier one. Names are case-sensitive, so a
		// pair named "Method" is sent as a parameter.
		for (BasicNameValuePair pair : pairs) {
			if (pair.getName().equals("method"))
				method = pair.getValue();
			else if (pair.getName().equals("url"))
				url = pair.getValue();
			else
				params.add(pair);
		}

		try {
			String base = System.getProperty("api.base");
			if (base != null && !base.isEmpty()) {
				URI uri = new URI(url);
				// Only the URL's raw path and raw query are kept; the base replaces its scheme,
				// host and port. The raw forms keep any existing percent-escapes unchanged.
				url = base + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
			}

			HttpUriRequest request;
			if (method.equals("GET")) {
				if (!params.isEmpty())
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
				request = new HttpGet(url);
			} else {
				HttpEntityEnclosingRequestBase entityRequest;
				// Any method other than GET or PUT, including a lowercase "get", is sent as a
				// POST.
				if (method.equals("PUT"))
					entityRequest = new HttpPut(url);
				else
					entityRequest = new HttpPost(url);
				entityRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = entityRequest;
			}

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getEntity() != null)
				ServerResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response;
		} catch (Exception e) {
			Log.e("THAPICall", method + " " + url + ": " + e.toString());
			ServerResponse = "";
			return null;
		}
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		callback.callbackMethod(response, ServerResponse);
	}
}
