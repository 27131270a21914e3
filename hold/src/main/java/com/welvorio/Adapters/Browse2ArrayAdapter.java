/*
 * Fills the textbook browse list with book rows plus one ad row, or with a single row showing a
 * message when there is no content. The first constructor marks the ad slot by putting a null
 * entry into the book list. getItemViewType reads that null to choose the row type, and getView
 * builds each type's layout from it. The ad row's MoPubView is also handed to Search_Browse_2,
 * which keeps it statically.
 */
package com.welvorio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.monet.bidder.AppMonet;
import com.mopub.mobileads.MoPubView;
import com.welvorio.Objects.TextBook;
import com.welvorio.UI.R;
import com.welvorio.UI.Search_Browse_2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

//Adapter class that assists in filling in the textbook_search list.
public class Browse2ArrayAdapter extends ArrayAdapter<TextBook> {

    /**
     * Row types index the list view's recycle pools, so each must stay below getViewTypeCount.
     */
    private static final int VIEW_CONTENT = 0;
    private static final int VIEW_AD = 1;
    private static final int VIEW_EMPTY = 2;

    private String message;
    private ArrayList<TextBook> books;
    private Context context;
    /**
     * Index of the ad row, drawn as 2 through 10 inclusive.
     */
    private int addPosition;
    /**
     * Holds only the most recently inflated ad view; each new ad row overwrites it.
     */
    private MoPubView moPubView;

    // Only for regular content; inserts one ad row at a random position
    public Browse2ArrayAdapter(Context context, ArrayList<TextBook> books) {
        super(context, R.layout.textbook_list_item, books);
        this.context = context;
        this.books = books;
        Random random = new Random();
        addPosition = random.nextInt(9) + 2;

        // ArrayAdapter writes through to the list it was given, so books itself gains the null
        // entry. For example, with five books and addPosition 7, the ad is appended as the sixth
        // row. With twelve books and addPosition 3, it becomes row 3 and pushes later books down.
        if (addPosition < books.size()) {
            insert(null, addPosition);
        } else {
            add(null);
        }
    }

    // Only for no content
    public Browse2ArrayAdapter(Context context, String message) {
        // A one-element array holds a single null, so the count is 1. Resource 0 is never inflated
        // because getView inflates no_content itself.
        super(context, 0, new TextBook[1]);
        this.context = context;
        this.books = null;
        this.message = message;
    }

    @Override
    public int getItemViewType(int position) {
        // A null books field means message mode, and every position is the empty row. Otherwise a
        // null entry is the ad slot.
        return books == null ? VIEW_EMPTY : books.get(position) != null ? VIEW_CONTENT : VIEW_AD;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three row types so that convertView is always a view of the same type as
        // the row.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        switch (getItemViewType(position)) {
            case VIEW_CONTENT:
                BrowseViewHolder browseViewHolder;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.textbook_list_item, parent, false);

                    browseViewHolder = new BrowseViewHolder();
                    browseViewHolder.textbookListSearchIcon = (ImageView) rowView.findViewById(R.id.TextbookListSearchIcon);
                    browseViewHolder.textbookListSerachTitle = (TextView) rowView.findViewById(R.id.TextbookListSerachTitle);
                    browseViewHolder.textbookListSearchISBN = (TextView) rowView.findViewById(R.id.TextbookListSearchISBN);

                    rowView.setTag(browseViewHolder);
                } else {
                    browseViewHolder = (BrowseViewHolder) rowView.getTag();
                }

                // Picasso cancels any earlier request for this ImageView, so a recycled row does
                // not show a previous book's cover.
                Picasso.with(context)
                        .load(books.get(position).getImageURL())
                        .placeholder(R.mipmap.loading_image)
                        .into(browseViewHolder.textbookListSearchIcon);
                browseViewHolder.textbookListSerachTitle.setText(books.get(position).getTitle());
                browseViewHolder.textbookListSearchISBN.setText("ISBN:" + books.get(position).getIsbn());
                break;
            case VIEW_AD:
                // A recycled ad row is reused as it is, so bids are added and the ad is loaded
                // only when the row is first inflated.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    try {
                        rowView = inflater.inflate(R.layout.mopub_banner_item, parent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    moPubView = (MoPubView) rowView.findViewById(R.id.adview);
                    moPubView.setAdUnitId(context.getResources().getString(R.string.small_banner_ad));

                    //MoPub through appmonet
                    final ValueCallback<MoPubView> callback = new ValueCallback<MoPubView>() {
                        @Override
                        public void onReceiveValue(MoPubView viewWithBids) {
                            viewWithBids.loadAd();
                        }
                    };
                    AppMonet.addBids(moPubView, 3000, callback);

                    // The screen keeps this view statically, for use outside the adapter.
                    Search_Browse_2.setMoPubView(moPubView);
                }
                break;
            case VIEW_EMPTY:
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.no_content, parent, false);
                }
                // Set on every bind, because a recycled empty row may come from a different
                // adapter instance with its own message.
                TextView textView = (TextView) rowView.findViewById(R.id.empty_text);
                textView.setText(message);
                break;
        }

        return rowView;
    }


    private static class BrowseViewHolder {
        ImageView textbookListSearchIcon;
        TextView textbookListSerachTitle;
        TextView textbookListSearchISBN;
    }

}
