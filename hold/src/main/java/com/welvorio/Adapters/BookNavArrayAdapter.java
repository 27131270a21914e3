package com.welvorio.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvorio.Objects.Problem;
import com.welvorio.UI.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Rows of problems. Images go through a Picasso Target, are resized in BitmapResizer, and are set
 * through the callback listener.
 */
public class BookNavArrayAdapter extends ArrayAdapter<Problem> {

    private ArrayList<Problem> problems;
    private Context context;
    private CallbackListener listener;

    public BookNavArrayAdapter(Context context, ArrayList<Problem> problems) {
        super(context, R.layout.problem_list_item, problems);
        this.context = context;
        this.problems = problems;

        // The resized bitmap returns with the ImageView its Target was made for, so it lands in
        // that row's view.
        setCallbackListener(new CallbackListener() {
            @Override
            public void onTaskCompleted(Bitmap bit, ImageView imageView) {
                setImage(bit, imageView);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        Problem problem = problems.get(position);
        String imageURL = problem.getImageURL();
        String answerNumber = problem.getProb_num();
        String numberOfAnswers = problem.getNum_answ();

        // The screen width caps the width of the resized answer image.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        BookNavViewHolder bookNavViewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.problem_list_item, parent,
                    false);

            bookNavViewHolder = new BookNavViewHolder();

            bookNavViewHolder.answer_image = (ImageView) rowView.findViewById(R.id.answer_image);
            bookNavViewHolder.answer_highlight = (LinearLayout) rowView.findViewById(R.id.answer_highlight);
            bookNavViewHolder.listItem_arrow = (ImageView) rowView.findViewById(R.id.listItem_arrow);
            bookNavViewHolder.answer_num = (TextView) rowView.findViewById(R.id.answer_num);
            bookNavViewHolder.num_of_answers = (TextView) rowView.findViewById(R.id.num_of_answers);
            bookNavViewHolder.answer_text = (TextView) rowView.findViewById(R.id.answer_text);

            // Picasso holds Targets only weakly, so the holder keeps a strong reference until the
            // load finishes.
            bookNavViewHolder.target = makeTarget(screenWidth, bookNavViewHolder.answer_image);

            rowView.setTag(bookNavViewHolder);
        } else {
            bookNavViewHolder = (BookNavViewHolder) rowView.getTag();
        }

        // imageURL must not be null here. An empty URL skips the load and leaves answer_text
        // visibility as it was.
        if (!imageURL.equals("")) {
            bookNavViewHolder.answer_text.setVisibility(View.GONE);
            // Cancel any pending load and resize for this row, then load into a fresh Target
            Picasso.with(context).cancelRequest(bookNavViewHolder.target);
            if (bookNavViewHolder.answer_image.getTag() != null) {
                ((BitmapResizer) bookNavViewHolder.answer_image.getTag()).cancel(false);
            }

            // The new Target replaces the cancelled one, so the holder keeps it alive for this
            // load.
            bookNavViewHolder.target = makeTarget(screenWidth, bookNavViewHolder.answer_image);

            Picasso.with(context)
                    .load(imageURL)
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.places_ic_clear)
                    .into(bookNavViewHolder.target);
        }

        // For example, "12" shows as "12." and "3" as "3 answ".
        bookNavViewHolder.answer_num.setText(answerNumber + ".");
        bookNavViewHolder.num_of_answers.setText(numberOfAnswers + " answ");

        // If there are no solutions, show the row grayed out
        if (numberOfAnswers.equals("0")) {
            bookNavViewHolder.answer_highlight.setBackground(ContextCompat.getDrawable(context, R.mipmap.answer_gray));
            bookNavViewHolder.num_of_answers.setTextColor(ContextCompat.getColor(context, R.color.welvorioGray));
            // INVISIBLE keeps the row's layout space. Only setImage makes the image visible again.
            bookNavViewHolder.answer_image.setVisibility(View.INVISIBLE);
            bookNavViewHolder.answer_text.setVisibility(View.VISIBLE);
            bookNavViewHolder.listItem_arrow.setImageResource(R.mipmap.grey_arrow);
        } else {
            bookNavViewHolder.answer_highlight.setBackground(ContextCompat.getDrawable(context, R.mipmap.answer_highlight));
            bookNavViewHolder.num_of_answers.setTextColor(ContextCompat.getColor(context, R.color.welvorioOrange));
            bookNavViewHolder.listItem_arrow.setImageResource(R.mipmap.orange_arrow);
        }

        return rowView;
    }

    /*
    Creates the Target that hands the loaded bitmap to the BitmapResizer.
    The resize runs as an AsyncTask; once it is done the bitmap is placed
    back into the given ImageView through the callback listener.
     */
    public Target makeTarget(final int screenWidth, final ImageView answer_image) {

        final Target temp = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                int tempHeight;
                int tempWidth;

                // Example on a 720 px screen: 400x200 gives ratio 2.0. 800 > 720, so the result is
                // 720x360.
                float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();

                // Small images are doubled, but never wider than the screen. For example, 300x200
                // becomes 600x400.
                if (bitmap.getWidth() * 2 > screenWidth) {
                    tempWidth = screenWidth;
                } else {
                    tempWidth = bitmap.getWidth() * 2;
                }
                tempHeight = Math.round(tempWidth / aspectRatio);

                // Resizing runs off the UI thread. The field listener later sets the result into
                // answer_image; the image view keeps the task so a rebind of its row can cancel it.
                answer_image.setTag(new BitmapResizer(listener, bitmap, tempWidth, tempHeight, answer_image).execute());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        return temp;
    }

    /*
    Sets the callback listener. This is to make sure that once the bitmap is resized it is put back
    into the list view correctly.
    */
    public void setCallbackListener(CallbackListener listener) {
        this.listener = listener;
    }

    // Sets the image correctly once the bitmap is done being resized.
    // Also recycles the old bitmap.
    public void setImage(Bitmap bit, ImageView imageView) {
        // The old bitmap is recycled before replacement. After that it cannot be drawn by anything
        // else still holding it.
        Drawable d = imageView.getDrawable();

        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }

        imageView.setImageBitmap(bit);
        // Needed because the zero-answer branch may have made the image INVISIBLE.
        imageView.setVisibility(View.VISIBLE);
    }


    // Keeps the row's Target so a pending image load can be cancelled
    private static class BookNavViewHolder {
        Target target;
        ImageView answer_image;
        LinearLayout answer_highlight;
        ImageView listItem_arrow;
        TextView answer_num;
        TextView num_of_answers;
        TextView answer_text;
    }


    // Passing an ImageView in so that the image is sure to be put into the correct slot.
    public interface CallbackListener {
        void onTaskCompleted(Bitmap bit, ImageView imageView);
    }
}
