/*
 * Builds the rows of a page list for the ViewSearch screen from BookPage items. Each row shows a
 * one-based number in persianDigits form, a dash and the PageTitle, with a bookmark icon for
 * bookmarked pages. Tapping a row passes its position in items to the activity's openPage.
 */
package com.selnotro.books.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnotro.books.R;
import com.selnotro.books.ViewSearch;
import com.selnotro.books.model.BookPage;

import java.util.ArrayList;

public class SearchIndexAdapter extends ArrayAdapter<BookPage> {

    IndexViewHolder viewHolder;
    LayoutInflater inflater;
    ViewSearch activity;
    ArrayList<BookPage> items;
    public final String[] persianDigits = { "۰" , "۱" , "۲" , "۳" , "۴" , "۵", "۶" , "۷" , "۸" , "۹" };

    public SearchIndexAdapter(ViewSearch activity, ArrayList<BookPage> items) {
        super(activity, R.layout.textview_index, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so a bookmark icon from another page never
        // carries over, and no else branch is needed to clear it.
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

                activity.openPage(position);
            }
        });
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
