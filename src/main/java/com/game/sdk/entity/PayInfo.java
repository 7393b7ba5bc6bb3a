/*
 * Plain holder for one payment order's fields, all kept as strings. It is filled through the
 * nine-argument constructor or through setters, and it does no checking or conversion of its own.
 */
package com.game.sdk.entity;

public class PayInfo {
   private String uid;//  string    Y   通行证ID
   private String server_id;//  string    N   渠道服编号，单服游戏无该参数
   private String role_id;//   string    Y   游戏角色ID
   private String role_name;//   string    Y   当前登录的角色名称
   /**
    * Kept as a string even though it holds a level number.
    */
   private String role_level;//   string    Y   游戏角色等级，如无等级，填1
   private String cp_order_num;//    string    Y   开发商订单号
    /**
     * Not parsed here; for example, an order of 6 yuan is held as the text "600".
     */
    private String total_fee;//  string    Y   订单交易金额，单位为：分
    private String ext;//   string    N   由开发商透传的参数
    private String appstore_id;//  string    N   App Store ID 在iOS应用中必传，游戏的唯一标识
    /**
     * The constructor does not take this field; only setVersion writes it.
     */
    private String version;

    /**
     * Leaves every field null until the setters are called.
     */
    public PayInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getCp_order_num() {
        return cp_order_num;
    }

    public void setCp_order_num(String cp_order_num) {
        this.cp_order_num = cp_order_num;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAppstore_id() {
        return appstore_id;
    }

    public void setAppstore_id(String appstore_id) {
        this.appstore_id = appstore_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Parameters follow the field declaration order and are all strings, so swapped arguments
     * still compile; version is left null.
     */
    public PayInfo(String uid, String server_id, String role_id, String role_name, String role_level, String cp_order_num, String total_fee, String ext, String appstore_id) {
        this.uid = uid;
        this.server_id = server_id;
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
        this.cp_order_num = cp_order_num;
        this.total_fee = total_fee;
        this.ext = ext;
        this.appstore_id = appstore_id;
    }
}
