package ucar.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Api;
import backend.Backend;

/**
 * Runs the app under Robolectric against the backend replacement: starting screens, following
 * the screens they open, waiting for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Backend backend;

	private static int serial = 0;

	@Before
	public void startBackend() {
		backend = Backend.start();
		// A phone being touched: lists lay out from their first row, the pull header included.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// Each test is a new process of the app: the image loader starts anew too.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	/** Lets the main looper run until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the step with the app pointed at a closed port, so its requests fail as on no network. */
	public static void offline(Runnable step) {
		String api = vdcs.app.AppCommon.getValue("api.url");
		vdcs.app.AppCommon.setValue("api.url", "http://127.0.0.1:1/api/");
		try {
			step.run();
		} finally {
			vdcs.app.AppCommon.setValue("api.url", api);
		}
	}

	/** Waits until a tip with this text showed. */
	public static void awaitTip(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that this one started last, started in turn; it must be of the class given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		if (!intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		return start(cls, intent);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) throw new AssertionError("nothing heard the click");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down on the view at (x, y0) and lifted at (x, y1). */
	public static void stroke(View to, float x, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		to.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
		to.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y1, 0));
	}

	public static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	/** The device's position: a GPS fix. */
	public static void fix(double lat, double lng) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** A new account in the backend, logged in on this device. */
	protected Api.Account login() {
		Api.Account a = account("123456");
		String sid = UUID.randomUUID().toString();
		synchronized (backend.api) {
			backend.api.sessions.put(sid, a);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("ua", 0).edit().putString("sid", sid).putString("account", a.mobile).commit();
		return a;
	}

	/** A new account in the backend, with this password. */
	protected Api.Account account(String password) {
		Api.Account a = new Api.Account();
		a.mobile = String.format("1370000%04d", ++serial);
		a.uid = "t" + serial;
		a.password = password;
		a.avatar = Api.avatarPath(a.uid);
		synchronized (backend.api) {
			backend.api.accounts.put(a.mobile, a);
		}
		return a;
	}
}
