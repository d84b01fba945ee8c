/*
 * Represents one labelled row, a title and a value with an optional nested detail of its own title
 * and content, filled by Gson from the JSON keys named in the annotations and passed between
 * Android components as a Parcelable. The outer class and Detail each write and read their fields
 * in one fixed order. The nested detail goes through writeParcelable, so it is rebuilt by Detail's
 * own CREATOR.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RowDisplay implements Parcelable {
    @SerializedName("Detail")
    @Expose
    private Detail detail;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Value")
    @Expose
    private String value;

    /**
     * Must read in the same order writeToParcel writes, detail then title then value; swapping the
     * two string reads would silently exchange title and value. A detail written as null comes
     * back as null.
     */
    protected RowDisplay(Parcel in) {
        detail = in.readParcelable(Detail.class.getClassLoader());
        title = in.readString();
        value = in.readString();
    }

    public static final Creator<RowDisplay> CREATOR = new Creator<RowDisplay>() {
        @Override
        public RowDisplay createFromParcel(Parcel in) {
            return new RowDisplay(in);
        }

        @Override
        public RowDisplay[] newArray(int size) {
            return new RowDisplay[size];
        }
    };

    public RowDisplay() {

    }

    /**
     * Used for rows built in code; detail stays null here, so getDetail returns null for such
     * rows.
     */
    public RowDisplay(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public Detail getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(detail, flags);
        dest.writeString(title);
        dest.writeString(value);
    }

    static class Detail implements Parcelable {

        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel in) {
                return new Detail(in);
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };
        @Expose
        @SerializedName("Content")
        private String content;
        @Expose
        @SerializedName("Title")
        private String title;

        /**
         * Reads content before title to match writeToParcel below.
         */
        protected Detail(Parcel in) {
            content = in.readString();
            title = in.readString();
        }

        public Detail() {

        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeString(title);
        }
    }
}
