/*
 * Callback pair for GetDataManager: a parsed answer, or a failure wrapped in VolleyError.
 */
package com.welrania.net;

import com.welrania.net.volley.VolleyError;

/**
 * Answer of one request to the server, delivered on the main thread.
 */
public interface IVolleyResponse<T> {

	void onResponse(T response);

	void onErrorListener(VolleyError error);
}
