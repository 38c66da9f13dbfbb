/*
 * Holds the app's run-mode settings and device queries. RunMode picks the server base and resource
 * URLs, the location report interval and the mode color; in mode 2 the URLs are read from
 * SharedPreferenceHelper instead of the fields. The short path getters return pieces starting with
 * "/" that fit after getPath(), which places the app folder on external storage when it is
 * mounted. Network, GPS, phone and device id queries all go through MainActivity.getInstance(), so
 * that instance must exist before they are called. Shared state is the cached device id and the
 * time the offline warning was last shown.
 */
package com.dordevik.helper;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dordevik.model.Version;
import com.dordevik.myLawyers.MainActivity;
import com.dordevik.myLawyers.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** 运行环境辅助类 */
public class EnvironmentHelper {
    /** 当前版本名 */
    public static String VersionName = "2.0";
    /** 当前版本号 */
    public static int Version = 110;
    /** 客服电话 */
    public static String ServicePhoneNum = "4000-000-000";
    /** 运行模式 */
    public static int RunMode = 0;//0.正式版，1.测试版，2.开发版
    /** 正式版服务地址基础（后台地址）*/
    static String ReleaseServerBaseUrl = "http://www.service.example/";
    /** 正式版资源文件地址基础 */
    public static String ReleaseServerResUrl = "http://www.service.example/";
    /** 测试服务地址基础（后台地址）*/
    static String TestServerBaseUrl = "http://test.service.example/app/";
    /** 测试版资源文件地址基础 */
    static String TestServerResUrl = "http://test.service.example/app/";
    /** 开发版服务地址基础（后台地址）*/
    static String DevServerBaseUrl = "http://dev.service.example/app/";
    /** 开发版资源文件地址基础 */
    public static String DevServerResUrl = "http://dev.service.example/app/";
    public static Version NewVersion;

    /** 获取更新位置的间隔 */
    public static int getUpdateLocationLoop() {
        // Any mode other than release, meaning 1 or 2, takes the debug value: RunMode 1 gives 3
        // instead of 30.
        return RunMode != 0 ? DebugLocationLoop : ReleaseLocationLoop;
    }

    /** 获取服务地址基础（后台地址）*/
    public static String getServerBaseUrl() {
        String baseUrl = "";
        // Mode 0 and any unknown value fall to the release URL. Mode 2 asks SharedPreferenceHelper
        // on every call, so a changed preference takes effect at once.
        switch (RunMode) {
            default:
                baseUrl = ReleaseServerBaseUrl;
                break;
            case 1:
                baseUrl = TestServerBaseUrl;
                break;
            case 2:
                baseUrl = SharedPreferenceHelper.getDevServerBaseUrl();
                break;
        }
        return baseUrl;
    }

    /** 获取资源文件地址基础 */
    public static String getServerResUrl() {
        String baseUrl = "";
        // Chooses the same way as getServerBaseUrl: unknown modes get the release resource URL,
        // and mode 2 reads the preference each time.
        switch (RunMode) {
            default:
                baseUrl = ReleaseServerResUrl;
                break;
            case 1:
                baseUrl = TestServerResUrl;
                break;
            case 2:
                baseUrl = SharedPreferenceHelper.getDevServerResUrl();
                break;
        }
        return baseUrl;
    }
    /** 获取服务地址基础（API地址）*/
    public static String getServerAPIUrl() {
        // "api" is appended with no separator, so the base URL must end with "/" to give
        // "<base>api" rather than a joined last segment.
        return getServerBaseUrl() + "api";
    }
    /** 当前版本的运行模式颜色 */
    public static int getRunModeColor() {
        // Returns a color resource id, not a color value. An unknown RunMode keeps this
        // HighlightColor default.
        int colorID = R.color.HighlightColor;
        switch (RunMode) {
            case 0:
                colorID = R.color.HighlightColor;
                break;
            case 1:
                colorID = R.color.GrayColor;
                break;
            case 2:
                colorID = R.color.DarkColor;
                break;
        }
        return colorID;
    }
    /** SD卡是否可读 */
    public static boolean hasSDCard() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only also returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /** 获得本地程序文件路径 */
    public static String getPath() {
        // Used when MainActivity has no instance yet. Without external storage the result stays a
        // bare "/<package>" path.
        String path = "/com.dordevik.myLawyers";
        if (MainActivity.getInstance() != null) {
            path = "/" + MainActivity.getInstance().getPackageName();
        }
        if (hasSDCard()) {
            path = Environment.getExternalStorageDirectory() + path;
        }
        return path;
    }
    /** 崩溃日志文件存储路径 */
    private static String carshPath = "/crash";
    /**
     * Like the other path pieces it starts with "/", so getPath() + getCarshPath() +
     * getCarshFileName() forms a nested file path.
     */
    public static String getCarshPath() {
        return carshPath;
    }
    /** 崩溃日志文件名 */
    private static String carshFileName = "/exception.log";

