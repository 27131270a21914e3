/*
 * Carries one problem's id, number, image URL and answer count as strings, and can pass between
 * Android components as a Parcelable. writeToParcel writes the four fields in one fixed order, and
 * the Parcel constructor reads them back in that same order. That order differs from the argument
 * order of the public constructor. CREATOR lets Android rebuild instances from a Parcel.
 */
package com.welvorio.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Problem implements Parcelable {

    private String prob_num;
    private String imageURL;
    private String num_answ;
    private String prob_id;

    public Problem(String prob_id, String prob_num, String imageURL, String num_answ) {
        this.prob_id = prob_id;
        this.prob_num = prob_num;
        this.imageURL = imageURL;
        this.num_answ = num_answ;
    }

    /**
     * Must read in exactly the order writeToParcel writes: prob_num, imageURL, num_answ, prob_id.
     * Any change to one needs the same change to the other.
     */
    protected Problem(Parcel in) {
        prob_num = in.readString();
        imageURL = in.readString();
        num_answ = in.readString();
        prob_id = in.readString();
    }

    public String getProb_num() {
        return prob_num;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getNum_answ() {
        return num_answ;
    }

    public String getProb_id() {
        return prob_id;
    }

    @Override
    public String toString() {
        return "Problem{" +
                "prob_num='" + prob_num + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", num_answ='" + num_answ + '\'' +
                ", prob_id='" + prob_id + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Problem problem = (Problem) o;

        if (prob_num != null ? !prob_num.equals(problem.prob_num) : problem.prob_num != null)
            return false;
        if (imageURL != null ? !imageURL.equals(problem.imageURL) : problem.imageURL != null)
            return false;
        if (num_answ != null ? !num_answ.equals(problem.num_answ) : problem.num_answ != null)
            return false;
        return !(prob_id != null ? !prob_id.equals(problem.prob_id) : problem.prob_id != null);

    }

    /**
     * Hashes the same four fields that equals compares, so equal problems get equal hashes, which
     * HashMap and HashSet rely on.
     */
    @Override
    public int hashCode() {
        int result = prob_num != null ? prob_num.hashCode() : 0;
        result = 31 * result + (imageURL != null ? imageURL.hashCode() : 0);
        result = 31 * result + (num_answ != null ? num_answ.hashCode() : 0);
        result = 31 * result + (prob_id != null ? prob_id.hashCode() : 0);
        return result;
    }

    /**
     * Parcelable requires this static field, which Android uses to create Problem objects and
     * arrays from parcels.
     */
    public static final Creator<Problem> CREATOR = new Creator<Problem>() {
        @Override
        public Problem createFromParcel(Parcel in) {
            return new Problem(in);
        }

        @Override
        public Problem[] newArray(int size) {
            return new Problem[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prob_num);
        dest.writeString(imageURL);
        dest.writeString(num_answ);
        dest.writeString(prob_id);
    }
}
