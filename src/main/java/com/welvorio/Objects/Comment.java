/*
 * Carries one user comment with the commenter's profile picture, display name and write date, all
 * as plain strings that are stored and returned unchanged. equals compares the four fields in
 * turn, treating two nulls as equal. The date is compared as text and is not parsed.
 */
package com.welvorio.Objects;

public class Comment {

    private String comment;
    private String profilePic;
    private String displayName;
    private String writeDate;

    public Comment(String comment, String profilePic,
                   String displayName, String writeDate) {
        this.comment = comment;
        this.profilePic = profilePic;
        this.displayName = displayName;
        this.writeDate = writeDate;
    }

    public String getComment() {
        return comment;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWriteDate() {
        return writeDate;
    }

    /**
     * Stops at the first field that differs. The last line gives true only when writeDate matches
     * too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment1 = (Comment) o;

        if (comment != null ? !comment.equals(comment1.comment) : comment1.comment != null)
            return false;
        if (profilePic != null ? !profilePic.equals(comment1.profilePic) : comment1.profilePic != null)
            return false;
        if (displayName != null ? !displayName.equals(comment1.displayName) : comment1.displayName != null)
            return false;
        return !(writeDate != null ? !writeDate.equals(comment1.writeDate) : comment1.writeDate != null);

    }

    @Override
    public String toString() {
        // Quotes each string field, so a null field prints as 'null' inside quotes.
        return "Comment{" +
                "comment='" + comment + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", displayName='" + displayName + '\'' +
                ", writeDate='" + writeDate + '\'' +
                '}';
    }
}