    public static String getCarshFileName() {
        return carshFileName;
    }

    /** 录音文件存储路径 */
    private static String voicePath = "/voice";

    public static String getVoicePath() {
        return voicePath;
    }

    /** 录音文件临时文件存储路径(MP3) */
    public static String voiceTempFileName = "/record.mp3";

    /**
     * Unlike the other pieces this field is public and mutable, and the getter returns whatever it
     * currently holds.
     */
    public static String getVoiceTempFileName() {
        return voiceTempFileName;
    }
    /** APK路径 */
    private static String apkPath = "/apk";
    public static String getApkPath() {
        return apkPath;
    }
    /** 图片路径 */
    private static String photoPath = "/photo";
    public static String getPhotoPath() {
        return photoPath;
    }
    /** 删除程序所有图片文件 */
    public static void removeImage() {
        File path = new File(getPath());
        removeImage(path);
    }

    /** 递歸删除程序所有图片文件 */
    static void removeImage(File path) {
        // listFiles gives null for a non-directory or a read error, and the null check makes that
        // a no-op. The walk reaches every subfolder, including the voice folder.
        File[] files = path.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    removeImage(f);
                } else {
                    // The checks are case-sensitive, so ".PNG" stays. ".mp3" recordings are
                    // deleted too, and a failed delete is ignored.
                    if (f.getName().endsWith(".png")
                            || f.getName().endsWith(".jpg")
                            || f.getName().endsWith(".mp3")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /** 获取终端GPS开启状态 */
    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) MainActivity.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so any single enabled provider, not
        // just GPS, makes this true.
        List<String> accessibleProviders = locationManager.getProviders(true);
        return accessibleProviders != null && accessibleProviders.size() > 0;

    }

    /** 获取是否为已连接网络或者3G网络环境 */
    public static boolean isWifiEnabled() {
        ConnectivityManager mgrConn = (ConnectivityManager) MainActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mgrTel = (TelephonyManager) MainActivity.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // True if the active network is CONNECTED, or if the telephony network type is UMTS
        // whatever its connection state.
        return ((mgrConn.getActiveNetworkInfo() != null && mgrConn
                .getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || mgrTel
                .getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
    }

    /** 获取终端当前是否为WIFI */
    public static boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the null check gives false instead of throwing.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    /** 获取终端当前是否为3G */
    public static boolean is3G() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 获取终端可用网络是否连接 */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) MainActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Every network is scanned and the first CONNECTED one returns true. A null manager or
            // array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Date lastShow = null;

    /** 断言网络是否可用 */
    public static boolean assertNetworkAvailable() {
        boolean result = false;
        if (!isNetworkAvailable()) {
            // The warning is shown at most once per 30000 ms: failures at 0 s, 10 s and 35 s show
            // it at 0 s and 35 s. The method returns false whenever offline, even when the message
            // is skipped.
            if (lastShow == null
                    || Calendar.getInstance().getTime().getTime()
                    - lastShow.getTime() > 30000) {
                // The time is stored only when the message is shown, so skipped failures do not
                // push the next warning later.
                lastShow = Calendar.getInstance().getTime();
                AppHelper.showInfo("网络故障，请先检查网络连接");
            }
        } else {
            result = true;
        }
        return result;
    }

    private static String mDeviceId = "";

    /** 获取设备标识 */
    public static String getDeviceId() {
        // Computed once and then cached in mDeviceId; only an empty value triggers the work.
        if (CommonHelper.StringIsEmpty(mDeviceId)) {
            TelephonyManager tm = (TelephonyManager) MainActivity.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // The "" + prefix turns a null result into the text "null", so hashCode below never
            // sees null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + android.provider.Settings.Secure.getString(MainActivity.getInstance()
                    .getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the android id hash; the low 64 bits combine the device
            // id hash, shifted into the upper half, with the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            mDeviceId = deviceUuid.toString();
        }
        return mDeviceId;

    }

    /** 获取当前设备绑定的手机号码 */
    public static String getPhoneNum() {
        String s = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) MainActivity.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number's result, which can be null, is returned as it is; any exception
            // leaves the empty string.
            s = mTelephonyMgr.getLine1Number();
        } catch (Exception e) {
        }
        return s;
    }
    /** 主界面在线刷新的周期（毫秒）*/
    public static int LiveLoopTime = 10000;
    /** 主界在线刷新细项延迟的时间同步（毫秒）*/
    public static int LiveLoopTimeDelay = 5000;
    /**
     * 正式版GPS位置上报间隔
     */
    static int ReleaseLocationLoop = 30;//second
    /**
     * Chosen by getUpdateLocationLoop in modes 1 and 2.
     */
    static int DebugLocationLoop = 3;
    public static int SMSendLoopTime = 30;//second
}
