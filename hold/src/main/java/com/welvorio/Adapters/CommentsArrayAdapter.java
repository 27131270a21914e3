/*
 * Builds each comment row with the author's picture cropped to a circle, plus the display name,
 * text and date. Row views are recycled through a holder kept in the view tag.
 */
package com.welvorio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvorio.Objects.Comment;
import com.welvorio.Transforms.CircleTransform;
import com.welvorio.UI.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentsArrayAdapter extends ArrayAdapter<Comment> {

    private ArrayList<Comment> comments;
    private Context context;

    /**
     * Rows are read from this list by position, so it must stay in step with the adapter's
     * contents.
     */
    public CommentsArrayAdapter(Context context, ArrayList<Comment> comments) {
        super(context, R.layout.comment_item, comments);
        this.context = context;
        this.comments = comments;

    }

    // the views in the list are generated here
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        CommentViewHolder commentViewHolder;
        Comment comment = comments.get(position);

        // The row's child views are looked up only on first inflation and cached in the holder for
        // later binds.
        if (rowView == null) { // if there is no view
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.comment_item, parent,
                    false); // inflate layout

            commentViewHolder = new CommentViewHolder();
            commentViewHolder.profilePic = (ImageView) rowView.findViewById((R.id.profilePic));
            commentViewHolder.displayName = (TextView) rowView.findViewById((R.id.displayName));
            commentViewHolder.commentText = (TextView) rowView.findViewById((R.id.commentText));
            commentViewHolder.commentDate = (TextView) rowView.findViewById((R.id.commentDate));

            rowView.setTag(commentViewHolder);

        } else {

            // if there is a view
            commentViewHolder= (CommentViewHolder) convertView.getTag();
        }

        // A null or empty picture URL falls back to the bundled default thumbnail. Both branches
        // load into the same view, so a recycled row never keeps a previous author's picture.
        if(comment.getProfilePic() != null && !comment.getProfilePic().equals("")) {
            // resize with centerInside scales the image to fit inside 500 by 500 while keeping its
            // proportions, so 1000x600 becomes 500x300. The circle transform is then applied.
            Picasso.with(context)
                    .load(comment.getProfilePic())
                    .resize(500,500)
                    .centerInside()
                    .transform(new CircleTransform())
                    .into(commentViewHolder.profilePic);
        } else {
            Picasso.with(context)
                    .load(R.mipmap.default_profile_pic_thumb)
                    .transform(new CircleTransform())
                    .into(commentViewHolder.profilePic);
        }

        commentViewHolder.displayName.setText(comment.getDisplayName());
        commentViewHolder.commentText.setText(comment.getComment());
        commentViewHolder.commentDate.setText(comment.getWriteDate());

        return rowView;
    }

    /**
     * Caches the four child views so each bind skips findViewById.
     */
    private static class CommentViewHolder {
        ImageView profilePic;
        TextView displayName;
        TextView commentText;
        TextView commentDate;
    }
}
