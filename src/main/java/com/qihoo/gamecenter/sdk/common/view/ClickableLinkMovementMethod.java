package com.qihoo.gamecenter.sdk.common.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the link a tap lands on in a text whose links the TextView itself does not open
 * (setLinksClickable(false)); a tap beside the links is a tap on the view holding the text.
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(widget, buffer, event);
		}
		Layout layout = widget.getLayout();
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int offset = layout == null ? -1 : layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (offset >= 0 && links.length > 0) {
			links[0].onClick(widget);
		} else if (widget.getParent() instanceof View) {
			((View) widget.getParent()).performClick();
		}
		return true;
	}
}
