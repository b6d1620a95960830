package vdcs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers of the framework.
 */
public class DCS {

	/** Replaces every occurrence of from in s by to. */
	public static String r(String s, String from, String to) {
		if (s == null) return "";
		return s.replace(from, to);
	}

	/** Fills the placeholder {var} of tpl with value. */
	public static String rv(String tpl, String var, String value) {
		return r(tpl, "{" + var + "}", value == null ? "" : value);
	}

	/** Appends the tree as an encoded query string to url. */
	public static String urlLink(String url, utilTree params) {
		if (params == null || params.size() == 0) return url;
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (String key : params.keys()) {
			sb.append(sep).append(encode(key)).append('=').append(encode(params.getItem(key)));
			sep = '&';
		}
		return sb.toString();
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
