package com.brivotra.venomstickers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.brivotra.venomstickers.ui.EntryActivityVonVon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Helpers of the tests, and WhatsApp as the tests stand in for it. */
public final class TestSupport {

    /**
     * The action for which installWhatsApp registers an activity, and which the tests expect the
     * app to send.
     */
    public static final String ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    /** Runs the main looper, and waits for background work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms until 15 seconds have passed; the sleep between polls lets background
        // threads progress.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs every main-looper task due now, including ones posted by tasks that run during
            // the call.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Fails the calling test once the deadline passes without the condition holding.
        throw new AssertionError("timed out");
    }

    public static void goOffline() {
        // With no active network info, the connectivity service reports no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Whether the main looper still holds a task of the given class, such as a pending re-check. */
    public static boolean queued(Class<?> owner) {
        // Walks the queue's private linked list of pending messages, so only messages still
        // waiting are seen.
        for (Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
             message != null; message = ReflectionHelpers.getField(message, "next")) {
            // Matching on the class-name prefix also counts inner classes and lambdas of the
            // owner, whose names begin with the owner's name.
            if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(owner.getName())) {
                return true;
            }
        }
        return false;
    }

    public static Intent nextStartedActivity() {
        // Removes the start it returns, unlike peekNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent with which the loading screen opens the sticker list, as the app loads it. */
    public static Intent loadedListIntent() throws InterruptedException {
        // Building the loading screen starts the pack load; the start it records next is the list,
        // which is then consumed and returned.
        Robolectric.buildActivity(EntryActivityVonVon.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStartedActivity();
    }

    /** Installs WhatsApp: its package, its add-pack screen and its whitelist provider. */
    public static void installWhatsApp(String... whitelisted) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.whatsapp";
        resolveInfo.activityInfo.name = "com.whatsapp.StickerPackActivity";
        // Lets the add-pack intent resolve to WhatsApp, so the app finds an activity for it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(ENABLE_STICKER_PACK), resolveInfo);
        // Replaces the set on each call; it is static, so the latest call decides for every
        // provider instance.
        WhitelistProvider.whitelisted = new HashSet<>(java.util.Arrays.asList(whitelisted));
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = "com.whatsapp.provider.sticker_whitelist_check";
        Robolectric.buildContentProvider(WhitelistProvider.class).create(providerInfo);
    }

    /** WhatsApp's whitelist check; it answers no other query. */
    public static class WhitelistProvider extends ContentProvider {
        static Set<String> whitelisted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single "result" column; a query without an "identifier" parameter gets no rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            String identifier = uri.getQueryParameter("identifier");
            if (identifier != null) {
                boolean ours = BuildConfig.CONTENT_PROVIDER_AUTHORITY.equals(uri.getQueryParameter("authority"));
                // 1 only when the query names this app's authority and a whitelisted id: after
                // installWhatsApp("2"), identifier 2 yields 1 and identifier 1 yields 0.
                cursor.addRow(new Object[]{ours && whitelisted.contains(identifier) ? 1 : 0});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
