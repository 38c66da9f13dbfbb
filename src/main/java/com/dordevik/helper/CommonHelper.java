/*
 * Static helpers shared across the app: text and number formatting, date conversion in fixed
 * patterns, pixel conversions, masking of account numbers, and a few actions that start activities
 * or read assets through the activity returned by MainActivity.getInstance(). DateToString and
 * StringToDate work as a pair on the same DateFormat pattern, so a formatted date parses back to
 * the same second.
 */
package com.dordevik.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;

import com.dordevik.myLawyers.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 通用辅助类 */
public class CommonHelper {
    /**
     * Pattern shared by DateToString and StringToDate, so changing it changes both directions
     * together and strings stored in the old pattern stop parsing.
     */
    static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    /** 字符串是否为 null 或空 */
    public static boolean StringIsEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** 金额转字符串：无千分位，去掉末尾的 0（150.0 为 "150"） */
    public static String DoubleToString(double value) {
        // Locale.US fixes the decimal point as '.' whatever the device locale; "0.##" keeps at
        // most two decimals, so 1.239 becomes "1.24".
        return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(value);
    }

    /** yyyy-MM-dd HH:mm:ss，null 为 "" */
    public static String DateToString(Date date) {
        // A new SimpleDateFormat per call, because that class is not thread-safe and must not be
        // shared; the device's default time zone applies.
        return date == null ? "" : new SimpleDateFormat(DateFormat).format(date);
    }

    /** DateToString 的逆转换，null 或 "" 为 null */
    public static Date StringToDate(String value) {
        if (StringIsEmpty(value))
            return null;
        try {
            return new SimpleDateFormat(DateFormat).parse(value);
        } catch (ParseException err) {
            // Malformed text also yields null, so a caller cannot tell it from an empty value.
            return null;
        }
    }

    /** yyyy-MM-dd，null 为 "" */
    public static String DateToShortString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static int DPToPix(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 读取尺寸属性，按 sp 返回；未设置时返回 def */
    public static int getDimension(TypedArray typeArray, int index, int def) {
        if (!typeArray.hasValue(index))
            return def;
        // getDimension returns pixels, and dividing by scaledDensity converts them back: 24 px at
        // scaledDensity 2 gives 12.
        return Math.round(typeArray.getDimension(index, 0) / typeArray.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 在应用外（浏览器）打开网页 */
    public static void openUrl(String url) {
        MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void phoneCall(String phoneNum) {
        // ACTION_CALL places the call directly instead of opening the dialer, which Android allows
        // only with the CALL_PHONE permission.
        MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
    }

    /** 账号掩码：保留前 3 位和后 4 位 */
    public static String getEncryString(String value) {
        return getEncryString(value, 3, 4);
    }

    /** 保留前 keepHead 位和后 keepTail 位，中间用 * 代替 */
    public static String getEncryString(String value, int keepHead, int keepTail) {
        // Values no longer than the two kept parts are returned unmasked.
        if (value.length() <= keepHead + keepTail)
            return value;
        StringBuilder result = new StringBuilder(value.substring(0, keepHead));
        // One star per hidden character: "13900000001" (11 characters) with 3 and 4 kept gives
        // "139****0001".
        for (int i = keepHead + keepTail; i < value.length(); i++)
            result.append('*');
        return result.append(value.substring(value.length() - keepTail)).toString();
    }

    /** 今年 month 月（从 0 起）中不超过该月天数的日 */
    public static int getRealDay(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so that a current day such as 31 cannot roll the calendar
        // into the next month; getRealDay(1, 31) in a non-leap year returns 28.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        return Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 读取 assets 中的 UTF-8 文本 */
    public static String getFromAsset(String fileName) {
        try {
            InputStream input = MainActivity.getInstance().getAssets().open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = input.read(buffer)) != -1)
                output.write(buffer, 0, size);
            input.close();
            // Any IOException, such as a missing asset, gives "" instead of an exception.
            return output.toString("UTF-8");
        } catch (IOException err) {
            return "";
        }
    }
}
