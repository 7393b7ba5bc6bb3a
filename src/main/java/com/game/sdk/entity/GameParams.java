/*
 * Plain holder for the game and platform settings, all strings except the integer platform. It is
 * filled either through the ten-argument constructor or through setters, and read back through
 * getters. It does no checking or conversion of its own.
 */
package com.game.sdk.entity;

public class GameParams {
    /**
     * Read and written only through get_server and set_server, and kept apart from the server
     * field.
     */
    private String _server;
    private String gameId;//游戏ID
    private String referer;//推广码
    /**
     * Exposed through getJQServer and setJQServer rather than a plain getServer.
     */
    private String server;//平台服务器
    private String developerServer;//开发者服务器
    /**
     * Stays 0 when neither the constructor nor setPlatform has set it.
     */
    private int platform;//平台
    private String device_imei;//imei
    private String game;//游戏
    private String ad_param;//广告编号,推广编号
    private String union;//渠道,广告渠道
    /**
     * Neither constructor sets this field or the ones below it; they stay null until their own
     * setters are called.
     */
    private String sdk_version;
    private String package_name;
    private String package_version;
    private String key;
    private String referer_param;

    /**
     * Returns the server field, the same value the constructor's server argument sets.
     */
    public String getJQServer() {
        return server;
    }

    public void setJQServer(String server) {
        this.server = server;
    }

    public String getDeveloperServer() {
        return developerServer;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    /**
     * Leaves every string field null and platform at 0.
     */
    public GameParams() {
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    /**
     * Returns _server, which only set_server writes.
     */
    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public String getReferer_param() {
        return referer_param;
    }

    public void setReferer_param(String referer_param) {
        this.referer_param = referer_param;
    }


    /**
     * Fields are assigned directly, except platform and game, which go through their setters with
     * the same effect. Many arguments are strings in a row, so passing them in the wrong order
     * still compiles.
     */
    public GameParams(String gameId, String referer, String server, String developerServer, String _server, int platform, String device_imei, String game, String ad_param, String union) {
        this.gameId = gameId;
        this.referer = referer;
        this.server = server;
        this.developerServer = developerServer;
        this.setPlatform(platform);
        this.device_imei = device_imei;
        this.setGame(game);
        this.ad_param = ad_param;
        this.union = union;
    }

    public String getAd_param() {
        return ad_param;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_version() {
        return package_version;
    }

    public void setPackage_version(String package_version) {
        this.package_version = package_version;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }
}
