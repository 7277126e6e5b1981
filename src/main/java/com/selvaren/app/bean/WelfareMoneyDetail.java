/*
 * Holds one welfare money-type entry as seven string fields, filled from a JSON object by parse
 * and then read or replaced through plain getters and setters. toString prints all seven fields
 * with their values in quotes.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

public class WelfareMoneyDetail extends BaseObject {
    /**
     * Every field stays null until parse or its setter assigns it.
     */
    private String moneytypeiconurl;
    private String moneytypename;
    private String moneytypedes;
    private String moneytypebtn;
    private String moneytypeid;
    private String moneytypecategory;
    private String moneytypestatustip;

    @Override
    protected void parse(JSONObject jsonObj) {
        moneytypeiconurl = jsonObj.optString("moneytypeiconurl");
        moneytypename = jsonObj.optString("moneytypename");
        moneytypedes = jsonObj.optString("moneytypedes");
        moneytypebtn = jsonObj.optString("moneytypebtn");
        moneytypeid = jsonObj.optString("moneytypeid");
        moneytypestatustip = jsonObj.optString("moneytypestatustip");
        moneytypecategory = jsonObj.optString("moneytypecategory");
    }

    public String getMoneytypeiconurl() {
        return moneytypeiconurl;
    }

    /**
     * Like every setter here, this stores the value as given with no check, so null or empty
     * values are accepted.
     */
    public void setMoneytypeiconurl(String moneytypeiconurl) {
        this.moneytypeiconurl = moneytypeiconurl;
    }

    public String getMoneytypename() {
        return moneytypename;
    }

    public void setMoneytypename(String moneytypename) {
        this.moneytypename = moneytypename;
    }

    public String getMoneytypedes() {
        return moneytypedes;
    }

    public void setMoneytypedes(String moneytypedes) {
        this.moneytypedes = moneytypedes;
    }

    public String getMoneytypebtn() {
        return moneytypebtn;
    }

    public void setMoneytypebtn(String moneytypebtn) {
        this.moneytypebtn = moneytypebtn;
    }

    public String getMoneytypeid() {
        return moneytypeid;
    }

    public void setMoneytypeid(String moneytypeid) {
        this.moneytypeid = moneytypeid;
    }

    public String getMoneytypecategory() {
        return moneytypecategory;
    }

    public void setMoneytypecategory(String moneytypecategory) {
        this.moneytypecategory = moneytypecategory;
    }

    public String getMoneytypestatustip() {
        return moneytypestatustip;
    }

    public void setMoneytypestatustip(String moneytypestatustip) {
        this.moneytypestatustip = moneytypestatustip;
    }

    @Override
    public String toString() {
        // A field that is still null, for example on an object never parsed, prints as the word
        // null inside the quotes, giving moneytypeid='null'.
        return "WelfareMoneyDetail{" +
                "moneytypeiconurl='" + moneytypeiconurl + '\'' +
                ", moneytypename='" + moneytypename + '\'' +
                ", moneytypedes='" + moneytypedes + '\'' +
                ", moneytypebtn='" + moneytypebtn + '\'' +
                ", moneytypeid='" + moneytypeid + '\'' +
                ", moneytypecategory='" + moneytypecategory + '\'' +
                ", moneytypestatustip='" + moneytypestatustip + '\'' +
                '}';
    }
}
