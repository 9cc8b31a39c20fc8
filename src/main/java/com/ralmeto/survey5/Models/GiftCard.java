/*
 * Holds one gift card entry as six strings set by the constructor and exposed through paired
 * getters and setters, with no parsing, checks or conversion.
 */
package com.ralmeto.survey5.Models;

public class GiftCard {
    /**
     * Points and the active flag are kept as text, so any numeric or true/false meaning is left to
     * the code reading them; the fields have package access.
     */
    String sGiftCardID,sGiftCardName,sGiftCardImage,sGiftCardPoints,sISActive,sGiftCardNotes;

    public GiftCard(String sGiftCardID, String sGiftCardName, String sGiftCardImage, String sGiftCardPoints, String sISActive, String sGiftCardNotes) {
        this.sGiftCardID = sGiftCardID;
        this.sGiftCardName = sGiftCardName;
        this.sGiftCardImage = sGiftCardImage;
        this.sGiftCardPoints = sGiftCardPoints;
        // The active flag is stored as passed, so any string, null included, is accepted here.
        this.sISActive = sISActive;
        this.sGiftCardNotes = sGiftCardNotes;
    }

    public String getsGiftCardID() {
        return sGiftCardID;
    }

    public void setsGiftCardID(String sGiftCardID) {
        this.sGiftCardID = sGiftCardID;
    }

    public String getsGiftCardName() {
        return sGiftCardName;
    }

    public void setsGiftCardName(String sGiftCardName) {
        this.sGiftCardName = sGiftCardName;
    }

    public String getsGiftCardImage() {
        return sGiftCardImage;
    }

    public void setsGiftCardImage(String sGiftCardImage) {
        this.sGiftCardImage = sGiftCardImage;
    }

    public String getsGiftCardPoints() {
        return sGiftCardPoints;
    }

    public void setsGiftCardPoints(String sGiftCardPoints) {
        this.sGiftCardPoints = sGiftCardPoints;
    }

    /**
     * Accessor names keep the field's s prefix, giving getsISActive rather than getISActive.
     */
    public String getsISActive() {
        return sISActive;
    }

    public void setsISActive(String sISActive) {
        this.sISActive = sISActive;
    }

    public String getsGiftCardNotes() {
        return sGiftCardNotes;
    }

    public void setsGiftCardNotes(String sGiftCardNotes) {
        this.sGiftCardNotes = sGiftCardNotes;
    }
}
