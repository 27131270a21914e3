package com.welvorio.Objects;

import java.util.Objects;

/**
 * A textbook's title, isbn and cover image URL, kept as the strings given. Saved with Gson by
 * SharedPreference, so the field names are the stored JSON keys.
 */
public class TextBook {

    private String title;
    private String isbn;
    private String imageURL;

    public TextBook(String title, String isbn, String imageURL) {
        this.title = title;
        this.isbn = isbn;
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Equal only when all three strings match; a null field matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextBook textBook = (TextBook) o;

        return Objects.equals(title, textBook.title) && Objects.equals(isbn, textBook.isbn)
                && Objects.equals(imageURL, textBook.imageURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, isbn, imageURL);
    }
}
