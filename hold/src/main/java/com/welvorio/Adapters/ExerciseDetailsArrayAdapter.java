/*
 * Lays out a list of answers as flat list rows: each answer takes a header row, one row per cell
 * and a result row, and ad rows can be added between answers. The map list ties each row to its
 * answer index, with -1 for an ad row, and getItemViewType reads it to pick one of four layouts
 * that getView fills through view holders. Images load through Picasso Targets, are scaled by a
 * BitmapResizer and come back through the CallbackListener to setImage. heightMap keeps an
 * estimated height per row, and addAd adds those heights to decide when to insert an ad row; map,
 * heightMap, adMap and the adapter contents must grow together so row indices stay aligned.
 */
package com.welvorio.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner;
import com.monet.bidder.AppMonet;
import com.mopub.mobileads.MoPubView;
import com.welvorio.Objects.Answer;
import com.welvorio.Objects.Cell;
import com.welvorio.Transforms.CircleTransform;
import com.welvorio.UI.ExerciseDetails;
import com.welvorio.UI.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailsArrayAdapter extends ArrayAdapter<Answer> {

    private Context context;
    private ArrayList<Answer> answers;
    /**
     * Number of rows passed in at construction, before any ad rows are inserted; addAd uses it to
     * find the last original row.
     */
    private int count;
    /**
     * Row index to answer index; an ad row holds -1.
     */
    private List<Integer> map = null;
    private int screenWidth;
    private int screenHeight;
    private int screenHeightCount;
    /**
     * Estimated height of each row; 0 means not yet known.
     */
    private List<Integer> heightMap = null;
    /**
     * Row positions where ad rows were inserted, in the order they were added.
     */
    private List<Integer> adMap = null;
    private MoPubView moPubView;
    /**
     * Set once an ad request has gone out for the current ad view, so the timer cannot request
     * twice.
     */
    private boolean timeoutGate;

    /**
     * answers supplies the row data, while objects backs the adapter's own item count and must
     * hold one entry per row of answers.
     */
    public ExerciseDetailsArrayAdapter(Context context, ArrayList<Answer> answers, ArrayList<Answer> objects){
        super(context, 0, objects);
        this.context = context;
        this.answers = answers;
        this.count = objects.size();
        // Must run before any getItemViewType or getView call, since both read map.
        mapAnswers();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // heightMap starts with one 0 per row so that set(position, ...) in getView stays in
        // range.
        screenHeightCount = 0;
        heightMap = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++){
            heightMap.add(0);
        }
        adMap = new ArrayList<Integer>();

        // Bitmaps scaled off the main path come back here and are put into their ImageView.
        setCallbackListener(new CallbackListener(){
            @Override
            public void onTaskCompleted(Bitmap bit, ImageView imageView) {
                setImage(bit, imageView);
            }
        });
    }

    //map each list row to the index of the answer it belongs to (cells plus header and result rows)
    private void mapAnswers(){
        // Built only once, so later ad inserts into map are not overwritten.
        if (map == null){
            map = new ArrayList<Integer>();
            int current = 0;
            for (int i = 0; i < answers.size(); i++){
                // An answer with 3 cells takes 5 rows (header, 3 cells, result); answers with 3
                // and 1 cells give map [0,0,0,0,0,1,1,1].
                int range = answers.get(i).getCells().size()+2;
                for (int j = current; j < current + range; j++){
                    map.add(j, i);
                }
                current += range;
            }
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // Type 3 is an ad row; otherwise a row whose next row has another answer index, or that is
        // the last row, is a result (2), a row whose previous row differs or that is row 0 is a
        // header (0), and the rest are cells (1).
        if(map.get(pos) == -1)
            return 3;
        // With map [0,0,0,0,0,1,1,1], row 4 is a result because row 5 differs, row 5 is a header
        // because row 4 differs, and row 6 is a cell.
        if(pos + 1 < map.size()) {
            if (map.get(pos + 1) != map.get(pos))
                return 2;
            else
            if(pos - 1 > -1)
                return map.get(pos - 1) != map.get(pos) ? 0 : 1;
            else
                return 0;
        }
        else
            return  2;
    }

    @Override
    public int getViewTypeCount() {
        //Four different view holders for different layouts
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Runs before the type switch so that an ad row inserted after this position is already in
        // map when later rows are bound.
        addAd(position);
        // Any exception while binding is printed, and the view as it stands is returned.
        try {

            // Determine type of view and get an already loaded view if there is one for recycling
            switch (getItemViewType(position)) {
                case 0:

                    //If row view is null (no existing view found for recycling), inflate the view and instantiate our view holder
                    ExerciseHeaderViewHolder holder0;

                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.answer_header, parent, false);
                        holder0 = new ExerciseHeaderViewHolder();
                        holder0.profilePic = (ImageView) rowView.findViewById(R.id.profilePic);
                        holder0.displayName = (TextView) rowView.findViewById(R.id.displayName);
                        holder0.ratingNumber = (TextView) rowView.findViewById(R.id.ratingNumber);
                        holder0.commentNumber = (TextView) rowView.findViewById(R.id.commentNumber);
                        rowView.setTag(holder0);
                    } else {
                        //else get the view holder from the recycled view and get a reference to the data using the position
                        holder0 = (ExerciseHeaderViewHolder) rowView.getTag();
                    }
                    // map gives the index of the answer that owns this row.
                    Answer answer = answers.get(map.get(position));

                    //check if the data exists and/or has a default value and fill fields accordingly
                    if (answer.getProfile_pic().equals("")) {
                        Picasso.with(context).cancelRequest(holder0.profilePic);
                        Picasso.with(context).load(R.mipmap.default_profile_pic_thumb).resize(500, 500).centerInside().transform(new CircleTransform()).into(holder0.profilePic);
                    } else {
                        Picasso.with(context).cancelRequest(holder0.profilePic);
                        Picasso.with(context).load(answer.getProfile_pic()).resize(500, 500).centerInside().transform(new CircleTransform()).into(holder0.profilePic);
                    }
                    holder0.displayName.setText(answer.getUser_name());
                    // The rating arrives as the text "null" when absent and is then shown as "-".
                    if (!answer.getRating().equals("null"))
                        holder0.ratingNumber.setText(answer.getRating());
                    else
                        holder0.ratingNumber.setText("-");
                    holder0.commentNumber.setText(answer.getNum_comments());
                    ExerciseDetails.commentButtonPrime(rowView, answer.getId());
                    // Header rows count as a fixed 75 toward the ad-spacing total.
                    heightMap.set(position, 75);
                    break;

                case 1:

                    //If row view is null (no existing view found for recycling), inflate the view and instantiate our view holder
                    ExerciseStepViewHolder holder1;
                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.answer_step, parent, false);
                        holder1 = new ExerciseStepViewHolder();
                        holder1.zoomImage = (ImageView) rowView.findViewById(R.id.zoomImage);
                        holder1.zoomImage2 = (ImageView) rowView.findViewById(R.id.zoomImage2);
                        holder1.corner_image = (ImageView) rowView.findViewById(R.id.corner_image);
                        holder1.zoomText = (TextView) rowView.findViewById(R.id.zoomText);
                        holder1.stepNumber = (TextView) rowView.findViewById(R.id.stepNumber);
                        // Each Target is tied to the row position it was created for, so it is
                        // rebuilt whenever the image is reloaded.
                        holder1.target = createTarget(position, holder1.zoomImage);
                        holder1.target2 = createTarget(position, holder1.zoomImage2);
                        rowView.setTag(holder1);
                    } else {
                        //else get the view holder from the recycled view and get a reference to the data using the position
                        holder1 = (ExerciseStepViewHolder) rowView.getTag();
                    }
                    answer = answers.get(map.get(position));
                    // findCellNumber turns the row position into an index within this answer's
                    // cells.
                    Cell cell = answer.getCells().get(findCellNumber(position));


                    //check if the data exists and/or has a default value and fill fields accordingly
                    if (!cell.getText().equals("") && !cell.getLatexImage().equals("")) {
                        holder1.zoomText.setText(cell.getText());
                        holder1.zoomText.setVisibility(View.VISIBLE);
                        ExerciseDetails.zoomListenerPrime(holder1.zoomText);
                        holder1.zoomImage.setVisibility(View.GONE);
                        // Records the view's current laid-out height, which is 0 until the view
                        // has gone through layout; image rows get their height later from the
                        // Target.
                        heightMap.set(position, holder1.zoomText.getHeight());
                    } else if (cell.getText().equals("") && !cell.getLatexImage().equals("")) {
                        // The old Target is cancelled and replaced so the loaded bitmap records
                        // its height at this position, not the one the recycled view last showed.
                        Picasso.with(context).cancelRequest(holder1.target);
                        holder1.target = createTarget(position, holder1.zoomImage);
                        Picasso.with(context).load(cell.getLatexImage()).placeholder(R.drawable.ic_loading).error(R.drawable.places_ic_clear).into(holder1.target);
                        ExerciseDetails.zoomListenerPrime(holder1.zoomImage);
                        holder1.zoomImage.setVisibility(View.VISIBLE);
                        holder1.zoomText.setVisibility(View.GONE);
                    } else if (!cell.getText().equals("") && cell.getLatexImage().equals("")) {
                        holder1.zoomText.setText(cell.getText());
                        holder1.zoomText.setVisibility(View.VISIBLE);
                        ExerciseDetails.zoomListenerPrime(holder1.zoomText);
                        holder1.zoomImage.setVisibility(View.GONE);
                        heightMap.set(position, holder1.zoomText.getHeight());
                    }

                    // The second image is independent of the text/formula choice above and is
                    // hidden when empty.
                    if (!cell.getAltImage().equals("")) {
                        Picasso.with(context).cancelRequest(holder1.target2);
                        holder1.target2 = createTarget(position, holder1.zoomImage2);
                        Picasso.with(context).load(cell.getAltImage()).placeholder(R.drawable.ic_loading).error(R.drawable.places_ic_clear).into(holder1.target2);
                        ExerciseDetails.zoomListenerPrime(holder1.zoomImage2);
                        holder1.zoomImage2.setVisibility(View.VISIBLE);
                    } else {
                        holder1.zoomImage2.setVisibility(View.GONE);
                    }

                    // The step badge shows only on cells whose x is 1, with y - 1 as its number,
                    // so y = 3 shows "2".
                    if (cell.getX() == 1) {
                        int temp = cell.getY() - 1;
                        holder1.stepNumber.setText("" + temp);
                        holder1.stepNumber.setVisibility(View.VISIBLE);
                        holder1.corner_image.setVisibility(View.VISIBLE);
                    } else {
                        holder1.stepNumber.setVisibility(View.GONE);
                        holder1.corner_image.setVisibility(View.GONE);
                    }
                    break;

                case 2:

                    //If row view is null (no existing view found for recycling), inflate the view and instantiate our view holder
                    ExerciseResultViewHolder holder2;
                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.answer_result, parent, false);
                        holder2 = new ExerciseResultViewHolder();
                        holder2.zoomImage = (ImageView) rowView.findViewById(R.id.zoomImage);
                        holder2.zoomText = (TextView) rowView.findViewById(R.id.zoomText);
                        holder2.target = createTarget(position, holder2.zoomImage);
                        rowView.setTag(holder2);
                    } else {
                        //else get the view holder from the recycled view and get a reference to the data using the position
                        holder2 = (ExerciseResultViewHolder) rowView.getTag();
                    }
                    answer = answers.get(map.get(position));

                    // Same text-over-image choice as the cell rows, using the answer's result
                    // fields.
                    if (!answer.getResult_text().equals("") && !answer.getResult_image().equals("")) {
                        holder2.zoomText.setText(answer.getResult_text());
                        holder2.zoomText.setVisibility(View.VISIBLE);
                        ExerciseDetails.zoomListenerPrime(holder2.zoomText);
                        holder2.zoomImage.setVisibility(View.GONE);
                        heightMap.set(position, holder2.zoomText.getHeight());
                    } else if (answer.getResult_text().equals("") && !answer.getResult_image().equals("")) {
                        Picasso.with(context).cancelRequest(holder2.target);
                        holder2.target = createTarget(position, holder2.zoomImage);
                        Picasso.with(context).load(answer.getResult_image()).placeholder(R.drawable.ic_loading).error(R.drawable.places_ic_clear).into(holder2.target);
                        ExerciseDetails.zoomListenerPrime(holder2.zoomImage);
                        holder2.zoomImage.setVisibility(View.VISIBLE);
                        holder2.zoomText.setVisibility(View.GONE);
                    } else if (!answer.getResult_text().equals("") && answer.getResult_image().equals("")) {
                        holder2.zoomText.setText(answer.getResult_text());
                        holder2.zoomText.setVisibility(View.VISIBLE);
                        ExerciseDetails.zoomListenerPrime(holder2.zoomText);
                        holder2.zoomImage.setVisibility(View.GONE);
                        heightMap.set(position, holder2.zoomText.getHeight());
                    }
                    // Checks for an ad again once this result row's height is recorded, unless an
                    // ad already sits right after it.
                    if (!adMap.contains(position + 1)){
                        addAd(position);
                    }

                    break;
                case 3:
                    // An ad view is inflated and requested only once per view; a recycled ad row
                    // is returned as it is.
                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.mopub_banner_item_250, parent, false);
                        moPubView = (MoPubView) rowView.findViewById(R.id.adview);
                        // The gate is reset for the newly inflated view, and the request fires
                        // after a 3000 ms delay; the ticks are ignored.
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Only the first call after the gate is reset reaches the network; the field moPubView always
     * points at the most recently inflated ad view.
     */
    private void requestMopubAd(String adUnitId, String keywords, MoPubView moPubView) {
        if (!timeoutGate) {
            timeoutGate = true;
            moPubView.setAdUnitId(adUnitId);
            moPubView.setKeywords(keywords);
            // The top bid is attached before AppMonet gathers bids, with a 3000 ms limit; once
            // bids come back, the ad loads and the used bid is detached.
            PriceCheckForMoPubBanner.attachTopBid(moPubView, adUnitId);
            AppMonet.addBids(moPubView, 3000,
                    new ValueCallback<MoPubView>() {
                        @Override
                        public void onReceiveValue(MoPubView viewWithBids) {
                            viewWithBids.loadAd();
                            PriceCheckForMoPubBanner.detachUsedBid(viewWithBids);
                        }
                    });
            // Hands the view to ExerciseDetails so the screen can manage it.
            ExerciseDetails.addMoPubView(moPubView);
        }
    }

    //view holders
    private static class ExerciseHeaderViewHolder {
        /**
         * Header layout: picture, name, rating and comment count.
         */
        ImageView profilePic;
        TextView displayName;
        TextView ratingNumber;
        TextView commentNumber;
    }
    /**
     * Cell layout: formula image or text, an optional second image and a step badge.
     */
    private static class ExerciseStepViewHolder{
        ImageView corner_image;
        ImageView zoomImage;
        TextView zoomText;
        ImageView zoomImage2;
        /**
         * The Targets are kept on the holder so they stay referenced while Picasso loads into them
         * and can be cancelled when the row is rebound.
         */
        Target target;
        Target target2;
        TextView stepNumber;
    }
    /**
     * Result layout: image or text, with the Target that loads the image.
     */
    private static class ExerciseResultViewHolder{
        ImageView zoomImage;
        TextView zoomText;
        Target target;
    }

    //corrects the row number of the view to be displayed so that it matches the correct data
    public int findCellNumber(int pos){
        // For answer 0, the header is row 0, so the cell index is pos - 1; otherwise it counts
        // backward over rows of the same answer.
        int count;
        if (map.get(pos) == 0)
            count = pos-1;
        else {
            count = -1;
            // With map [0,0,0,0,0,1,1,1] and pos 6, count goes from -1 to 0 at row 5 and stops at
            // row 4, which belongs to answer 0, giving cell 0.
            for (int i = pos-1; map.get(pos) == map.get(i); i--) {
                if (i-1 > -1)
                    count++;
                else
                    break;
            }
        }
        return count;
    }

    //sets image to imageview (used to set bitmap returned from callback from async task to image view)
    public void setImage(Bitmap bit, ImageView imageView){
        // The bitmap currently shown is recycled before the new one is set, so it must not be
        // shared with any other view.
        Drawable d = imageView.getDrawable();
        if(d instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            bitmap.recycle();
        }
        imageView.setImageBitmap(bit);
    }

    //inserts an ad row after a result row once the rows since the last ad fill most of the screen height
    public void addAd(int position){
        // Adds up row heights from the last ad up to this position to judge how much screen has
        // passed since that ad.
        screenHeightCount = 0;
        for (int i = findLastAd(position); i < position; i++){
            if (heightMap.get(i) != null ||  (!(heightMap.get(i) != null) ||  heightMap.get(i) != 0))
                screenHeightCount += heightMap.get(i);
            else {
                screenHeightCount = 0;
                break;
            }
            // The limit is 70% of the screen height in pixels, for example 1344 on a 1920-pixel
            // screen.
            if (screenHeightCount >= screenHeight * .7) {
                // Each pass checks the same position; after the first insert the next row reads as
                // type 3, so no second ad is added there.
                for (int j = position; j < count; j++){
                    if (getItemViewType(position) == 2) {
                        int actualPos = position+1;
                        if (getItemViewType(actualPos) != 3) {
                            // An ad is inserted only right after a result row, so that it falls
                            // between two answers; map, heightMap, adMap and the adapter all get
                            // the entry at the same index, with 250 as the ad's height.
                            map.add(position + 1, -1);
                            heightMap.add(position + 1, 250);
                            adMap.add(position + 1);
                            this.insert(null, position + 1);
                        }
                    }
                }
            } else if (position == count-1 && adMap.size() == 0){
                map.add(position + 1, -1);
                heightMap.add(position + 1, 250);
                adMap.add(position + 1);
                this.insert(null, position + 1);
            }
        }
    }

    /**
     * Walks adMap from its newest entry back down to index 1 and returns the first ad position
     * below pos, or 0, the top of the list.
     */
    public int findLastAd(int pos){
        for (int i = adMap.size() -1; i > 0; i--){
            if (adMap.get(i) < pos)
                return adMap.get(i);
        }
        return 0;
    }

    /**
     * Steps back while the earlier row belongs to the same answer and stops at row 0; with map
     * [0,0,0,0,0,1,1,1] and pos 7, it returns 4.
     */
    public int findHeader(int pos){
        int temp = pos-1;
        while (map.get(pos) == map.get(temp) && temp > 0)
            temp--;
        return temp;
    }

    //Create new Picasso Target and set to ImageView in view holder
    public Target createTarget(final int pos, final ImageView imageView){
        // pos and imageView are fixed when the Target is created, which is why getView creates a
        // new one for each reload.
        Target temp = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The shown width is twice the bitmap width, capped at the screen width, and the
                // height keeps the aspect ratio: 400x100 on a 1080-pixel screen gives 800x200,
                // while 600x300 gives 1080x540.
                float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
                int tempWidth;
                if(bitmap.getWidth()*2 > screenWidth){
                    tempWidth = screenWidth;
                } else{
                    tempWidth = bitmap.getWidth()*2;
                }
                int tempHeight = Math.round(tempWidth / aspectRatio);
                // A row's height is written only when none was recorded, so a known height is
                // kept.
                if (heightMap.get(pos) == null){
                    heightMap.add(pos, tempHeight);
                }else if (heightMap.get(pos) == 0){
                    heightMap.remove(pos);
                    heightMap.add(pos, tempHeight);
                }
                // The resizer's result comes back through listener to setImage on imageView.
                new BitmapResizer(listener, bitmap, tempWidth, tempHeight, imageView).execute();
            }
            @Override public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load counts as a 10-pixel row so that addAd's total still moves
                // forward.
                if (heightMap.get(pos) == null){
                    heightMap.add(pos, 10);
                }else if (heightMap.get(pos) == 0){
                    heightMap.remove(pos);
                    heightMap.add(pos, 10);
                }
            }
            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        return temp;
    }

    //Callback interface as custom Picasso Target callback (used for image scaling in async task)
    public interface CallbackListener{
        /**
         * Receives the scaled bitmap and the view it belongs to.
         */
        void onTaskCompleted(Bitmap bit, ImageView imageView);
    }

    //Callback initalizer
    public void setCallbackListener(CallbackListener listener){
        // Must be set before any image loads; the constructor does this.
        this.listener = listener;
    }

    private CallbackListener listener;
}
