/*
 * Holds a single Volley queue for the whole app, built lazily from the application context on the
 * first getInstance call. synchronized stops two concurrent first calls from building two queues.
 */
package vdcs.app.lib;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class AppRequestQueue {

	private static RequestQueue queue;

	public static synchronized RequestQueue getInstance(Context context) {
		if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
		return queue;
	}
}
