/*
 * Holds one activity entry and its button as Strings, with getters and setters that store values
 * unchanged. The fields through isopen start as empty strings, while the button group from butname
 * to systemtype has no initializer and reads null until set, so callers of those getters must
 * handle null. NewActivityData keeps lists of these objects in actLists and btnVector.
 */
package com.telbetia.android.resource;

public class NewActivityInfo {
    private String id = "";

    private String title = "";

    private String imgurl = "";

    private String imgsurl = "";

    private String hpimgurl = "";

    private String describe = "";

    private String acttype = "";

    private String actname = "";

    /**
     * Start and end times are plain text, with no parsing and no check that starttime precedes
     * endtime; durationtime is stored apart and is not derived from them.
     */
    private String starttime = "";

    private String endtime = "";

    private String durationtime = "";

    /**
     * Order kept as text, so sorting by it compares strings: "10" precedes "2" unless parsed to a
     * number.
     */
    private String actorder = "";

    /**
     * defaultshow, isopen and isneedlogin are flags held as text, not booleans; a caller tests
     * their string content.
     */
    private String defaultshow = "";

    private String actcontent = "";

    private String isopen = "";


    /**
     * No initializer: unlike the fields above, this and every field below start as null.
     */
    private String butname;

    private String buttype;

    private String butaddress;

    private String sendnumber;

    /**
     * Button order, like actorder, is text but starts null, so passing it to Integer.parseInt
     * before it is set throws NumberFormatException.
     */
    private String butorder;

    private String citycode;

    private String isneedlogin;

    private String systemtype;

    public String getId() {
        return id;
    }

    /**
     * Setters store null too, so an empty-string default can be replaced by null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgsurl() {
        return imgsurl;
    }

    public void setImgsurl(String imgsurl) {
        this.imgsurl = imgsurl;
    }

    public String getHpimgurl() {
        return hpimgurl;
    }

    public void setHpimgurl(String hpimgurl) {
        this.hpimgurl = hpimgurl;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getActtype() {
        return acttype;
    }

    public void setActtype(String acttype) {
        this.acttype = acttype;
    }

    public String getActname() {
        return actname;
    }

    public void setActname(String actname) {
        this.actname = actname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDurationtime() {
        return durationtime;
    }

    public void setDurationtime(String durationtime) {
        this.durationtime = durationtime;
    }

    public String getActorder() {
        return actorder;
    }

    public void setActorder(String actorder) {
        this.actorder = actorder;
    }

    public String getDefaultshow() {
        return defaultshow;
    }

    public void setDefaultshow(String defaultshow) {
        this.defaultshow = defaultshow;
    }

    public String getActcontent() {
        return actcontent;
    }

    public void setActcontent(String actcontent) {
        this.actcontent = actcontent;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getButname() {
        return butname;
    }

    public void setButname(String butname) {
        this.butname = butname;
    }

    public String getButtype() {
        return buttype;
    }

    public void setButtype(String buttype) {
        this.buttype = buttype;
    }

    public String getButaddress() {
        return butaddress;
    }

    public void setButaddress(String butaddress) {
        this.butaddress = butaddress;
    }

    public String getSendnumber() {
        return sendnumber;
    }

    public void setSendnumber(String sendnumber) {
        this.sendnumber = sendnumber;
    }

    public String getButorder() {
        return butorder;
    }

    public void setButorder(String butorder) {
        this.butorder = butorder;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getIsneedlogin() {
        return isneedlogin;
    }

    public void setIsneedlogin(String isneedlogin) {
        this.isneedlogin = isneedlogin;
    }

    public String getSystemtype() {
        return systemtype;
    }

    public void setSystemtype(String systemtype) {
        this.systemtype = systemtype;
    }

}
