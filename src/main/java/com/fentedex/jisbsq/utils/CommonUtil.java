/*
 * Gathers unrelated static helpers: click throttling, network and manifest lookups, MD5 and AES
 * encoding, folder cleanup, unit and time formatting, and countdown splitting. The MD5 helpers
 * share toHex, and the countdown methods hand their parts to a DiffTimeCallback. Only isFastClick
 * keeps state, in lastClickTime.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共工具类
 */
public class CommonUtil {

    // 两次点击的最小间隔
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last accepted click; because it starts at 0, the first call always passes.
     */
    private static long lastClickTime;

    /**
     * 防止连续点击：距上次放行的点击不足 500ms 时返回 false
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime. For example, after a click accepted at 1000
        // ms, a call at 1300 fails and one at 1500 passes, since 500 ≥ 500.
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    // 当前可用的网络，没有网络时为 null
    public static NetworkInfo getNetWorkSt(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected is also reported as null.
        return info != null && info.isConnected() ? info : null;
    }

    // 清单里声明的渠道 UMENG_CHANNEL
    public static String getUmChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also returned when the meta-data is missing or the package lookup fails.
        return "";
    }

    public static boolean isHuaweiChannel(Context context) {
        // The empty fallback never equals the fixed value, so a missing channel reads as false.
        return "huawei".equals(getUmChannel(context));
    }

    /**
     * 用 key 加密数据：AES 的密钥是 key 的 MD5，结果为 Base64 文本
     */
    public static String encodeData(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // An MD5 digest is 16 bytes, so the key is always AES-128, whatever the length of key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            // NO_WRAP keeps the Base64 output on one line; any failure returns an empty string
            // instead.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // For a negative byte, %x formats its unsigned value (-1 gives ff), so each byte gives
            // two characters and a 16-byte digest gives 32.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static String getMd5ByText(String text) {
        try {
            return toHex(md5(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    // 文件内容的 MD5，文件不存在时为空串
    public static String getMd5ByFile(String path) {
        // Reads in 8 KB chunks so a large file is never held whole; any open, read or digest error
        // returns an empty string.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    // 清空文件夹里的文件
    public static void deleteFilesInFolder(String folderPath) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first because File.delete cannot remove a non-empty
                // directory; the top folder itself is kept.
                deleteFilesInFolder(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds instead of truncating: 10 dp at density 2.75 is 27.5, which becomes
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 第 n 次出现的位置，没有时为 -1
    public static int getCharacterPosition(String text, String part, int n) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            // Each search starts one past the last hit, so matches may overlap. For "a,b,c" with
            // "," and n = 2, the hits are 1 and then 3; an n of 0 or less returns -1.
            index = text.indexOf(part, index + 1);
            if (index < 0) {
                break;
            }
        }
        return index;
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails.
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        return SPUtils.getDeviceId(context);
    }

    public static String getDeviceOaid(Context context) {
        return SPUtils.getDeviceOaid(context);
    }

    // 网卡地址的 MD5，读不到时为空串
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan != null && wlan.getHardwareAddress() != null) {
                // Returns only the MD5 hex of the wlan0 interface's hardware address, never the
                // raw address.
                return toHex(md5(wlan.getHardwareAddress()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneUa(Context context) {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String bytesToMegaBytes(long bytes) {
        // 1048576 bytes gives "1.00"; the default locale may use a comma as the decimal mark.
        return String.format(Locale.getDefault(), "%.2f", bytes / 1024f / 1024f);
    }

    // 分享文件的类型
    public static String getSendFileType(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".wav")) {
            return "audio/x-wav";
        }
        // Matching ignores case, and any other extension falls back to a generic audio type.
        return "audio/*";
    }

    public static String getTimeByTimestamp(long timestamp) {
        // The timestamp is in milliseconds and is shown in the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static Long getTenMinLaterTime() {
        return System.currentTimeMillis() + 10 * 60 * 1000L;
    }

    public static Long getTenHourLaterTime() {
        return System.currentTimeMillis() + 10 * 60 * 60 * 1000L;
    }

    // 138****1234
    public static String maskPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps characters 0 to 2 and everything from index 7, so "13812345678" becomes
        // "138****5678"; null or shorter input is returned unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 截止时间前剩余的分、秒、毫秒（十毫秒位），已过期时都为 0
     */
    public static void getDetailDiffTimes(long endTime, DiffTimeCallback callback) {
        // Past deadlines clamp to 0. For example, 125340 ms left gives 2 min, 5 s and 34
        // hundredths.
        long diff = Math.max(0, endTime - System.currentTimeMillis());
        callback.onTime(diff / 60000, diff % 60000 / 1000, diff % 1000 / 10);
    }

    /**
     * 截止时间前剩余的时、分、秒，已过期时都为 0
     */
    public static void getHourDetailDiffTimes(long endTime, DiffTimeCallback callback) {
        long diff = Math.max(0, endTime - System.currentTimeMillis());
        // For example, 3725000 ms left gives 1 h, 2 min and 5 s.
        callback.onTime(diff / 3600000, diff % 3600000 / 60000, diff % 60000 / 1000);
    }

    /**
     * Called once, synchronously, on the caller's thread, with the parts ordered from the largest
     * unit to the smallest.
     */
    public interface DiffTimeCallback {
        void onTime(long first, long second, long third);
    }
}
