/*
 * Describes one value-added product: display text, images, open/close/on-demand call details,
 * status, and the current user's purchase and trial flags. Most accessors return the stored string
 * unchanged. A few reshape values for display: the introduction text, the subscriber count and the
 * count of filled snapshot slots. The string flags ifpromote, ifBuy and isTrial come out as
 * booleans, and compareTo uses the purchase flag so that sorted lists show bought products first.
 */
package com.telbetia.android.resource;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 增值服务信息
 */
public class ZengZhiInfo implements Comparable<ZengZhiInfo>, Serializable {
    /**
     * A fixed version id, so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 7870395913491339045L;
    // 平台产品ID
    private String spProductid;
    // 产品类型(0：视频，1：列表，2：网页)
    private String productsType;
    // 产品名称
    private String productsName;
    // 产品简述
    private String productsSketch;
    // 产品介绍
    private String productsIntroduce;
    // 价格描述
    private String productsPrice;
    // 是否支持体验
    private String ifpromote;
    // 引用图
    private String promoteImages;
    // 缩略图
    private String productsThumbnail;
    // 快照
    private String productsImages1;
    /**
     * Snapshot slots 2 and 3; getValidSnapShotSize counts how many of the three slots are filled.
     */
    private String productsImages2;
    private String productsImages3;
    // 视频开通方式
    private String openWay;
    // 视频开通参数
    private String openParamters;
    // 视频退订方式
    private String closeWay;
    // 视频退订参数
    private String closeParamters;
    // 点播频道接口
    private String ondemandWay;
    // 点播频道参数
    private String ondemandParamters;
    //产品定购用户数
    private String productsUsers;

    // 广东App跳转地址
    private String serviceUrl;

    // 产品状态(0：待申请，1：未通过，2：已通过，3：可订购，4：回收站)
    private String productsStatus;
    // 操作备注
    private String remart;
    // 创建人
    private String creator;
    // 创建时间
    private String createTime;
    // 修改人
    private String modifyor;
    // 修改时间
    private String modifyTime;
    // 0:未订购，1：已订购
    private String ifBuy;
    // 是否试用
    private String isTrial;

    // 平台产品ID
    public String getSpProductid() {
        return spProductid;
    }

    public void setSpProductid(String spProductid) {
        this.spProductid = spProductid;
    }

    // 产品类型(0：视频，1：列表，2：网页)
    public String getProductsType() {
        return productsType;
    }

    public void setProductsType(String productsType) {
        this.productsType = productsType;
    }

    // 产品名称
    public String getProductsName() {
        return productsName;
    }

    public void setProductsName(String productsName) {
        this.productsName = productsName;
    }

    // 简介
    public String getProductsSketch() {
        return productsSketch;
    }

    public void setProductsSketch(String productsSketch) {
        this.productsSketch = productsSketch;
    }

    // 产品介绍
    public String getProductsIntroduce() {
        // Returns "" for null or empty text and turns each \r\n line break into \n, so "a\r\nb"
        // becomes "a\nb"; a lone \r is left as it is.
        return !TextUtils.isEmpty(productsIntroduce) ? productsIntroduce
                .replaceAll("\r\n", "\n") : "";
    }

    public void setProductsIntroduce(String productsIntroduce) {
        this.productsIntroduce = productsIntroduce;
    }

    // 产品价格描述
    public String getProductsPrice() {
        return productsPrice;
    }

    public void setProductsPrice(String productsPrice) {
        this.productsPrice = productsPrice;
    }

    // 是否支持体验促销
    public boolean getIfpromote() {
        // True only when the stored flag is exactly "0"; null, "1" or any other value gives false.
        return "0".equals(ifpromote);
    }

    /**
     * Stores the raw flag text; getIfpromote turns it into a boolean.
     */
    public void setIfpromote(String ifpromote) {
        this.ifpromote = ifpromote;
    }

    // 引用图
    public String getPromoteImages() {
        return promoteImages;
    }

    public void setPromoteImages(String promoteImages) {
        this.promoteImages = promoteImages;
    }

    // 缩略图
    public String getProductsThumbnail() {
        return productsThumbnail;
    }

    public void setProductsThumbnail(String productsThumbnail) {
        this.productsThumbnail = productsThumbnail;
    }

    public String getProductsImages1() {
        return productsImages1;
    }

