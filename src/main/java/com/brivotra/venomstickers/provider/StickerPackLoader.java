/*
 * Rebuilds StickerPack objects from the provider's cursors, going through the ContentResolver the
 * same way WhatsApp does. fetchStickerPacks reads the metadata rows first, closes that cursor,
 * then issues one stickers query per pack, and for every sticker opens its asset descriptor to
 * learn the file size. Failing to reach the provider or to open a listed file ends in an
 * IllegalStateException.
 */
package com.brivotra.venomstickers.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.brivotra.venomstickers.BuildConfig;
import com.brivotra.venomstickers.entity.Sticker;
import com.brivotra.venomstickers.entity.StickerPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brivotra.venomstickers.provider.StickerContentProvider.*;

/**
 * Reads the packs and their stickers through the ContentResolver, the way WhatsApp reads them.
 */
public class StickerPackLoader {

    public static ArrayList<StickerPack> fetchStickerPacks(Context context, Uri uri) throws IllegalStateException {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<StickerPack> packs = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A null or empty cursor is an error, so a list URI with no packs and a single-pack
            // URI for an unknown identifier both throw here.
            if (cursor == null || cursor.getCount() == 0) {
                throw new IllegalStateException("could not fetch from content provider, " + uri);
            }
            while (cursor.moveToNext()) {
                StickerPack pack = new StickerPack(string(cursor, STICKER_PACK_IDENTIFIER_IN_QUERY),
                        string(cursor, STICKER_PACK_NAME_IN_QUERY), string(cursor, STICKER_PACK_PUBLISHER_IN_QUERY),
                        string(cursor, STICKER_PACK_ICON_IN_QUERY), string(cursor, PUBLISHER_EMAIL),
                        string(cursor, PUBLISHER_WEBSITE), string(cursor, PRIVACY_POLICY_WEBSITE),
                        string(cursor, LICENSE_AGREEMENT_WEBSITE), string(cursor, IMAGE_DATA_VERSION),
                        string(cursor, PRODUCT_ID));
                // The provider writes the flag as 1 or 0; any non-zero value reads as true.
                pack.avoidCache = cursor.getInt(cursor.getColumnIndexOrThrow(AVOID_CACHE)) != 0;
                pack.androidPlayStoreLink = string(cursor, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY);
                pack.iosAppStoreLink = string(cursor, IOS_APP_DOWNLOAD_LINK_IN_QUERY);
                packs.add(pack);
            }
        }
        // Stickers are fetched only after the metadata cursor is closed, one query per pack.
        for (StickerPack pack : packs) {
            pack.setStickers(fetchStickers(resolver, pack.identifier));
        }
        return packs;
    }

    private static List<Sticker> fetchStickers(ContentResolver resolver, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath(STICKERS).appendPath(identifier).build();
        List<Sticker> stickers = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String emojis = string(cursor, STICKER_FILE_EMOJI_IN_QUERY);
                Sticker sticker = new Sticker(string(cursor, STICKER_FILE_NAME_IN_QUERY),
                        emojis.isEmpty() ? new ArrayList<>() : Arrays.asList(emojis.split(",")));
                try {
                    // Each sticker costs one descriptor open through the provider's openAssetFile,
                    // which also confirms the file is listed in its pack.
                    sticker.size = fileSize(resolver, identifier, sticker.imageFileName);
                } catch (IOException e) {
                    throw new IllegalStateException("sticker pack " + identifier + ": cannot read " + sticker.imageFileName, e);
                }
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    static long fileSize(ContentResolver resolver, String identifier, String fileName) throws IOException {
        // Opens the file read-only through the provider and returns the descriptor's length,
        // closing it before returning; an IOException, including the provider's
        // FileNotFoundException, reaches the caller.
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(getStickerAssetUri(identifier, fileName), "r")) {
            return file.getLength();
        }
    }

    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }

    private static String string(Cursor cursor, String column) {
        // A missing column throws IllegalArgumentException; a null value comes back as "" so
        // callers can use isEmpty without a null check.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
