/*
 * Holds one offer entry of four strings plus an int image value, all set by the constructor and
 * exposed unchanged through getters and setters.
 */
package com.ralmeto.survey5.Models;

public class OffersSDK {

    String sTitle,sSubTitle,sDescription,sID;
    /**
     * Despite its name this is an int, not a URL string, and it is stored and returned without any
     * interpretation.
     */
    int imageUrl;

    public OffersSDK(String sTitle, String sSubTitle, String sDescription, String sID, int imageUrl) {
        this.sTitle = sTitle;
        this.sSubTitle = sSubTitle;
        this.sDescription = sDescription;
        this.sID = sID;
        this.imageUrl = imageUrl;
    }

    public String getsTitle() {
        return sTitle;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public String getsSubTitle() {
        return sSubTitle;
    }

    public void setsSubTitle(String sSubTitle) {
        this.sSubTitle = sSubTitle;
    }

    public String getsDescription() {
        return sDescription;
    }

    public void setsDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }
}
