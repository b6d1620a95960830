package vdcs.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings, read once from the assets file {@link #SETTINGS} (plain key=value, UTF-8):
 * server addresses, values, variables, tips and the page table ("page.NAME=class").
 */
public class AppCommon {

	public static final String SETTINGS = "vdcs.properties";

	protected static Properties settings = new Properties();

	public static void loadSettings(Context context) {
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			try {
				settings.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("settings file " + SETTINGS + " missing", e);
		}
	}

	/** A setting, "" when it is absent; {name} parts are filled from other settings. */
	public static String getValue(String key) {
		String value = settings.getProperty(key, "");
		for (int pass = 0; pass < 4 && value.contains("{"); pass++) {
			for (String name : settings.stringPropertyNames()) {
				value = value.replace("{" + name + "}", settings.getProperty(name));
			}
		}
		return value;
	}

	public static void setValue(String key, String value) {
		settings.setProperty(key, value);
	}

	public static String getVar(String key) {
		return getValue("var." + key);
	}

	public static String getTips(String key) {
		return getValue("tips." + key);
	}

	/** The class of a page name: the page table first, else the name under page.package. */
	public static Class<?> getClass_Page(String pageName) {
		String name = getValue("page." + pageName);
		if (name.equals("")) name = getValue("page.package") + "." + pageName;
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no page " + pageName, e);
		}
	}

	public static String apiURLReal() {
		return getValue("api.url");
	}

	public static String webURL() {
		return getValue("web.url");
	}

	/** An absolute URL stays; a relative one is put under base, or under the web base. */
	public static String url(String base, String path) {
		return join(base == null || base.equals("") ? webURL() : base, path);
	}

	/** As url, under the API base. */
	public static String apiURL(String base, String path) {
		return join(base == null || base.equals("") ? apiURLReal() : base, path);
	}

	static String join(String base, String path) {
		if (path == null) path = "";
		if (path.matches("^[a-zA-Z]+://.*")) return path;
		if (path.startsWith("/")) path = path.substring(1);
		return base + path;
	}

	public static void logi(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static AppRequest requestAPIi(Activity activity, String apiname) {
		return AppRequest.newInstancei(activity, apiname);
	}
}
