package com.torretro.android.core.model;

import java.util.Date;

/**
 * One entitled product from the account's product list (the prodlist XML read by AuthCodeHandler
 * or the edge product-list read by ProdlistMapper), keyed in its map by module. The same type also
 * carries the "demoAvailable" and "options" flags, where only the title and exists are set.
 */
public class AuthCodeData {

    private String code;
    private String moduleName;
    private String moduleId;
    private String title;
    private String fileName;
    private Date expiration;
    private Date drugPlanExpiration;
    private int order;
    private int id;
    private boolean exists;

    public AuthCodeData() {
    }

    public AuthCodeData(String code, String moduleName, String moduleId, String title, String fileName,
                        Date expiration, int order, int id) {
        this.code = code;
        this.moduleName = moduleName;
        this.moduleId = moduleId;
        this.title = title;
        this.fileName = fileName;
        this.expiration = expiration;
        this.order = order;
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public void setDrugPlanExpiration(Date drugPlanExpiration) {
        this.drugPlanExpiration = drugPlanExpiration;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean doesExist() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    /**
     * A missing expiration counts as expired, as it does for UpdatableDatabase.
     */
    public boolean isNotExpired() {
        return expiration != null && expiration.getTime() > System.currentTimeMillis();
    }
}
