/*
 * Feeds a RecyclerView of Article rows for the ViewSearchBook screen. Each row shows the article
 * title and a cover image that the shared ImageLoader loads asynchronously. The constructor
 * initialises that loader and builds the display options before any row is bound.
 * onCreateViewHolder uses the view type to choose between a book-row holder and a footer holder. A
 * click on a row carries its position back to the activity's openItem through the row layout's
 * view id.
 */
package com.selnotro.books.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.books.R;
import com.selnotro.books.ViewSearchBook;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.model.Article;

import java.util.ArrayList;

public class SearchArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * One listener instance is passed to every displayImage call, for all rows.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInImageListener();
    public ArrayList<Article> articles;
    ViewSearchBook searchActivity;

    public SearchArticleAdapter(ViewSearchBook searchActivity, ArrayList<Article> articles) {
        this.articles = articles;
        this.searchActivity = searchActivity;
        inflater = (LayoutInflater) this.searchActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Initialises the process-wide ImageLoader singleton with a default configuration built
        // from the search activity; displayImage relies on this having run.
        imageLoader.init(ImageLoaderConfiguration.createDefault(searchActivity));
        // One placeholder drawable covers loading, a null or empty URI and a failed load. Images
        // are cached in memory and on disk, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image_available)
                .showImageForEmptyUri(R.drawable.no_image_available)
                .showImageOnFail(R.drawable.no_image_available)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;

        // view type 1 is a book row, 0 the list footer
        if (viewType == 1) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book_list, parent, false);
            viewHolder = new BookViewHolder(v);
        } else if (viewType == 0) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recyclerview_footer, parent, false);
            viewHolder = new FooterViewHolder(v);
        } else {

            // Any view type other than 0 or 1 fails fast with an unchecked exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The article is read before the holder type is checked, so the position must lie inside
        // articles for any holder.
        final Article article = articles.get(position);

        if (holder instanceof BookViewHolder) {

            BookViewHolder main = (BookViewHolder) holder;
            main.bookName.setText(article.ArticleTitle);
            // The placeholder stays visible until the asynchronous load completes.
            imageLoader.displayImage(article.CoverImage, main.coverImage, options, imageListener);
            // The row's view id carries its position to the click listener. Both the id and the
            // listener are reset on every bind, so a recycled holder reports its new row. For
            // example, the row at position 3 gets id 3, and a click calls openItem(3).
            main.mainLayout.setId(position);

            main.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    searchActivity.openItem(view.getId());
                }
            });

        } else if (holder instanceof FooterViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so the RecyclerView must be notified after
        // articles changes.
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {

        // the paging state is checked, but every row uses the book layout (type 1)
        if(searchActivity.page > searchActivity.totalPages || !searchActivity.isAtBottom()) {
        }
        return 1;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up the three row_book_list views once per inflated row, so binding skips the lookups.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {

        TextView bookName;
        ImageView coverImage;
        RelativeLayout mainLayout;

        public BookViewHolder(View v) {
            super(v);
            bookName = (TextView) v.findViewById(R.id.row_book_list_txtBookName);
            coverImage = (ImageView) v.findViewById(R.id.row_book_list_imgBook);
            mainLayout = (RelativeLayout) v.findViewById(R.id.row_book_list_RelativeMain);
        }
    }

    /**
     * Holds the footer layout, which has nothing to bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
