/*
 * Answers content URIs under the app's authority with pack data read from the contents.json asset.
 * The JSON is parsed once, lazily, on the first query or file open, then kept in memory for the
 * life of the provider. Queries are routed by the UriMatcher codes registered in onCreate: the
 * list of packs, one pack's metadata and one pack's stickers come back as MatrixCursors, while
 * openAssetFile hands out descriptors only for files a pack actually lists. Inserts, updates and
 * deletes are refused.
 */
package com.brivotra.venomstickers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brivotra.venomstickers.BuildConfig;
import com.brivotra.venomstickers.entity.Sticker;
import com.brivotra.venomstickers.entity.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Serves the packs of assets/contents.json to WhatsApp and to the app's own loader: the metadata
 * of all packs, of one pack, the stickers of a pack, and a sticker or tray file.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Cursor column names; StickerPackLoader reads them back by name through a static import, so
     * renaming one here changes both sides.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String PRODUCT_ID = "sticker_pack_product_id";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    static final String METADATA = "metadata";
    static final String STICKERS = "stickers";
    static final String STICKERS_ASSET = "stickers_asset";
    private static final String CONTENT_FILE_NAME = "contents.json";

    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content")
            .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY).appendPath(METADATA).build();

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    /**
     * Starts with NO_MATCH, so any URI not registered in onCreate matches as -1 and falls to the
     * default branches.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private List<StickerPack> stickerPackList;

    @Override
    public boolean onCreate() {
        String authority = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
        matcher.addURI(authority, METADATA, METADATA_CODE);
        matcher.addURI(authority, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        matcher.addURI(authority, STICKERS + "/*", STICKERS_CODE);
        // Here the path has two wildcard segments, identifier then file name, which openAssetFile
        // reads at indexes 1 and 2 after the leading stickers_asset.
        matcher.addURI(authority, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case METADATA_CODE:
                return packCursor(getStickerPackList());
            case METADATA_CODE_FOR_SINGLE_PACK:
                // The last segment is the pack identifier; an unknown identifier yields a cursor
                // with all the columns but no rows instead of an error.
                return packCursor(packs(uri.getLastPathSegment()));
            case STICKERS_CODE:
                MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
                for (StickerPack pack : packs(uri.getLastPathSegment())) {
                    for (Sticker sticker : pack.getStickers()) {
                        // Emojis are flattened into one comma-joined string, e.g. two emojis x and
                        // y become "x,y"; StickerPackLoader splits on the same comma.
                        cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                    }
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Only stickers_asset URIs name a file; anything else is reported as
        // FileNotFoundException, the one checked exception this method may throw.
        if (matcher.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        for (StickerPack pack : packs(identifier)) {
            // A file is served only if it is the pack's tray image or one of its listed stickers,
            // so a file sitting in the pack's asset folder but absent from contents.json cannot be
            // opened here.
            boolean ofPack = fileName.equals(pack.trayImageFile);
            for (Sticker sticker : pack.getStickers()) {
                ofPack |= fileName.equals(sticker.imageFileName);
            }
            if (ofPack) {
                try {
                    return getContext().getAssets().openFd(identifier + "/" + fileName);
                } catch (IOException e) {
                    throw new FileNotFoundException("cannot open " + identifier + "/" + fileName + ": " + e.getMessage());
                }
            }
        }
        // Reached when no pack has that identifier or no pack with it lists the file.
        throw new FileNotFoundException("no file " + fileName + " in sticker pack " + identifier);
    }

    @Override
    public String getType(Uri uri) {
        String base = "vnd." + BuildConfig.CONTENT_PROVIDER_AUTHORITY + ".";
        switch (matcher.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/" + base + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/" + base + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/" + base + STICKERS;
            case STICKERS_ASSET_CODE:
                // Chooses the type by extension alone: a name ending in .png gets image/png and
                // every other name is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Returns every pack with that identifier in file order; callers loop over the result, so an
     * unknown identifier just gives an empty list.
     */
    private List<StickerPack> packs(String identifier) {
        List<StickerPack> found = new ArrayList<>();
        for (StickerPack pack : getStickerPackList()) {
            if (pack.identifier.equals(identifier)) {
                found.add(pack);
            }
        }
        return found;
    }

    private Cursor packCursor(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                IOS_APP_DOWNLOAD_LINK_IN_QUERY, PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE,
                LICENSE_AGREEMENT_WEBSITE, IMAGE_DATA_VERSION, AVOID_CACHE, PRODUCT_ID});
        // Row values must line up position by position with the column array above, where the two
        // store links follow the icon; avoidCache goes out as 1 or 0.
        for (StickerPack pack : packs) {
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                    pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite,
                    pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, pack.imageDataVersion,
                    pack.avoidCache ? 1 : 0, pack.getProductId()});
        }
        return cursor;
    }

    /**
     * Synchronized so that simultaneous first calls parse the file only once; later calls return
     * the cached list.
     */
    private synchronized List<StickerPack> getStickerPackList() {
        if (stickerPackList == null) {
            try (InputStream in = getContext().getAssets().open(CONTENT_FILE_NAME)) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as a single token.
                stickerPackList = parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                // Because the list stays null on failure, each later query or file open retries
                // the read and fails the same way until the asset is readable.
                throw new IllegalStateException(CONTENT_FILE_NAME + " could not be read: " + e.getMessage(), e);
            }
        }
        return stickerPackList;
    }

    private static List<StickerPack> parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // The root must hold a sticker_packs array; any getJSONArray or getString on a missing key
        // throws JSONException and aborts the whole load.
        JSONArray packsJson = root.getJSONArray("sticker_packs");
        List<StickerPack> packs = new ArrayList<>();
        for (int i = 0; i < packsJson.length(); i++) {
            JSONObject p = packsJson.getJSONObject(i);
            // identifier, name, publisher and tray_image_file are required; the other fields fall
            // back to "" through optString, image_data_version falls back to "1", and a missing
            // product_id leaves the pack free.
            StickerPack pack = new StickerPack(p.getString("identifier"), p.getString("name"), p.getString("publisher"),
                    p.getString("tray_image_file"), p.optString("publisher_email"), p.optString("publisher_website"),
                    p.optString("privacy_policy_website"), p.optString("license_agreement_website"),
                    p.optString("image_data_version", "1"), p.optString("product_id"));
            pack.avoidCache = p.optBoolean("avoid_cache");
            // Both store links come from the root object rather than the pack, so every pack
            // carries the same two links.
            pack.androidPlayStoreLink = root.optString("android_play_store_link");
            pack.iosAppStoreLink = root.optString("ios_app_store_link");
            JSONArray stickersJson = p.getJSONArray("stickers");
            List<Sticker> stickers = new ArrayList<>();
            for (int j = 0; j < stickersJson.length(); j++) {
                JSONObject s = stickersJson.getJSONObject(j);
                JSONArray emojisJson = s.optJSONArray("emojis");
                List<String> emojis = new ArrayList<>();
                // A sticker without an emojis array gets an empty list rather than null.
                for (int k = 0; emojisJson != null && k < emojisJson.length(); k++) {
                    emojis.add(emojisJson.getString(k));
                }
                stickers.add(new Sticker(s.getString("image_file"), emojis));
            }
            pack.setStickers(stickers);
            packs.add(pack);
        }
        return packs;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
