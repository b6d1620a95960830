/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both added in the
 * constructor as rows that cannot be selected. onTouchEvent measures the vertical travel between
 * finger down and up and starts a refresh or a load. A footer tap also starts a load. Each start
 * method sets a busy flag and shows its progress, so the listener hears at most one call until the
 * caller ends it with stopRefresh, stopLoadMore or setRefreshComplete.
 */
package vdcs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import vdcs.app.R;

/**
 * A list with a pull-to-refresh header (row 0) and a load-more footer. Pulling down at the top
 * calls onRefresh, and the header's text shows until stopRefresh; pulling up at the end, or
 * tapping the footer, calls onLoadMore while loading more is enabled.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Threshold in raw screen pixels, compared with a difference of getRawY values and not scaled
	 * by density.
	 */
	private static final int PULL = 60;

	private IXListViewListener listener;

	private View header, headerText, footer;

	private TextView headerHint, headerTime, footerHint;

	private boolean refreshEnable = true, loadEnable = false, refreshing = false, loading = false;

	/**
	 * -1 means no finger is down, so an up or cancel without a recorded down counts as zero
	 * travel.
	 */
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.ui_xlistview_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerText = header.findViewById(R.id.xlistview_header_text);
		headerText.setVisibility(GONE);
		footer = inflater.inflate(R.layout.ui_xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Only the footer's content is hidden; the footer row stays in the list, so getCount still
		// counts it.
		footer.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? VISIBLE : GONE);
		footerHint.setText(R.string.ui_xlistview_footer_hint_normal);
	}

	/** Enables loading more when a page came back full (count of at least listnum). */
	public void checkListViewCanLoadMore(int count, int listnum) {
		// Example: with listnum 10, a count of 10 enables loading more and a count of 7 disables
		// it.
		setPullLoadEnable(count >= listnum);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.ui_xlistview_header_hint_normal);
		headerText.setVisibility(GONE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.ui_xlistview_footer_hint_normal);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(GONE);
	}

	/** Ends both indicators and notes the time of the refresh. */
	public void setRefreshComplete(Activity activity) {
		stopRefresh();
		stopLoadMore();
		setRefreshTime(new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
	}

	protected void startRefresh() {
		// Returns silently while disabled, already refreshing or without a listener, leaving the
		// header unchanged.
		if (!refreshEnable || refreshing || listener == null) return;
		refreshing = true;
		headerHint.setText(R.string.ui_xlistview_header_hint_loading);
		headerText.setVisibility(VISIBLE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(VISIBLE);
		listener.onRefresh();
	}

	protected void startLoadMore() {
		if (!loadEnable || loading || listener == null) return;
		loading = true;
		footerHint.setText(R.string.ui_xlistview_footer_hint_ready);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(VISIBLE);
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Example: down at y=300 and up at y=380 gives dy=80, above 60, so a refresh
				// starts if the first row is visible. Up at y=220 gives -80 and loads more if the
				// last row, the footer included, is visible.
				float dy = downY < 0 ? 0 : ev.getRawY() - downY;
				downY = -1;
				if (dy > PULL && getFirstVisiblePosition() == 0) startRefresh();
				else if (dy < -PULL && getLastVisiblePosition() >= getCount() - 1) startLoadMore();
				break;
		}
		// The event is still passed to ListView, so scrolling and item clicks keep working
		// alongside the pull detection.
		return super.onTouchEvent(ev);
	}
}
