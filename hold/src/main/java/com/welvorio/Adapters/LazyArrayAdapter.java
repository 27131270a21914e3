/*
 * Shows a textbook list with a single ad slot, which is a null entry added to the list at
 * construction. getItemViewType treats null entries as ad rows, getView binds textbook rows from
 * their view holder, and the ad row waits three seconds and then requests a MoPub banner. A gate
 * flag allows only one request per inflated ad view, and the view is then registered with
 * Search_Lazy.
 */
package com.welvorio.Adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner;
import com.monet.bidder.AppMonet;
import com.mopub.mobileads.MoPubView;
import com.welvorio.Objects.TextBook;
import com.welvorio.UI.R;
import com.welvorio.UI.Search_Lazy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

//ArrayAdapter for a textbook list with one ad row inserted at a random position
public class LazyArrayAdapter extends ArrayAdapter<TextBook> {
    private Context context;
    private ArrayList<TextBook> books;
    private int addPosition;
    private MoPubView moPubView;
    private boolean timeoutGate;

    public LazyArrayAdapter(Context context, ArrayList objects) {
        super(context, R.layout.textbook_list_item, objects);
        this.context = context;
        // books is the same list given to super, so the null added by insert or add below also
        // appears in books, which getItemViewType reads.
        this.books = objects;
        // The ad slot lands at index 2 to 10; for example, with 5 books and a roll of 7, the slot
        // is appended at index 5.
        addPosition = new Random().nextInt(9) + 2;

        if (addPosition < objects.size())
            this.insert(null, addPosition);
        else
            this.add(null);
    }

    //check null for view type
    @Override
    public int getItemViewType(int position) {
        // A null entry is the ad slot; every other entry is a textbook.
        return (books.get(position) != null) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        //two different view holder types
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        //Determine number of types and inflate views accordingly, reusing view holders for recycled views
        switch (getItemViewType(position)) {
            case 0:
                TextBook tempBook = books.get(position);
                String temp = tempBook.getImageURL();

                LazyViewHolder holder;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.textbook_list_item, parent, false);
                    holder = new LazyViewHolder();

                    holder.textbookListSearchIcon = (ImageView) rowView.findViewById(R.id.TextbookListSearchIcon);
                    holder.textbookListSerachTitle = (TextView) rowView.findViewById(R.id.TextbookListSerachTitle);
                    holder.textbookListSearchISBN = (TextView) rowView.findViewById(R.id.TextbookListSearchISBN);
                    rowView.setTag(holder);
                } else {
                    holder = (LazyViewHolder) rowView.getTag();
                }

                try {
                    // A null or empty image URL skips the load, and any error from Picasso is
                    // printed rather than thrown.
                    if (temp != null && !temp.equals("")) {
                        Picasso.with(context).load(temp).placeholder(R.mipmap.loading_image).into(holder.textbookListSearchIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.textbookListSerachTitle.setText(tempBook.getTitle());
                // The ISBN is shown with an "ISBN:" prefix.
                holder.textbookListSearchISBN.setText("ISBN:" + tempBook.getIsbn());
                break;

            case 1:
                // The ad view is built and requested only when no recycled view is given; a
                // recycled ad row is returned unchanged.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.mopub_banner_item, parent, false);
                    moPubView = (MoPubView) rowView.findViewById(R.id.adview);
                    // The gate is reset for this new ad view, and a 3000 ms timer then makes the
                    // request; the ticks are ignored.
                    timeoutGate = false;
                    CountDownTimer timer = new CountDownTimer(3000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            requestMopubAd(context.getResources().getString(R.string.med_banner_ad), null, moPubView);
                        }
                    };
                    timer.start();
                }
                break;
        }
        return rowView;
    }

    /**
     * Only the first call after the reset requests an ad: the top bid is attached, AppMonet adds
     * bids within 3000 ms, and the callback loads the ad and then detaches the used bid.
     */
    private void requestMopubAd(String adUnitId, String keywords, MoPubView moPubView) {
        if (!timeoutGate) {
            timeoutGate = true;
            moPubView.setAdUnitId(adUnitId);
            moPubView.setKeywords(keywords);
            PriceCheckForMoPubBanner.attachTopBid(moPubView, adUnitId);
            AppMonet.addBids(moPubView, 3000,
                    new ValueCallback<MoPubView>() {
                        @Override
                        public void onReceiveValue(MoPubView viewWithBids) {
                            viewWithBids.loadAd();
                            PriceCheckForMoPubBanner.detachUsedBid(viewWithBids);
                        }
                    });
            // Hands the ad view to Search_Lazy so the screen can manage it.
            Search_Lazy.setMoPubView(moPubView);
        }
    }

    /**
     * Holds the row's icon, title and ISBN views so recycled rows skip findViewById.
     */
    private static class LazyViewHolder {
        ImageView textbookListSearchIcon;
        TextView textbookListSerachTitle;
        TextView textbookListSearchISBN;
    }
}
