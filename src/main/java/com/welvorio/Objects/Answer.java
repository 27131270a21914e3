/*
 * Holds one answer's metadata as strings together with its content cells. The constructor keeps
 * the given cell list itself and sorts it in place with CellComparator. As a result, getCells,
 * equals and toString all see the cells in row-then-column order, and the caller's list is
 * reordered too.
 */
package com.welvorio.Objects;

import java.util.ArrayList;
import java.util.Collections;

public class Answer {

    private String id;
    private String rating;
    private String num_comments;
    private String result_image;
    private String result_text;
    private String user_name;
    private String profile_pic;
    private ArrayList<Cell> cells;

    public Answer(String id, String rating, String num_comments,
                  String result_image, String result_text,
                  String user_name, String profile_pic,
                  ArrayList<Cell> cells) {
        this.id = id;
        this.rating = rating;
        this.num_comments = num_comments;
        this.result_image = result_image;
        this.result_text = result_text;
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.cells = cells;
        // cells must not be null, because it is sorted here. The sort is stable, so cells at the
        // same position keep the order they were given in.
        Collections.sort(this.cells, new CellComparator());
    }

    public String getId() {
        return id;
    }

    public String getRating() {
        return rating;
    }

    public String getNum_comments() {
        return num_comments;
    }

    public String getResult_image() {
        return result_image;
    }

    public String getResult_text() {
        return result_text;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public ArrayList<Cell> getCells() {
        return cells;
    }

    /**
     * Compares all eight fields, with two nulls counting as equal. Both cell lists are sorted when
     * built, so two answers made from the same cells in a different order are equal, as long as no
     * two cells share a position.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Answer answer = (Answer) o;

        if (id != null ? !id.equals(answer.id) : answer.id != null) return false;
        if (rating != null ? !rating.equals(answer.rating) : answer.rating != null) return false;
        if (num_comments != null ? !num_comments.equals(answer.num_comments) : answer.num_comments != null)
            return false;
        if (result_image != null ? !result_image.equals(answer.result_image) : answer.result_image != null)
            return false;
        if (result_text != null ? !result_text.equals(answer.result_text) : answer.result_text != null)
            return false;
        if (user_name != null ? !user_name.equals(answer.user_name) : answer.user_name != null)
            return false;
        if (profile_pic != null ? !profile_pic.equals(answer.profile_pic) : answer.profile_pic != null)
            return false;
        return !(cells != null ? !cells.equals(answer.cells) : answer.cells != null);

    }

    @Override
    public String toString() {
        // Cells print through Cell.toString, in their sorted order.
        return "Answer{" +
                "id='" + id + '\'' +
                ", rating='" + rating + '\'' +
                ", num_comments='" + num_comments + '\'' +
                ", result_image='" + result_image + '\'' +
                ", result_text='" + result_text + '\'' +
                ", user_name='" + user_name + '\'' +
                ", profile_pic='" + profile_pic + '\'' +
                ", cells=" + cells +
                '}';
    }
}
