/*
 * Holds the reply to an add-face request as Gson maps it: a result string, a message and the
 * stored CustomerInformation. Getters and setters only read and write fields; nothing is checked
 * or derived.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddFaceObject {
    /**
     * The JSON key is customer_information; a reply without that key leaves this null.
     */
    @Expose
    @SerializedName("customer_information")
    private CustomerInformation customerInformation;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("result")
    private String result;

    public CustomerInformation getCustomerInformation() {
        return customerInformation;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
