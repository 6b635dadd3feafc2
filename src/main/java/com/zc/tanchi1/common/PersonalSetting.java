/*
 * Keeps six settings as String flags that all start at "0", exposed through accessors whose names
 * differ from four of the fields.
 */
package com.zc.tanchi1.common;

public class PersonalSetting {
    private String voice = "0";
    private String vibration = "0";
    private String addverify = "0";
    private String cmtaf = "0";
    private String vieworder = "0";
    private String viewfz = "0";

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVibration() {
        return vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    /**
     * See_eat reads and writes vieworder, See_circle viewfz, Verification addverify and Book
     * cmtaf, so a bean-property mapper sees the accessor names, not the field names.
     */
    public String getSee_eat() {
        return vieworder;
    }

    public void setSee_eat(String see_eat) {
        this.vieworder = see_eat;
    }

    public String getSee_circle() {
        return viewfz;
    }

    public void setSee_circle(String see_circle) {
        this.viewfz = see_circle;
    }

    public String getVerification() {
        return addverify;
    }

    public void setVerification(String verification) {
        this.addverify = verification;
    }

    public String getBook() {
        return cmtaf;
    }

    public void setBook(String book) {
        this.cmtaf = book;
    }
}
