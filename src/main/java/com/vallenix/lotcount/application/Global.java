/*
 * Application subclass that holds process-wide state in static fields and offers static helpers
 * for text formatting, email checks and preference storage. onCreate records the instance and the
 * application context, so getInstance and getAppContext can hand them out afterwards; both return
 * null before it runs. saveUserInfo and getUserInfo move CustomerId and LanguageIso between the
 * static fields and the default shared preferences. The launch count lives in a separate
 * preferences file named ini. The formatting helpers depend only on their input and the default
 * locale.
 */
package com.vallenix.lotcount.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.util.Log;
import android.util.Patterns;

import java.text.DecimalFormat;

public class Global extends Application {

    public static final String logTag = "GLOBAL";
    public static final String AppLogTag = "Contoso";
    private static final String prefLaunchKey = "launchcount";
    /**
     * Volatile so that a context written in onCreate on the main thread is visible to reads on
     * other threads through getAppContext.
     */
    private static volatile Context mContext;

    private static final String baseUrl = "http://google.com";
    public static String CustomerId = "";
    public static String LanguageIso = "";
    public static String LanguageCode = "";
    public static Bitmap userimg;

    // Fragment Ids for HomeScreen
    public static final int FRAGMENT_WELCOME_SCREEN = 0;
    public static final int FRAGMENT_PROMOTIONS = 1;
    public static final int FRAGMENT_LOG_PURCHASE = 2;
    public static final int FRAGMENT_REDEEM_POINTS = 3;
    public static final int FRAGMENT_EXPLORED_PRODUCTS = 4;
    public static final int FRAGMENT_MY_ACCOUNT = 5;
    public static final int FRAGMENT_SUPPORT_FAQ = 6;
    public static final int FRAGMENT_SHARE = 7;
    public static final int FRAGMENT_IMAGE_RECOGNITION = 8;
    public static final int FRAGMENT_FIND_OBAGI = 9;
    public static final int FRAGMENT_TERMS = 10;
    public static final int FRAGMENT_CHECKOUT_COMPLETE = 11;


    public static int height;
    public static int width;
    public static int menuIntentCode = 0;
    public static int introCode = 1;

    private static Global mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "Application Created");
        // create singleton
        mInstance = this;
        // Stored so that static helpers can reach a Context without being passed one.
        mContext = getApplicationContext();
    }

    public static synchronized Application getInstance() {
        return mInstance;
    }


    /**
     * Writes the two static fields under the keys CustomerId and LangIso, which getUserInfo reads
     * back. apply queues the disk write asynchronously, so this returns before the values are
     * persisted.
     */
    public static void saveUserInfo(Context contx) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(contx)
                .edit();
        editor.putString("CustomerId", CustomerId);
        editor.putString("LangIso", LanguageIso);
        editor.apply();
    }

    /**
     * Lowercases each character, puts the character with code 160 between neighbours, then
     * uppercases the whole result. "ab" gives "A", that character, then "B". A one-character
     * string comes back uppercased, and an empty string gives an empty string.
     */
    public static String spaceOut(String string) {
        StringBuilder sb = new StringBuilder();

        int i;
        for (i = 0; i < string.length(); i++) {
            String str = string.charAt(i) + "";
            sb.append(str.toLowerCase());

            if (i + 1 < string.length()) {
                sb.append(String.valueOf((char) 160));
            }
        }
        SpannableString finalText = new SpannableString(sb.toString());

        // The separators sit at the odd indices 1, 3, 5 and so on, which this loop steps through.
        if (sb.toString().length() > 1) {
            for (i = 1; i < sb.toString().length(); i = i + 2) {
                finalText.setSpan(new ScaleXSpan(1.0f), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return finalText.toString().toUpperCase();
    }

    /**
     * Groups digits by thousands using the default locale's separator, so "1234567" gives
     * "1,234,567" in an English locale. The input must parse as an int, so "12.5", an empty string
     * or anything past 2147483647 throws NumberFormatException.
     */
    public static String formatPoints(String value) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(Integer.parseInt(value));
    }

    /**
     * Counterpart of saveUserInfo. Missing keys fall back to an empty customer id and to "en-US".
     */
    public static void getUserInfo(Context contx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
        CustomerId = prefs.getString("CustomerId", "");
        LanguageIso = prefs.getString("LangIso", "en-US");
    }

    /**
     * replaceAll takes regex patterns, but none of these three contain special characters.
     * Newlines become br tags because HTML rendering would otherwise collapse them into spaces.
     */
    public static Spanned superScript(String string) {

        string = string.replaceAll("PointsSM", "Points<sup>SM</sup>");
        string = string.replaceAll("®", "<sup><small>®</small></sup>");
        string = string.replaceAll("\n", "<br>");
        SpannableString result = new SpannableString(Html.fromHtml(string));

        String spannedTextString = result.toString();

        // Once rendered, the sup tags vanish and the text reads PointsSM again, so indexOf finds
        // it. For "100 PointsSM" the index is 4, startPos is 10 and endPos is 12, which shrinks
        // "SM" to 60% size. Only the first occurrence gets this span.
        if (string.contains("<sup>SM</sup>")) {
            int startPos = spannedTextString.indexOf("PointsSM") + "Points".length();
            int endPos = startPos + 2; // exclusive
            result.setSpan(new RelativeSizeSpan(0.6f), startPos, endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * Null or empty input returns false without running the pattern. Otherwise the whole sequence
     * must match the platform email pattern, so leading or trailing spaces fail.
     */
    public static final boolean isValidEmail(CharSequence target) {

        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static Context getAppContext() {
        return mContext;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(logTag, "Application has low memory");
    }

    /**
     * Reads from the ini file, not the default preferences used by the user info methods. It
     * returns 0 until a count has been saved.
     */
    private int GetLaunchCount() {
        SharedPreferences settings = getSharedPreferences("ini", Context.MODE_PRIVATE);
        return settings.getInt(prefLaunchKey, 0);// 0 is the default value.
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, unlike the apply used
     * in saveUserInfo.
     */
    public boolean SaveAppLaunchCount(int Launches) {
        SharedPreferences sp = getSharedPreferences("ini", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(prefLaunchKey, Launches);
        return editor.commit();
    }

    public String getBaseUrl() {
        // a system property may point the app at another server, such as the stub on this machine
        return System.getProperty("lotcount.baseUrl", baseUrl);
    }

    public String getBuildVersion() {
        return "1.01";
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
