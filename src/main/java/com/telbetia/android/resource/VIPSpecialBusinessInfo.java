/*
 * Holds one special-business record as plain string fields with a getter and setter each. Every
 * field starts as an empty string, so a getter returns "" rather than null unless a caller stores
 * null through the matching setter. No method parses or checks a value. Coordinates, times and
 * distance stay as text for whatever code reads them.
 */
package com.telbetia.android.resource;

public class VIPSpecialBusinessInfo {
    /**
     * Empty-string defaults let display code join or compare fields without null checks, until a
     * setter overwrites one with null.
     */
    private String id = "";
    private String unionCity = "";
    private String unionType = "";
    private String unionArea = "";
    private String unionCompany = "";
    private String unionAddress = "";
    private String unionMobileNo = "";
    private String serviceContent = "";
    private String validTime = "";
    private String remark = "";
    private String createTime = "";
    /**
     * Longitude and latitude are kept as text, and nothing in this class converts them to numbers.
     */
    private String unionLongitude = "";
    private String unionLatitude = "";
    /**
     * Distance is set on its own and is not computed here from the coordinates; it is also left
     * out of toString.
     */
    private String distance = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnionCity() {
        return unionCity;
    }

    public void setUnionCity(String unionCity) {
        this.unionCity = unionCity;
    }

    public String getUnionType() {
        return unionType;
    }

    public void setUnionType(String unionType) {
        this.unionType = unionType;
    }

    public String getUnionArea() {
        return unionArea;
    }

    public void setUnionArea(String unionArea) {
        this.unionArea = unionArea;
    }

    public String getUnionCompany() {
        return unionCompany;
    }

    public void setUnionCompany(String unionCompany) {
        this.unionCompany = unionCompany;
    }

    public String getUnionAddress() {
        return unionAddress;
    }

    public void setUnionAddress(String unionAddress) {
        this.unionAddress = unionAddress;
    }

    public String getUnionMobileNo() {
        return unionMobileNo;
    }

    public void setUnionMobileNo(String unionMobileNo) {
        this.unionMobileNo = unionMobileNo;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUnionLongitude() {
        return unionLongitude;
    }

    public void setUnionLongitude(String unionLongitude) {
        this.unionLongitude = unionLongitude;
    }

    public String getUnionLatitude() {
        return unionLatitude;
    }

    public void setUnionLatitude(String unionLatitude) {
        this.unionLatitude = unionLatitude;
    }

    @Override
    public String toString() {
        // The summary covers every field except distance, so two records that differ only in
        // distance print the same text.
        return "VIPSpecialBusinessInfo [id=" + id + ", unionCity="
                + unionCity + ", unionType=" + unionType + ", unionArea="
                + unionArea + ", unionCompany=" + unionCompany
                + ", unionAddress=" + unionAddress + ", unionMobileNo="
                + unionMobileNo + ", serviceContent=" + serviceContent
                + ", validTime=" + validTime + ", remark=" + remark
                + ", createTime=" + createTime + ", unionLongitude="
                + unionLongitude + ", unionLatitude=" + unionLatitude + "]";
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

}
