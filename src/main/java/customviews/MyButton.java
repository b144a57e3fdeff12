/*
 * Adds public fields to a plain Button so that a price button can carry its book together with the
 * id, product, amount and subscription values that belong to it; the constructors only pass their
 * arguments on to Button.
 */
package customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selnotro.books.model.Book;

/**
 * The Button the layouts use. A price button of the book info dialog carries the book and the
 * subscription it buys (CommonUtils fills them and hands them to PaymentActivity).
 */
public class MyButton extends Button {

	public Book book;
	public String bookId;
	public String productId;
	public String amount;
	public String purchaseType;
	public String subscriptionSubType;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
