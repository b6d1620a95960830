/*
 * Checks the launch path: saved credentials in the 'account' preferences let the launcher log in
 * with no input. After its delay the launcher hands over to the home page, whose slider is
 * compared with the backend's slider answer. The home screen's texts are then printed.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Api;
import ucar.app.page.HomeActivity;
import ucar.app.page.LauncherActivity;

/**
 * The start: the launcher logs a saved account in silently and goes on to the home page, which
 * shows the ads of the backend. Run by itself (README) it prints what the home screen shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void startLogsInSilentlyAndShowsHome() {
		Api.Account a = account("secret1");
		// commit writes at once, so the launcher finds the account and password when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("account", a.mobile).putString("password", "secret1").commit();
		LauncherActivity launcher = start(LauncherActivity.class);
		assertEquals("驭驾", ((TextView) launcher.findViewById(R.id.launcher_name)).getText().toString());
		await(() -> !launcher.ua.get("sid").equals(""));
		// The sid the launcher holds maps, in the backend's sessions, to this very Account object.
		assertTrue(backend.api.sessions.get(launcher.ua.get("sid")) == a);

		// Running the main looper ahead by DELAY lets the launcher's timed hand-over fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LauncherActivity.DELAY));
		assertTrue(launcher.isFinishing());
		HomeActivity home = follow(launcher, HomeActivity.class);
		await(() -> home.findViewById(R.id.ui_slider_vp) != null);
		// The slider adapter has two more pages than it has ads, so two are taken off.
		int ads = ((ViewPager) home.findViewById(R.id.ui_slider_vp)).getAdapter().getCount() - 2;
		String answer = backend.api.call("common.slider", new java.util.HashMap<>());
		// Counts the ads in the raw answer by their 'linkurl' keys: with two ads, splitting gives
		// three pieces, and three minus one is 2.
		assertEquals(answer.split("\"linkurl\"").length - 1, ads);

		System.out.println("== home screen ==");
		System.out.println("title: " + ((TextView) home.findViewById(R.id.headbar_title)).getText());
		System.out.println("city: " + ((TextView) home.findViewById(R.id.headbar_caption)).getText());
		System.out.println("my: " + ((TextView) home.findViewById(R.id.headbar_info)).getText());
		System.out.println("location: " + ((TextView) home.findViewById(R.id.locationTv)).getText());
		System.out.println("slider images: " + ads);
		for (int id : new int[]{R.id.small_maint, R.id.big_maint, R.id.substitute_maint, R.id.substitute_repair, R.id.weizhangchaxun, R.id.share}) {
			System.out.println("tile: " + ((TextView) ((android.view.ViewGroup) home.findViewById(id)).getChildAt(0)).getText());
		}
	}
}
