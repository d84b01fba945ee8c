/*
 * Holds a timestamp and three hash strings nested inside customer data, mapped by Gson and also
 * written by hand through toJSON.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.yuv.BitmapUtils;

import java.util.Date;

import org.json.JSONObject;

public class ExtraInfoObject {
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("hash_front")
    private String hash_front;

    @Expose
    @SerializedName("hash_portrait")
    private String hash_portrait;

    @Expose
    @SerializedName("hash_rear")
    private String hash_rear;

    /**
     * The date is stamped once, when the object is built, using BitmapUtils.formatDate; there is
     * no setter, so only Gson parsing can replace it.
     */
    public ExtraInfoObject() {
        date = BitmapUtils.formatDate(new Date());
    }

    public String getHash_front() {
        return hash_front;
    }

    public String getHash_portrait() {
        return hash_portrait;
    }

    public String getHash_rear() {
        return hash_rear;
    }

    public void setHash_front(String hash_front) {
        this.hash_front = hash_front;
    }

    public void setHash_portrait(String hash_portrait) {
        this.hash_portrait = hash_portrait;
    }

    public void setHash_rear(String hash_rear) {
        this.hash_rear = hash_rear;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", date != null ? date : JSONObject.NULL);
            json.put("hash_front", hash_front != null ? hash_front : JSONObject.NULL);
            // hash_rear is written only when BitmapUtils.isEmpty calls it non-empty, so an absent
            // rear hash drops the key entirely, while date, hash_front and hash_portrait always
            // appear, as null when unset.
            if(!BitmapUtils.isEmpty(hash_rear))
                json.put("hash_rear", hash_rear != null ? hash_rear : JSONObject.NULL);
            json.put("hash_portrait", hash_portrait != null ? hash_portrait : JSONObject.NULL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
