/*
 * Sends one API call that needs only a context: values collected by pushPost go out as form
 * fields, and the answer is parsed by AppDataJSON. The result is then routed to the success,
 * failure or error callback of an AppResponse_Context.ListenerJ. Every request goes through the
 * shared AppRequestQueue.
 */
package vdcs.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import vdcs.app.lib.AppDataJSON;
import vdcs.app.lib.AppRequestQueue;
import vdcs.app.lib.AppRequestString;
import vdcs.util.DCS;

/**
 * A guest request bound to a context only: no session, no progress, no activity.
 */
public class AppRequest_Context {

	protected Context context;

	protected String apiname;

	/**
	 * Form fields of the call. Each value is stored as String.valueOf, so a null value becomes the
	 * text "null".
	 */
	protected final Map<String, String> paramPost = new HashMap<String, String>();

	public AppRequest_Context(Context context, String apiname) {
		this.context = context;
		this.apiname = apiname;
	}

	public static AppRequest_Context newInstancei(Context context, String apiname) {
		return new AppRequest_Context(context, apiname);
	}

	public void pushPost(String key, Object value) {
		paramPost.put(key, String.valueOf(value));
	}

	public void request(final AppResponse_Context.ListenerJ listener) {
		String url = AppCommon.apiURLReal() + DCS.r(apiname, ".", "/") + ".j";
		// A call with no pushed fields is sent as a GET; any pushed field makes it a POST.
		AppRequestString request = new AppRequestString(paramPost.isEmpty() ? Request.Method.GET : Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						AppDataI data = new AppDataJSON();
						// A body that is not JSON is loaded as an empty object whose head code is
						// not "1", so it reaches onFailed instead of throwing.
						data.loader(response);
						if (data.isSucceed()) listener.onSucceed(data);
						else listener.onFailed(data);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Transport failures such as no network or an HTTP error status reach
						// onError, which gets no details.
						listener.onError();
					}
				}) {
			// Volley builds the POST form body from the map returned here.
			protected Map<String, String> getParams() {
				return paramPost;
			}
		};
		// The queue is created on first use and shared by every request in the app.
		AppRequestQueue.getInstance(context.getApplicationContext()).add(request);
	}
}
