/*
 * Decides whether a pack is already in WhatsApp by querying a provider inside each installed
 * WhatsApp package, skipping packages that are absent or disabled. isWhitelisted loops over both
 * package names, isInstalled filters them, and isWhitelistedIn builds the query URI and reads its
 * single result column.
 */
package com.brivotra.venomstickers.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.brivotra.venomstickers.BuildConfig;

/**
 * Asks each installed WhatsApp, consumer and business, through its whitelist-check provider
 * whether it already has one of this app's packs.
 */
public class WhitelistCheck {

    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    /**
     * True only where some WhatsApp is installed and every installed one has the pack.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        // Example: consumer app installed with the pack and business app absent gives true; both
        // installed but only one has it gives false; neither installed gives false.
        boolean installed = false;
        for (String packageName : WHATSAPP_PACKAGES) {
            if (!isInstalled(context.getPackageManager(), packageName)) {
                continue;
            }
            installed = true;
            if (!isWhitelistedIn(context, packageName, identifier)) {
                return false;
            }
        }
        return installed;
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            // A disabled app counts as not installed.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedIn(Context context, String packageName, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(packageName + CONTENT_PROVIDER).appendPath(QUERY_PATH)
                .appendQueryParameter("authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // True only when a first row exists and its result column holds exactly 1; a null
            // cursor counts as not added.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
        }
    }
}
