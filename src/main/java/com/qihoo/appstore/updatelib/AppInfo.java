/*
 * Holds one update answer from the server. The public constructor reads it from the response JSON,
 * while the Parcel constructor and writeToParcel carry it through intent extras, so the dialog and
 * the app store intent see the same fields.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** 升级服务器返回的升级信息 */
public class AppInfo implements Parcelable {
    public String packageName;
    /** 服务器上有比已安装的更新的版本 */
    public boolean isNewVersion;
    public int versionCode;
    public String versioName;
    /** 安装包大小(字节) */
    public long size;
    public String downloadUrl;
    public String updateLog;
    /** 可经360手机助手补丁方式更新 */
    public boolean isPatchUpdate;
    public long patchUpdateSize;
    /** 360手机助手安装包的下载地址 */
    public String appStoreDownloadUrl;

    /**
     * Missing keys fall back to optString's empty string, false or 0, so an answer without
     * "update" reads as no new version.
     */
    public AppInfo(JSONObject json) {
        packageName = json.optString("pkg");
        isNewVersion = json.optBoolean("update");
        versionCode = json.optInt("version_code");
        versioName = json.optString("version_name");
        size = json.optLong("size");
        downloadUrl = json.optString("download_url");
        updateLog = json.optString("log");
        isPatchUpdate = json.optBoolean("patch");
        patchUpdateSize = json.optLong("patch_size");
        appStoreDownloadUrl = json.optString("appstore_url");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go into both
     * at the same position, or every later field is read from the wrong bytes.
     */
    private AppInfo(Parcel in) {
        packageName = in.readString();
        isNewVersion = in.readInt() != 0;
        versionCode = in.readInt();
        versioName = in.readString();
        size = in.readLong();
        downloadUrl = in.readString();
        updateLog = in.readString();
        isPatchUpdate = in.readInt() != 0;
        patchUpdateSize = in.readLong();
        appStoreDownloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        // Booleans travel as the ints 1 or 0 and are read back as true for any nonzero value.
        out.writeInt(isNewVersion ? 1 : 0);
        out.writeInt(versionCode);
        out.writeString(versioName);
        out.writeLong(size);
        out.writeString(downloadUrl);
        out.writeString(updateLog);
        out.writeInt(isPatchUpdate ? 1 : 0);
        out.writeLong(patchUpdateSize);
        out.writeString(appStoreDownloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
