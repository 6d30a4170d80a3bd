/*
 * Holds skin and ad counters, a success flag, an error message and a total, each with a plain
 * getter and setter, plus a map for any extra named values. The long fields read 0 until set,
 * while the boxed Boolean, String and Integer fields read null.
 */
package com.dradevik.skinsforminecraft.model;

import java.util.HashMap;
import java.util.Map;

public class Settings {

    private long totalskins;
    private long updatecatch;
    private long adscount;
    private Boolean success;
    private String errormessage;
    private Integer total;
    /**
     * getAdditionalProperties returns this live map rather than a copy, so changes made by callers
     * show up here. setAdditionalProperty with a name that already exists replaces its value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public long getTotalskins() {
        return totalskins;
    }

    public void setTotalskins(long totalskins) {
        this.totalskins = totalskins;
    }

    public long getUpdatecatch() {
        return updatecatch;
    }

    public void setUpdatecatch(long updatecatch) {
        this.updatecatch = updatecatch;
    }

    public long getAdscount() {
        return adscount;
    }

    public void setAdscount(long adscount) {
        this.adscount = adscount;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
