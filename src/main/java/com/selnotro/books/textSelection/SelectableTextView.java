/*
 * Adds code-driven selection to a TextView. One BackgroundColorSpan marks the selected range in
 * the spannable text, a TextSelection object holds the offsets, and onDraw paints a filled circle
 * under each end while handlesShown is set. selectRange, setText, removeHighlight and
 * TextSelection.clear keep the span, the flag and the stored range in step.
 */
package com.selnotro.books.textSelection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be selected from code: the character under a touch point is found
 * with getCharIndexAt, a range is selected and highlighted with selectRange, and the selected text
 * is read and cleared through getSelection. While a range is selected, a small handle marks each
 * end of it until hideSelectionCursor hides them (the selection itself stays).
 * Setting new text empties the selection.
 */
public class SelectableTextView extends TextView {

	/**
	 * Created once in init and never replaced, so callers may keep the reference that getSelection
	 * returns.
	 */
	private TextSelection selection;
	/**
	 * The single span now on the text, or null; it is removed before a new one is added, so at
	 * most one highlight exists.
	 */
	private BackgroundColorSpan highlight;
	private int selectionColor;
	private boolean handlesShown;
	private Paint handlePaint;

	public SelectableTextView(Context context) {
		super(context);
		init();
	}

	public SelectableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		selection = new TextSelection(this);
		// Starts as the TextView's own highlight colour until setDefaultSelectionColor changes it.
		selectionColor = getHighlightColor();
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Sets the colour (ARGB) of the selection highlights that follow.
	 */
	public void setDefaultSelectionColor(int color) {
		selectionColor = color;
	}

	/**
	 * @return the offset of the character under the point (x, y), in view coordinates, or -1
	 *         when there is no laid out text or the point is not over a line of text.
	 */
	public int getCharIndexAt(int x, int y) {
		Layout layout = getLayout();
		CharSequence text = getText();
		if (layout == null || text == null || text.length() == 0) {
			return -1;
		}
		// Converts view coordinates to layout coordinates. Example: x = 50 with 10 px of left
		// padding and no scroll gives layoutX = 40.
		int layoutX = x - getTotalPaddingLeft() + getScrollX();
		int layoutY = y - getTotalPaddingTop() + getScrollY();
		if (layoutY < 0 || layoutY >= layout.getHeight()) {
			return -1;
		}
		int line = layout.getLineForVertical(layoutY);
		// A point left or right of the line's text, such as past the end of a short line, returns
		// -1 rather than the nearest character.
		if (layoutX < layout.getLineLeft(line) || layoutX > layout.getLineRight(line)) {
			return -1;
		}
		int lineStart = layout.getLineStart(line);
		int lineEnd = layout.getLineEnd(line);
		int offset = layout.getOffsetForHorizontal(line, layoutX);
		// That is the nearest caret position; the character under x may be the one before it.
		if (offset > lineStart) {
			float caret = layout.getPrimaryHorizontal(offset);
			boolean rtl = layout.isRtlCharAt(Math.min(offset, text.length() - 1));
			// In left-to-right text, a caret to the right of x means x lies over the previous
			// character; in right-to-left text the test is reversed. Example: a caret at 42 with
			// layoutX 40 in LTR text steps back one offset.
			if (rtl ? caret < layoutX : caret > layoutX) {
				offset--;
			}
		}
		// getOffsetForHorizontal can return lineEnd at the right edge of a line; that offset
		// belongs to the next line or lies past the text, so it is pulled back to this line's last
		// character.
		if (offset >= lineEnd && lineEnd > lineStart) {
			offset = lineEnd - 1;
		}
		if (offset >= text.length()) {
			offset = text.length() - 1;
		}
		return offset;
	}

	/**
	 * Selects the characters from start (inclusive) to end (exclusive), highlights them and shows
	 * the selection handles. The range is clamped to the text; start and end may come in either
	 * order.
	 */
	public void selectRange(int start, int end) {
		CharSequence text = getText();
		int length = text == null ? 0 : text.length();
		// Example: selectRange(9, 3) on a 5-character text gives from = 3 and to = 5.
		int from = Math.max(0, Math.min(Math.min(start, end), length));
		int to = Math.max(0, Math.min(Math.max(start, end), length));
		// A span needs a Spannable; re-setting the text goes through the overridden setText, which
		// also resets the highlight, the handles and the selection before the new range is stored.
		if (!(text instanceof Spannable)) {
			setText(text, BufferType.SPANNABLE);
		}
		removeHighlight();
		selection.set(from, to);
		// An empty range adds no span and shows no handles, but its offsets are still stored.
		if (from < to) {
			highlight = new BackgroundColorSpan(selectionColor);
			((Spannable) getText()).setSpan(highlight, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		handlesShown = from < to;
		invalidate();
	}

	/**
	 * Hides the selection handles; the selection and its highlight stay.
	 */
	public void hideSelectionCursor() {
		if (handlesShown) {
			handlesShown = false;
			invalidate();
		}
	}

	/**
	 * @return the current selection (the same object for the life of the view).
	 */
	public TextSelection getSelection() {
		return selection;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Called by TextView's constructor too, before init has run.
		if (highlight != null && text instanceof Spannable) {
			((Spannable) text).removeSpan(highlight);
		}
		highlight = null;
		handlesShown = false;
		if (selection != null) {
			selection.set(0, 0);
		}
		super.setText(text, type);
	}

	/**
	 * Package-private so that TextSelection.clear can drop the span; it always hides the handles
	 * too.
	 */
	void removeHighlight() {
		if (highlight != null) {
			CharSequence text = getText();
			if (text instanceof Spannable) {
				((Spannable) text).removeSpan(highlight);
			}
			highlight = null;
		}
		handlesShown = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Layout layout = getLayout();
		if (!handlesShown || layout == null || selection.isEmpty()) {
			return;
		}
		// The radius is a fifth of the text size but at least 4 px: a text size of 40 gives 8, and
		// a size of 15 gives 4.
		float radius = Math.max(4f, getTextSize() / 5f);
		// ORing with Color.BLACK sets the alpha to 0xFF and keeps the RGB, so the handles are
		// opaque even when the selection colour is translucent.
		handlePaint.setColor(selectionColor | Color.BLACK);
		drawHandle(canvas, layout, selection.getStart(), radius);
		drawHandle(canvas, layout, selection.getEnd(), radius);
	}

	private void drawHandle(Canvas canvas, Layout layout, int offset, float radius) {
		int line = layout.getLineForOffset(offset);
		float x = getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
		// Each handle is centred one radius below the bottom of the line holding its offset, at
		// that offset's caret position.
		float y = getTotalPaddingTop() + layout.getLineBottom(line) + radius;
		canvas.drawCircle(x, y, radius, handlePaint);
	}
}
