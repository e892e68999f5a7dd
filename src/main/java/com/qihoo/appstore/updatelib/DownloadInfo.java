/*
 * Describes one download as a Parcelable so it can travel in an intent. It is built from an
 * AppInfo, either for the app's own new version or, through createAppStoreDownloadInfo, for the
 * app store installer while still carrying the target AppInfo.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** 一次下载: 下载地址、保存的文件、通知栏标题和下载完成后的处理 */
public class DownloadInfo implements Parcelable {
    AppInfo updateInfo;
    String file;
    String downloadUrl;
    String title;
    String packageName;
    /**
     * No constructor here sets these three flags, so they start false.
     */
    boolean showNotification;
    boolean autoInstall;
    boolean autoInstallAndOpen;

    /** 下载 updateInfo 所说的新版本安装包 */
    DownloadInfo(Context context, AppInfo updateInfo) {
        this.updateInfo = updateInfo;
        this.packageName = updateInfo.packageName;
        this.downloadUrl = updateInfo.downloadUrl;
        // The file name joins package and version code: com.example.game at version 12 gives
        // com.example.game_12.apk in the download directory.
        this.file = new File(Utils.getDownloadDir(context), packageName + "_" + updateInfo.versionCode + ".apk").getPath();
        try {
            PackageManager pm = context.getPackageManager();
            this.title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not installed, the notification title falls back to the package
            // name.
            this.title = packageName;
        }
    }

    /** 下载360手机助手的安装包，装好后用它更新 updateInfo 所说的应用 */
    static DownloadInfo createAppStoreDownloadInfo(Context context, AppInfo updateInfo) {
        DownloadInfo info = new DownloadInfo(context, updateInfo);
        info.packageName = Utils.APPSTORE_PACKAGE;
        info.downloadUrl = updateInfo.appStoreDownloadUrl;
        info.title = RHelper.getString(context, "appstore_title");
        // The store installer gets one fixed file name without a version, unlike the app's own
        // package.
        info.file = new File(Utils.getDownloadDir(context), Utils.APPSTORE_PACKAGE + ".apk").getPath();
        return info;
    }

    private DownloadInfo(Parcel in) {
        // Must mirror the order of writeToParcel; the AppInfo class loader is needed to rebuild
        // the nested Parcelable.
        updateInfo = in.readParcelable(AppInfo.class.getClassLoader());
        file = in.readString();
        downloadUrl = in.readString();
        title = in.readString();
        packageName = in.readString();
        showNotification = in.readInt() != 0;
        autoInstall = in.readInt() != 0;
        autoInstallAndOpen = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(updateInfo, flags);
        out.writeString(file);
        out.writeString(downloadUrl);
        out.writeString(title);
        out.writeString(packageName);
        out.writeInt(showNotification ? 1 : 0);
        out.writeInt(autoInstall ? 1 : 0);
        out.writeInt(autoInstallAndOpen ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
