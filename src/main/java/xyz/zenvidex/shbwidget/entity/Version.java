/*
 * Holds one row of the remote Version table as read-only fields: the numeric code, display name,
 * update notes and download address of a published release.
 */
package xyz.zenvidex.shbwidget.entity;

import cn.bmob.v3.BmobObject;

/**
 * A published app version, read from the Version table.
 */
public class Version extends BmobObject {

    private Integer versionCode;
    private String versionName;
    private String updateInfo;
    private String downloadUrl;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
