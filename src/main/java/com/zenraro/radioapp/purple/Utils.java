/*
 * Static helpers over one private preferences file named radio_preferences, plus a network check
 * and a plain HTTP GET. The getters return false, 0 or null for a key that was never written. The
 * setters use apply, which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a put already sees the new value.
 */
package com.zenraro.radioapp.purple;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("radio_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Gives null for a key that was never set.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Both a missing connectivity service and no active network count as offline.
        return network != null && network.isConnected();
    }

    /**
     * The body of a GET, read as UTF-8. A status other than 200 throws.
     */
    public static String readUrl(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each timeout is 10 seconds, so a silent server ends in an exception instead of blocking
        // the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            in.close();
            // Decoding once, after all bytes are collected, keeps intact a multi-byte character
            // that was split across two buffer reads.
            return out.toString("UTF-8");
        } finally {
            // This runs on every path, including the throw for a status other than 200.
            connection.disconnect();
        }
    }
}
