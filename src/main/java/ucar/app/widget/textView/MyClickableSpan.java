package ucar.app.widget.textView;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span of text (the service agreement link), drawn in the link colour without an
 * underline.
 */
public abstract class MyClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
