package vdcs.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vdcs.util.utilTree;

/**
 * A page that shows a web page (layout "web"). Links of the form app://ACTION?k=v are handed to
 * linkParser; other links load in the page.
 */
public class AppActivityWeb extends AppActivity {

	public WebView oweb;

	protected ProgressBar oprogress;

	@Override
	public int getLayoutID() {
		return R.layout.web;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle(webTitle());
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		oweb = (WebView) findViewById(R.id.web);
		oprogress = (ProgressBar) findViewById(R.id.web_progress);
		oweb.getSettings().setJavaScriptEnabled(true);
		oweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!"app".equals(uri.getScheme())) return false;
				utilTree params = new utilTree(true);
				for (String key : uri.getQueryParameterNames()) params.add(key, uri.getQueryParameter(key));
				linkParser(uri.getHost(), params);
				return true;
			}
		});
		oweb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				oprogress.setProgress(progress);
				oprogress.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		oweb.loadUrl(AppCommon.url(null, webURL()));
	}

	/** The page's address: the "url" handed over, relative to the web base or absolute. */
	protected String webURL() {
		return ctl.bundle.getString("url", "");
	}

	protected String webTitle() {
		return ctl.bundle.getString("title", "");
	}

	/** A tapped app:// link: its action (host) and its query parameters. */
	protected void linkParser(String action, utilTree params) {
	}
}
