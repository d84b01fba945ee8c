/*
 * Parcelable holder for four strings that Gson fills from the capitalised JSON keys named in
 * @SerializedName. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them: hyperlink, imageUrl, message, title. A field that is added or moved must therefore be
 * changed in both methods together.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Banner model, part of the server response.
 */
@SuppressWarnings("WeakerAccess")
public class Banner implements Parcelable {
  /**
   * Lets Android rebuild Banner objects and arrays from a Parcel through the protected
   * constructor.
   */
  public static final Creator<Banner> CREATOR = new Creator<Banner>() {
    @Override
    public Banner createFromParcel(Parcel in) {
      return new Banner(in);
    }

    @Override
    public Banner[] newArray(int size) {
      return new Banner[size];
    }
  };

  @SuppressWarnings("SpellCheckingInspection")
  @Expose
  @SerializedName("Hyperlink")
  private String hyperlink;

  @Expose
  @SerializedName("ImageUrl")
  private String imageUrl;

  @Expose
  @SerializedName("Message")
  private String message;

  @Expose
  @SerializedName("Title")
  private String title;

  /**
   * No-arg constructor; every field stays null until filled, such as by Gson from JSON.
   */
  public Banner() {
  }

  protected Banner(Parcel in) {
    hyperlink = in.readString();
    imageUrl = in.readString();
    message = in.readString();
    title = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getHyperlink() {
    return hyperlink;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(hyperlink);
    dest.writeString(imageUrl);
    dest.writeString(message);
    dest.writeString(title);
  }
}
