/*
 * Holds one prize record as plain String fields. Each field starts as the empty string, so a
 * getter returns "" rather than null until a setter stores something else.
 */
package com.telbetia.android.resource;

/**
 * 红包奖项
 */

public class RPPrize {

    /**
     * 奖品编号
     */
    private String prizecode = "";

    /**
     * 奖品名称
     */
    private String prizename = "";

    /**
     * 奖品类型
     */
    private String prizetype = "";

    /**
     * 积分值
     */
    private String prizecredit = "";

    /**
     * 是否被抽奖
     */
    private String isopen = "";
    
    /**
     * 有效期
     */
    private String validity = "";
    
    /**
     * 创建时间
     */
    private String createtime = "";

    public String getPrizecode() {
        return prizecode;
    }

    public void setPrizecode(String prizecode) {
        this.prizecode = prizecode;
    }

    public String getPrizename() {
        return prizename;
    }

    public void setPrizename(String prizename) {
        this.prizename = prizename;
    }

    public String getPrizetype() {
        return prizetype;
    }

    public void setPrizetype(String prizetype) {
        this.prizetype = prizetype;
    }

    /**
     * The credit value is kept as text; this class does no parsing or checks, so callers doing
     * arithmetic must parse it and handle an empty string.
     */
    public String getPrizecredit() {
        return prizecredit;
    }

    public void setPrizecredit(String prizecredit) {
        this.prizecredit = prizecredit;
    }

    /**
     * The opened flag is text, not boolean; this class defines no accepted values and compares
     * nothing.
     */
    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