    public void setProductsImages1(String productsImages1) {
        this.productsImages1 = productsImages1;
    }

    public String getProductsImages2() {
        return productsImages2;
    }

    public void setProductsImages2(String productsImages2) {
        this.productsImages2 = productsImages2;
    }

    public String getProductsImages3() {
        return productsImages3;
    }

    public void setProductsImages3(String productsImages3) {
        this.productsImages3 = productsImages3;
    }

    /**
     * Counts how many of the three snapshot fields hold non-empty text, from 0 to 3. It counts
     * filled slots, not positions, so images 1 and 3 set with 2 empty still gives 2.
     */
    public int getValidSnapShotSize() {
        int count = 0;
        if (!TextUtils.isEmpty(productsImages1)) {
            count++;
        }
        if (!TextUtils.isEmpty(productsImages2)) {
            count++;
        }
        if (!TextUtils.isEmpty(productsImages3)) {
            count++;
        }
        return count;
    }

    // 视频开通方式
    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    // 视频开通参数
    public String getOpenParamters() {
        return openParamters;
    }

    public void setOpenParamters(String openParamters) {
        this.openParamters = openParamters;
    }

    // 视频退订接口
    public String getCloseWay() {
        return closeWay;
    }

    public void setCloseWay(String closeWay) {
        this.closeWay = closeWay;
    }

    // 视频退订参数
    public String getCloseParamters() {
        return closeParamters;
    }

    public void setCloseParamters(String closeParamters) {
        this.closeParamters = closeParamters;
    }

    // 点播频道接口
    public String getOndemandWay() {
        return ondemandWay;
    }

    public void setOndemandWay(String ondemandWay) {
        this.ondemandWay = ondemandWay;
    }

    // 点播频道参数
    public String getOndemandParamters() {
        return ondemandParamters;
    }

    public void setOndemandParamters(String ondemandParamters) {
        this.ondemandParamters = ondemandParamters;
    }

    // 产品订购用户数
    public String getProductsUsers() {
        // A null or empty count shows as "0", so display code always gets a string to show.
        return TextUtils.isEmpty(productsUsers) ? "0" : productsUsers;
    }

    public void setProductsUsers(String productsUsers) {
        this.productsUsers = productsUsers;
    }

    // 广东App跳转地址
    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    // 产品状态
    public String getProductsStatus() {
        return productsStatus;
    }

    public void setProductsStatus(String productsStatus) {
        this.productsStatus = productsStatus;
    }

    // 操作备注
    public String getRemart() {
        return remart;
    }

    public void setRemart(String remart) {
        this.remart = remart;
    }

    // 创建人
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    // 创建时间
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    // 修改人
    public String getModifyor() {
        return modifyor;
    }

    public void setModifyor(String modifyor) {
        this.modifyor = modifyor;
    }

    // 修改时间
    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    // 0:未订购，1：已订购
    public boolean getIfBuy() {
        // True only for "1"; null or any other value counts as not bought.
        return "1".equals(ifBuy);
    }

    /**
     * Stores the raw flag text; getIfBuy and compareTo both read it through getIfBuy.
     */
    public void setIfBuy(String ifBuy) {
        this.ifBuy = ifBuy;
    }

    // 值为"1"时返回true
    public boolean getIsTrial() {
        // A missing flag (null) is treated the same as not on trial.
        return "1".equals(isTrial);
    }

    public void setIsTrial(String isTrial) {
        this.isTrial = isTrial;
    }

    /**
     * 按已订购放前面，未订购的放后面
     */
    @Override
    public int compareTo(ZengZhiInfo another) {
        // Orders only by the purchase flag: -1 puts a bought item before an unbought one, 1 gives
        // the reverse, and 0 means both share the same flag. Because equal flags tie, a stable
        // sort such as Collections.sort keeps the original order within each group, e.g. [A
        // unbought, B bought, C bought] sorts to [B, C, A].
        return getIfBuy() == another.getIfBuy() ? 0 : getIfBuy() ? -1 : 1;
    }

    @Override
    public String toString() {
        // Prints only the id, type, name, promote image and raw purchase flag, not the full
        // record.
        return "ZengZhiInfo [spProductid=" + spProductid + ", productsType="
                + productsType + ", productsName=" + productsName
                + ", promoteImages=" + promoteImages + ", ifBuy=" + ifBuy + "]";
    }
}
