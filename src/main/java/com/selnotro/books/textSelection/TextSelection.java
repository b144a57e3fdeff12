/*
 * Holds the start and end offsets of a SelectableTextView's selection and reads the selected
 * characters back from that view's current text. The view stores the offsets through set, and
 * clear asks the view to remove its highlight before emptying the range.
 */
package com.selnotro.books.textSelection;

/**
 * The selected range of a SelectableTextView: from start (inclusive) to end (exclusive), empty
 * when start equals end.
 */
public class TextSelection {

	private final SelectableTextView view;
	private int start;
	private int end;

	TextSelection(SelectableTextView view) {
		this.view = view;
	}

	/**
	 * @return the selected characters of the view's text, empty when nothing is selected.
	 */
	public CharSequence getSelectedText() {
		CharSequence text = view.getText();
		// An end beyond the current text length returns an empty string instead of letting
		// subSequence throw.
		if (text == null || start >= end || end > text.length()) {
			return "";
		}
		return text.subSequence(start, end);
	}

	/**
	 * Removes the highlight from the view and empties the selection.
	 */
	public void clear() {
		view.removeHighlight();
		set(0, 0);
	}

	void set(int start, int end) {
		this.start = start;
		this.end = end;
	}

	boolean isEmpty() {
		return start >= end;
	}

	int getStart() {
		return start;
	}

	int getEnd() {
		return end;
	}
}
