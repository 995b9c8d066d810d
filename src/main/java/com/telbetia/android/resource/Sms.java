/*
 * Holds one SMS command record as a set of String fields with getters and setters and no other
 * logic. Every field starts as the empty string except createdTime, which is stamped when the
 * object is constructed. No field is parsed, checked or derived from another, so values such as
 * sort order or send type keep whatever text was last set, even an empty string or null.
 */
package com.telbetia.android.resource;

import java.text.SimpleDateFormat;

/**
 * SMS
 */

public class Sms{

    /**
     * ID
     */
    private String id = "";

    /**
     * 部门ID
     */
    private String deptId = "";

    /**
     * 所属部门名称
     */
    private String deptName = "";

    /**
     * 代码
     */
    private String code = "";

    /**
     * 名称
     */
    private String name = "";

    /**
     * 品牌
     */
    private String brand = "";

    /**
     * 代码-数字
     */
    private String numberCommand = "";

    /**
     * 代码-OTA
     */
    private String otaCommand = "";

    /**
     * 代码-英文1
     */
    private String englishCommand1 = "";

    /**
     * 代码-英文2
     */
    private String englishCommand2 = "";

    /**
     * 代码-英文3
     */
    private String englishCommand3 = "";

    /**
     * 代码-中文1
     */
    private String chineseCommand1 = "";

    /**
     * 代码-中文2
     */
    private String chineseCommand2 = "";

    /**
     * 代码-中文3
     */
    private String chineseCommand3 = "";

    /**
     * 代码-中文4
     */
    private String chineseCommand4 = "";

    /**
     * 代码-中文5
     */
    private String chineseCommand5 = "";

    /**
     * 目标号码
     */
    private String objectiveNumber = "";

    /**
     * 创建日期
     */
    private String createdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(System.currentTimeMillis());

    /**
     * 备注
     */
    private String remark = "";

    /**
     * 排序
     */
    private String sortNo = "";

    /**
     * 归属区域
     */
    private String vestAreaId = "";

    /**
     * 短信ID
     */
    private String smsId = "";

    /**
     * 按钮
     */
    private String buttonList = "";

    /**
     * 短信简介
     */
    private String smsIntro = "";

    /**
     * 发送类型
     */
    private String sendType = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNumberCommand() {
        return numberCommand;
    }

    public void setNumberCommand(String numberCommand) {
        this.numberCommand = numberCommand;
    }

    public String getOtaCommand() {
        return otaCommand;
    }

    public void setOtaCommand(String otaCommand) {
        this.otaCommand = otaCommand;
    }

    /**
     * The three English and five Chinese command slots are separate fields with no indexed access,
     * so code that handles every slot must call each getter by name.
     */
    public String getEnglishCommand1() {
        return englishCommand1;
    }

    public void setEnglishCommand1(String englishCommand1) {
        this.englishCommand1 = englishCommand1;
    }

    public String getEnglishCommand2() {
        return englishCommand2;
    }

    public void setEnglishCommand2(String englishCommand2) {
        this.englishCommand2 = englishCommand2;
    }

    public String getEnglishCommand3() {
        return englishCommand3;
    }

    public void setEnglishCommand3(String englishCommand3) {
        this.englishCommand3 = englishCommand3;
    }

    public String getChineseCommand1() {
        return chineseCommand1;
    }

    public void setChineseCommand1(String chineseCommand1) {
        this.chineseCommand1 = chineseCommand1;
    }

    public String getChineseCommand2() {
        return chineseCommand2;
    }

    public void setChineseCommand2(String chineseCommand2) {
        this.chineseCommand2 = chineseCommand2;
    }

    public String getChineseCommand3() {
        return chineseCommand3;
    }

    public void setChineseCommand3(String chineseCommand3) {
        this.chineseCommand3 = chineseCommand3;
    }

    public String getChineseCommand4() {
        return chineseCommand4;
    }

    public void setChineseCommand4(String chineseCommand4) {
        this.chineseCommand4 = chineseCommand4;
    }

    public String getChineseCommand5() {
        return chineseCommand5;
    }

    public void setChineseCommand5(String chineseCommand5) {
        this.chineseCommand5 = chineseCommand5;
    }

    /**
     * The target number is plain text; no format or length is enforced here.
     */
    public String getObjectiveNumber() {
        return objectiveNumber;
    }

    public void setObjectiveNumber(String objectiveNumber) {
        this.objectiveNumber = objectiveNumber;
    }

    /**
     * Unless replaced, this is the device's local time when the object was built, formatted as
     * "yyyy-MM-dd HH:mm:ss", so two objects built moments apart can carry different stamps.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Stores whatever string is given; nothing checks that it follows the same pattern as the
     * default stamp.
     */
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * sortNo is text, so comparing two values as Strings orders "10" before "9"; parse the values
     * to numbers before any numeric ordering.
     */
    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public String getVestAreaId() {
        return vestAreaId;
    }

    public void setVestAreaId(String vestAreaId) {
        this.vestAreaId = vestAreaId;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    /**
     * The button data is held as one String; this class never splits or interprets it.
     */
    public String getButtonList() {
        return buttonList;
    }

    public void setButtonList(String buttonList) {
        this.buttonList = buttonList;
    }

    public String getSmsIntro() {
        return smsIntro;
    }

    public void setSmsIntro(String smsIntro) {
        this.smsIntro = smsIntro;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }
}
