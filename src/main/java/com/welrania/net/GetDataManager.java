/*
 * Static gateway that builds a GsonRequest for a command's URL and adds it to one shared Volley
 * queue. post3 and put send JSON bytes, and post4 sends form fields through Volley's params. Every
 * answer body is parsed by Gson into the caller's class and delivered to
 * IVolleyResponse.onResponse. Transport and parse failures reach onErrorListener as the app's
 * VolleyError. init must run once before any request, since only init creates and starts the
 * queue.
 */
package com.welrania.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welrania.net.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's commands to the server and reads each JSON answer into the caller's class.
 */
public class GetDataManager {

	private static final Gson GSON = new Gson();
	private static RequestQueue queue;

	public static void init(Context context) {
		// NoCache stores no answers, and BasicNetwork over HurlStack does the HTTP.
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
	}

	/** Sends a JSON body. */
	public static <T> void post3(Urls.CmdGet cmd, JsonObject body, IVolleyResponse<T> callback, Class<T> cls, Object tag) {
		send(new GsonRequest<T>(Request.Method.POST, cmd, "application/json; charset=utf-8",
				body.toString().getBytes(StandardCharsets.UTF_8), null, callback, cls), tag);
	}

	/** Sends form fields; fields without a value are left out. */
	public static <T> void post4(Urls.CmdGet cmd, Map<String, String> form, IVolleyResponse<T> callback, Class<T> cls, Object tag) {
		Map<String, String> fields = new HashMap<String, String>();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// Entries with a null key or value are dropped: {"Aid": null, "Vid": "7"} sends only
			// Vid.
			if (e.getKey() != null && e.getValue() != null) {
				fields.put(e.getKey(), e.getValue());
			}
		}
		// With no content type and no body, Volley's defaults encode getParams as a URL-encoded
		// form.
		send(new GsonRequest<T>(Request.Method.POST, cmd, null, null, fields, callback, cls), tag);
	}

	/** Sends a raw JSON body by PUT. */
	public static <T> void put(Urls.CmdGet cmd, String json, IVolleyResponse<T> callback, Class<T> cls, Object tag) {
		send(new GsonRequest<T>(Request.Method.PUT, cmd, "application/json; charset=utf-8",
				json.getBytes(StandardCharsets.UTF_8), null, callback, cls), tag);
	}

	private static <T> void send(GsonRequest<T> request, Object tag) {
		// A null tag leaves the request untagged.
		if (tag != null) {
			request.setTag(tag);
		}
		queue.add(request);
	}

	private static class GsonRequest<T> extends Request<T> {
		private final String contentType;
		private final byte[] body;
		private final Map<String, String> form;
		private final IVolleyResponse<T> callback;
		private final Class<T> cls;

		GsonRequest(int method, Urls.CmdGet cmd, String contentType, byte[] body, Map<String, String> form,
				final IVolleyResponse<T> callback, Class<T> cls) {
			super(method, cmd.url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					// String.valueOf turns a null error message into the text "null".
					callback.onErrorListener(new VolleyError(String.valueOf(error.getMessage()), error));
				}
			});
			this.contentType = contentType;
			this.body = body;
			this.form = form;
			this.callback = callback;
			this.cls = cls;
			setShouldCache(false);
		}

		@Override
		public String getBodyContentType() {
			// Only the JSON requests set a content type; a form request falls back to Volley's
			// form type.
			return contentType != null ? contentType : super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			// For a form request body is null, so super.getBody builds the bytes from getParams.
			return body != null ? body : super.getBody();
		}

		@Override
		protected Map<String, String> getParams() {
			// Null for the JSON requests, whose body is already set.
			return form;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is always read as UTF-8, whatever charset the response headers name.
				String json = new String(response.data, StandardCharsets.UTF_8);
				// Gson returns null for an empty body, so callers can receive a null response and
				// must check for it.
				return Response.success(GSON.fromJson(json, cls), HttpHeaderParser.parseCacheHeaders(response));
			} catch (RuntimeException e) {
				// Malformed JSON becomes a ParseError, which Volley passes to the error listener
				// and so to onErrorListener.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			callback.onResponse(response);
		}
	}
}
