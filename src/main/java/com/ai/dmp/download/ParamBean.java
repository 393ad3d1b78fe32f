package com.ai.dmp.download;

/**
 * 运行参数：一次下载或上传的表、省份、时间等。未给出的参数读作空串。
 */
public class ParamBean {
    private String action = "";
    private String tableName = "";
    private String province = "";
    private String startTime = "";
    private String endTime = "";
    private String inter = "";
    private String provider = "";
    private String pri = "";
    private String netType = "";
    private String day_id = "";
    private String hour_id = "";

    public void copyBean(ParamBean paramBean) {
        setAction(paramBean.getAction());
        setTableName(paramBean.getTableName());
        setProvince(paramBean.getProvince());
        setStartTime(paramBean.getStartTime());
        setEndTime(paramBean.getEndTime());
        setInter(paramBean.getInter());
        setProvider(paramBean.getProvider());
        setPri(paramBean.getPri());
        setNetType(paramBean.getNetType());
        setDay_id(paramBean.getDay_id());
        setHour_id(paramBean.getHour_id());
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName == null ? "" : tableName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? "" : province;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime == null ? "" : startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime == null ? "" : endTime;
    }

    public String getInter() {
        return inter;
    }

    public void setInter(String inter) {
        this.inter = inter == null ? "" : inter;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider == null ? "" : provider;
    }

    public String getPri() {
        return pri;
    }

    public void setPri(String pri) {
        this.pri = pri == null ? "" : pri;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType == null ? "" : netType;
    }

    public String getDay_id() {
        return day_id;
    }

    public void setDay_id(String day_id) {
        this.day_id = day_id == null ? "" : day_id;
    }

    public String getHour_id() {
        return hour_id;
    }

    public void setHour_id(String hour_id) {
        this.hour_id = hour_id == null ? "" : hour_id;
    }
}
