/*
 * Holds the reply to a face search as Gson maps it: result and message strings, the matched
 * CustomerInformation and a match probability.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObjectSearchFace {
    @Expose
    @SerializedName("customer_information")
    private CustomerInformation customerInformation;

    /**
     * A primitive float, so a reply without face_probability reads as 0.0 rather than null;
     * callers cannot tell a missing score from a zero score.
     */
    @Expose
    @SerializedName("face_probability")
    private float face_probability;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("result")
    private String result;

    /**
     * Null when the reply carries no customer_information key.
     */
    public CustomerInformation getCustomerInformation() {
        return customerInformation;
    }

    public float getFace_probability() {
        return face_probability;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public void setCustomerInformation(CustomerInformation customerInformation) {
        this.customerInformation = customerInformation;
    }

    public void setFace_probability(float face_probability) {
        this.face_probability = face_probability;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
