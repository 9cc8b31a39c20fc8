/*
 * Holds one completed offer as plain strings, set by the constructor and read or replaced through
 * matching getters and setters that store and return values unchanged.
 */
package com.ralmeto.survey5.Models;

public class CompletedOffers {
    /**
     * Points and creation time are kept as text exactly as given, and the fields have package
     * access, so code in this package can reach them without the accessors.
     */
    String offerName,offerPoints,idCompletedOffer,createdAt,SrNo;

    public CompletedOffers(String offerName, String offerPoints, String idCompletedOffer, String createdAt, String srNo) {
        this.offerName = offerName;
        this.offerPoints = offerPoints;
        this.idCompletedOffer = idCompletedOffer;
        this.createdAt = createdAt;
        // No this prefix is needed because the field SrNo and the parameter srNo differ in case.
        SrNo = srNo;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public String getOfferPoints() {
        return offerPoints;
    }

    public void setOfferPoints(String offerPoints) {
        this.offerPoints = offerPoints;
    }

    public String getIdCompletedOffer() {
        return idCompletedOffer;
    }

    public void setIdCompletedOffer(String idCompletedOffer) {
        this.idCompletedOffer = idCompletedOffer;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getSrNo() {
        return SrNo;
    }

    public void setSrNo(String srNo) {
        SrNo = srNo;
    }
}
