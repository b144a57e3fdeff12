/*
 * Builds the rows of a page index list from BookPage items. Each row shows the page's one-based
 * number in persianDigits form, a dash and the PageTitle, plus a bookmark icon when the page is
 * bookmarked. Tapping a row passes its position to the ViewBookDetails activity's openReadBook. An
 * optional typeface is applied to every row.
 */
package com.selnotro.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnotro.books.R;
import com.selnotro.books.ViewBookDetails;
import com.selnotro.books.model.BookPage;

import java.util.ArrayList;

public class BookDetailsIndexAdapter extends ArrayAdapter<BookPage> {

    IndexViewHolder viewHolder;
    LayoutInflater inflater;
    ViewBookDetails activity;
    ArrayList<BookPage> items;
    public final String[] persianDigits = { "۰" , "۱" , "۲" , "۳" , "۴" , "۵", "۶" , "۷" , "۸" , "۹" };
    private final Typeface typeface;

    public BookDetailsIndexAdapter(ViewBookDetails activity, ArrayList<BookPage> items, Typeface typeface) {
        super(activity, R.layout.textview_index, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.typeface = typeface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so a bookmark icon from another page can never
        // carry over, and no else branch is needed to clear it.
        View rowView = inflater.inflate(R.layout.textview_index, parent, false);
        viewHolder = new IndexViewHolder();
        viewHolder.indexText = (TextView) rowView.findViewById(R.id.textview_index_txtIndex);
        rowView.setTag(viewHolder);

        // IsBookMarked is a string and must be non-null; any casing of "true" counts, so "TRUE"
        // also shows the icon.
        if(items.get(position).IsBookMarked.equalsIgnoreCase("true")) {

            viewHolder.indexText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmark_1, 0, 0, 0);
        }

        // Numbering is one-based: position 11 is shown as "12", converted digit by digit.
        viewHolder.indexText.setText(toPersianDigits("" + (position + 1)) + " - " + items.get(position).PageTitle);
        viewHolder.indexText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                activity.openReadBook(position);
            }
        });
        // A null typeface leaves the font set by the layout.
        if(typeface != null) viewHolder.indexText.setTypeface(typeface);
        return rowView;
    }

    /**
     * Maps each character to the persianDigits entry at its digit value, so "12" gives entry 1
     * followed by entry 2. An empty string returns empty. Any non-digit character, including a
     * minus sign, makes parseInt throw NumberFormatException.
     */
    public String toPersianDigits(String number) {

        String translated = "";

        for (int i = 0; i < number.length(); i++) {

            int digit = Integer.parseInt(number.charAt(i) + "");
            translated += persianDigits[digit];
        }
        return translated;
    }

    public class IndexViewHolder {

        TextView indexText;
    }
}
