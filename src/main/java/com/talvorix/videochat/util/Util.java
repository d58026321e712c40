package com.talvorix.videochat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talvorix.videochat.pojo.Phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the app.
 */
public class Util {

    /** Two calls of isFastDoubleClick closer than this (ms) count as a double click. */
    private static final long FAST_CLICK_INTERVAL = 500;

    /** Time (elapsedRealtime) of the last click let through; the first call is never fast. */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    /**
     * MD5 digest of the UTF-8 text as lower-case hex (32 chars).
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL-encodes UTF-8 as JavaScript's encodeURIComponent: space is %20, and
     * letters, digits and - _ . ! ~ * ' ( ) stay as they are.
     */
    public static String encodeURIComponent(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** versionName of the app, "" if unknown. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** String value of the application's meta-data key, null if absent. */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Keeps the digits only: "+86 138-0000" gives "861380000". */
    public static String filterUnNumber(String str) {
        return str.replaceAll("[^0-9]", "");
    }

    /** A Chinese mobile number: 11 digits, 1 then 3–9. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * True when called again less than 500 ms after the last call that returned false.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long interval = time - lastClickTime;
        if (interval >= 0 && interval < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** Whether the app is used for the first time (ECPreferenceSettings.SETTINGS_FIRST_USE). */
    public static boolean isFirstUse() {
        ECPreferenceSettings firstUse = ECPreferenceSettings.SETTINGS_FIRST_USE;
        return ECPreferences.getSharedPreferences().getBoolean(firstUse.getId(),
                (Boolean) firstUse.getDefaultValue());
    }

    /** Whether the app's process is not in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance
                            != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Requests (mute true) or abandons (false) the transient audio focus.
     * @return whether the request was granted
     */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (mute) {
            result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            result = am.abandonAudioFocus(null);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * The phone book's numbers, each once: Phone with the raw contact id, the data row id,
     * the digits of the number and the contact's display name as customLabel.
     */
    public static List<Phone> getPhoneNum(Context context) {
        List<Phone> phones = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Phone phone = new Phone(cursor.getLong(0), cursor.getLong(1),
                        cursor.getString(2), cursor.getString(3));
                if (!TextUtils.isEmpty(phone.getPhoneNum()) && !phones.contains(phone)) {
                    phones.add(phone);
                }
            }
            cursor.close();
        }
        return phones;
    }

    /** The centred square of the bitmap, as large as its shorter side. */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }

    /** The picture file at path as a Bitmap, null if it cannot be decoded. */
    public static Bitmap readImagePath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The text of a raw resource (UTF-8), lines joined by \n; "" if it cannot be read. */
    public static String readTxtFile(Context context, int rawId) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }
}
