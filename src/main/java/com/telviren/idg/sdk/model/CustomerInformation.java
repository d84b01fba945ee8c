/*
 * Carries a customer's identity fields, which reach JSON in two ways: Gson fills and writes the
 * @Expose fields by their serialized names, and toJSON builds an org.json object by hand with the
 * same keys, nesting ExtraInfoObject.toJSON under extra_info. Four transient flags travel with the
 * object but are left out of both forms. toStringJson wraps toJSON for callers that need text.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CustomerInformation {
    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("card_id")
    private String card_id;

    @Expose
    @SerializedName("customer_id")
    private String customer_id;

    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("driver_license_id")
    private String driver_license_id;

    @Expose
    @SerializedName("extra_info")
    private ExtraInfoObject extra_info;

    @Expose
    @SerializedName("fullname")
    private String fullname;

    @Expose
    @SerializedName("gender")
    private String gender;

    @Expose
    @SerializedName("hometown")
    private String hometown;

    @Expose
    @SerializedName("ipfs")
    private String ipfs;

    @Expose
    @SerializedName("military_id")
    private String military_id;

    @Expose
    @SerializedName("nationality")
    private String nationality;

    @Expose
    @SerializedName("other_id")
    private String other_id;

    @Expose
    @SerializedName("other_type")
    private String other_type;

    @Expose
    @SerializedName("passport_id")
    private String passport_id;

    @Expose
    @SerializedName("police_id")
    private String police_id;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * transient keeps these flags out of Gson serialization and deserialization, and toJSON does
     * not write them, so they exist only in memory on this instance; a freshly parsed instance has
     * all four false.
     */
    private transient boolean isOcrSuccess;
    private transient boolean isCompareSuccess;
    private transient boolean isLivenessSuccess;
    private transient boolean isMarkedSucess;

    /**
     * Sets the four flags to false, the value Java already gives boolean fields; Gson calls this
     * no-argument constructor when it builds an instance, so parsed objects start with the flags
     * cleared.
     */
    public CustomerInformation() {
        isOcrSuccess = false;
        isCompareSuccess = false;
        isLivenessSuccess = false;
        isMarkedSucess = false;
    }

    /**
     * Returns the toJSON object as a JSON string, or an empty string if building or printing it
     * throws; the stack trace goes to standard error and the caller sees only "".
     */
    public String toStringJson() {
        try {
            return toJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getDob() {
        return dob;
    }

    public String getDriver_license_id() {
        return driver_license_id;
    }

    public ExtraInfoObject getExtra_info() {
        return extra_info;
    }

    public String getFullname() {
        return fullname;
    }

    public String getGender() {
        return gender;
    }

    public String getHometown() {
        return hometown;
    }

    public String getIpfs() {
        return ipfs;
    }

    public String getMilitary_id() {
        return military_id;
    }

    public String getNationality() {
        return nationality;
    }

    public String getOther_id() {
        return other_id;
    }

    public String getOther_type() {
        return other_type;
    }

    public String getPassport_id() {
        return passport_id;
    }

    public String getPolice_id() {
        return police_id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompareSuccess() {
        return isCompareSuccess;
    }

    public boolean isLivenessSuccess() {
        return isLivenessSuccess;
    }

    public boolean isMarkedSucess() {
        return isMarkedSucess;
    }

    public boolean isOcrSuccess() {
        return isOcrSuccess;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    /**
     * The flag setters are the only way to change these flags; nothing in this class sets them
     * from the parsed identity fields.
     */
    public void setCompareSuccess(boolean compareSuccess) {
        isCompareSuccess = compareSuccess;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDriver_license_id(String driver_license_id) {
        this.driver_license_id = driver_license_id;
    }

    public void setExtra_info(ExtraInfoObject extra_info) {
        this.extra_info = extra_info;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setIpfs(String ipfs) {
        this.ipfs = ipfs;
    }

    public void setLivenessSuccess(boolean livenessSuccess) {
        isLivenessSuccess = livenessSuccess;
    }

    public void setMarkedSucess(boolean markedSucess) {
        isMarkedSucess = markedSucess;
    }

    public void setMilitary_id(String military_id) {
        this.military_id = military_id;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setOcrSuccess(boolean ocrSuccess) {
        isOcrSuccess = ocrSuccess;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public void setOther_type(String other_type) {
        this.other_type = other_type;
    }

    public void setPassport_id(String passport_id) {
        this.passport_id = passport_id;
    }

    public void setPolice_id(String police_id) {
        this.police_id = police_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes every identity field plus extra_info into a new JSONObject, giving the same seventeen
     * keys unless a put throws. A null field is written as JSONObject.NULL rather than passed as
     * null, because org.json removes a key when given a null value; with the substitution, an
     * unset dob still appears as "dob": null. The order of keys in the output is not guaranteed to
     * follow these calls.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Each key string matches the field's @SerializedName, so Gson output and toJSON
            // output use the same keys; changing a key in one place means changing it in both.
            json.put("customer_id", customer_id != null ? customer_id : JSONObject.NULL);
            json.put("card_id", card_id != null ? card_id : JSONObject.NULL);
            json.put("passport_id", passport_id != null ? passport_id : JSONObject.NULL);
            json.put("driver_license_id", driver_license_id != null ? driver_license_id : JSONObject.NULL);
            json.put("military_id", military_id != null ? military_id : JSONObject.NULL);
            json.put("police_id", police_id != null ? police_id : JSONObject.NULL);
            json.put("other_id", other_id != null ? other_id : JSONObject.NULL);
            json.put("fullname", fullname != null ? fullname : JSONObject.NULL);
            json.put("dob", dob != null ? dob : JSONObject.NULL);
            json.put("gender", gender != null ? gender : JSONObject.NULL);
            json.put("address", address != null ? address : JSONObject.NULL);
            json.put("hometown", hometown != null ? hometown : JSONObject.NULL);
            json.put("nationality", nationality != null ? nationality : JSONObject.NULL);
            json.put("ipfs", ipfs != null ? ipfs : JSONObject.NULL);
            json.put("title", title != null ? title : JSONObject.NULL);
            json.put("other_type", other_type != null ? other_type : JSONObject.NULL);
            // extra_info is nested as its own JSONObject from ExtraInfoObject.toJSON, not as a
            // string, so readers see a nested object; a missing extra_info becomes an explicit
            // null.
            json.put("extra_info", extra_info != null ? extra_info.toJSON() : JSONObject.NULL);
        } catch (Exception e) {
            // A failing put is logged and swallowed: the method still returns the object with
            // whatever keys were put before the failure, never null.
            e.printStackTrace();
        }
        return json;
    }
}
