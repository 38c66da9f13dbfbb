/*
 * Reads and writes a few app settings in the private "share" SharedPreferences file reached
 * through MainActivity's instance. Each getter supplies its own default when the key is absent.
 * Every setter goes through an updateValue overload picked by the value's type.
 */
package com.dordevik.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dordevik.myLawyers.MainActivity;

public class SharedPreferenceHelper {


    public static String getSplashImage()
    {
        SharedPreferences share = MainActivity.getInstance().getSharedPreferences("share",Activity.MODE_PRIVATE);
        // An empty string is returned when no splash image has been saved.
        return share.getString("splashImage","");
    }

    public static void setSplashImage(String value)
    {
        updateValue("splashImage",value);
    }

    public static boolean isFirstRun(){
        SharedPreferences share = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first run until setIsFirstRun(false) is
        // saved.
        return  share.getBoolean("isFirstRun", true);
    }

    public static void setIsFirstRun(boolean value)
    {
        updateValue("isFirstRun",value);
    }

    public static int getRunMode()
    {
        SharedPreferences share = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        // Defaults to 0 when no run mode has been saved.
        return share.getInt("runMode", 0);
    }

    public static void setRunMode(int value)
    {
        updateValue("runMode", value);
    }

    public static String getDevServerBaseUrl()
    {
        SharedPreferences sharedPreferences = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        // Falls back to EnvironmentHelper.DevServerBaseUrl until a value is saved.
        return sharedPreferences.getString("devServerBaseUrl", EnvironmentHelper.DevServerBaseUrl);
    }

    public static void setDevServerBaseUrl(String value)
    {
        updateValue("devServerBaseUrl",value);
    }

    public static String getDevServerResUrl()
    {
        SharedPreferences sharedPreferences = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("devServerResUrl", EnvironmentHelper.DevServerResUrl);
    }

    public static void setDevServerResUrl(String value)
    {
        updateValue("devServerResUrl",value);
    }

    /**
     * Each overload writes one key and commits synchronously. A key must be read back with the
     * getter of the same type, since SharedPreferences throws ClassCastException for a mismatched
     * type.
     */
    static void updateValue(String name,int value)
    {
        SharedPreferences sharedPreferences = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }
    static void updateValue(String name,boolean value)
    {
        SharedPreferences sharedPreferences = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }
    static void updateValue(String name,String value)
    {
        SharedPreferences sharedPreferences = MainActivity.getInstance().getSharedPreferences("share", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }
}
