/*
 * Checks the app's sticker data at three levels: the loading screen's split into free and paid
 * packs, the content provider that WhatsApp queries, and the validator of pack contents. Provider
 * queries go through the real ContentResolver with URIs built on the app's authority, and the
 * column helper collects one column from every row returned. The error-path test registers test
 * providers under that same authority in place of the app's own, so the loading screen reads empty
 * or failing answers. Invalid packs are built in memory on the assets of pack "2" and must each be
 * rejected with an IllegalStateException whose message names the pack and the reason.
 */
package com.brivotra.venomstickers;

import static com.brivotra.venomstickers.TestSupport.loadedListIntent;
import static com.brivotra.venomstickers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brivotra.venomstickers.entity.Sticker;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.provider.StickerContentProvider;
import com.brivotra.venomstickers.provider.StickerPackLoader;
import com.brivotra.venomstickers.provider.StickerPackValidator;
import com.brivotra.venomstickers.stickerList.StickerPackListActivityVon;
import com.brivotra.venomstickers.ui.EntryActivityVonVon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {

    private static final String BASE = "content://" + BuildConfig.CONTENT_PROVIDER_AUTHORITY + "/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * try-with-resources closes the cursor; a null cursor from query would fail with a
     * NullPointerException.
     */
    private List<String> column(String uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse(BASE + uri), null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void loadingSplitsThePacksIntoFreeAndPaidAndOpensTheList() throws InterruptedException {
        Intent intent = loadedListIntent();
        assertEquals(StickerPackListActivityVon.class.getName(), intent.getComponent().getClassName());
        ArrayList<StickerPack> free = intent.getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<StickerPack> paid = intent.getParcelableArrayListExtra("sticker_pack_paid_list");
        // Six packs split into four free and two paid.
        assertEquals(4, free.size());
        assertEquals(2, paid.size());
        for (StickerPack pack : free) {
            // A free pack has an empty product id.
            assertEquals("", pack.getProductId());
        }
        assertTrue(paid.get(0).isPaid() && paid.get(1).isPaid());
        assertTrue(free.get(0).getTotalSize() > 0);
    }

    @Test
    public void loadingShowsTheErrorWhereTheProviderGivesNothing() throws InterruptedException {
        ProviderInfo info = new ProviderInfo();
        // Registering a provider under the app's own authority replaces the app's provider for
        // that authority.
        info.authority = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
        // WhitelistProvider answers a query without an "identifier" parameter with an empty
        // cursor, so the loader gets no packs and the loading screen shows its error.
        Robolectric.buildContentProvider(TestSupport.WhitelistProvider.class).create(info);
        EntryActivityVonVon activity = Robolectric.buildActivity(EntryActivityVonVon.class).setup().get();
        TextView error = activity.findViewById(R.id.error_message);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("There is an error with the sticker packs: could not fetch from content provider, "
                + StickerContentProvider.AUTHORITY_URI, error.getText().toString());
        // The progress indicator is hidden once the error is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.entry_activity_progress).getVisibility());
        // A failure that carries no message is still shown as an error.
        Robolectric.buildContentProvider(FailingProvider.class).create(info);
        TextView failed = Robolectric.buildActivity(EntryActivityVonVon.class).setup().get().findViewById(R.id.error_message);
        waitFor(() -> failed.getText().length() > 0);
        // With no exception message, the error text ends with the exception's class name.
        assertTrue(failed.getText().toString().endsWith(UnsupportedOperationException.class.getName()));
    }

    /**
     * Throws on every query, so loading always fails without a message.
     */
    public static class FailingProvider extends TestSupport.WhitelistProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void providerAnswersWhatsAppsQueries() throws Exception {
        // All six packs are listed in identifier order.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), column("metadata", "sticker_pack_identifier"));
        assertEquals(Collections.singletonList("Red Carnage"), column("metadata/2", "sticker_pack_name"));
        assertEquals(Arrays.asList("01.webp", "02.webp", "03.webp"), column("stickers/2", "sticker_file_name"));
        assertEquals("\uD83D\uDE00,\uD83D\uDE0E", column("stickers/2", "sticker_emoji").get(0));
        // subList(3, 5) covers packs 4 and 5: a free one with an empty product id and the paid
        // one.
        assertEquals(Arrays.asList("", "venom_gold_pack"), column("metadata", "sticker_pack_product_id").subList(3, 5));
        // A sticker and the tray image of pack 2 both open as non-empty asset files.
        assertTrue(resolver.openAssetFileDescriptor(Uri.parse(BASE + "stickers_asset/2/01.webp"), "r").getLength() > 0);
        assertTrue(resolver.openAssetFileDescriptor(Uri.parse(BASE + "stickers_asset/2/tray.png"), "r").getLength() > 0);
    }

    @Test
    public void providerHasNothingForAnUnknownPackOrFile() {
        assertEquals(Collections.emptyList(), column("metadata/9", "sticker_pack_name"));
        assertEquals(Collections.emptyList(), column("stickers/9", "sticker_file_name"));
        // An unknown pack, an unknown file and a path that climbs out of the pack folder with ".."
        // must each raise FileNotFoundException.
        for (String file : new String[]{"stickers_asset/9/01.webp", "stickers_asset/2/04.webp", "stickers_asset/2/../contents.json"}) {
            try {
                resolver.openAssetFileDescriptor(Uri.parse(BASE + file), "r");
                fail(file);
            } catch (FileNotFoundException expected) {
            }
        }
    }

    /**
     * Uses identifier "2" so file names resolve against that pack's assets; the first sticker gets
     * the given file name and the rest use "02.webp".
     */
    private static StickerPack pack(String name, String publisher, String tray, int stickers, String file) {
        StickerPack pack = new StickerPack("2", name, publisher, tray, "", "", "", "", "1", "");
        List<Sticker> list = new ArrayList<>();
        for (int i = 0; i < stickers; i++) {
            list.add(new Sticker(i == 0 ? file : "02.webp", Collections.singletonList("\uD83D\uDE08")));
        }
        pack.setStickers(list);
        return pack;
    }

    @Test
    public void validatorRejectsWhatWhatsAppCannotTake() {
        // A real loaded pack passes validation without throwing.
        StickerPackValidator.verifyStickerPackValidity(RuntimeEnvironment.getApplication(),
                StickerPackLoader.fetchStickerPacks(RuntimeEnvironment.getApplication(), StickerContentProvider.AUTHORITY_URI).get(1));
        // Each pack breaks one rule, paired by index with the text its rejection must contain: an
        // empty publisher, an empty tray, 2 and 31 stickers, and two file names that do not open.
        StickerPack[] invalid = {pack("Pack", "", "tray.png", 3, "01.webp"), pack("Pack", "Me", "", 3, "01.webp"),
                pack("Pack", "Me", "tray.png", 2, "01.webp"), pack("Pack", "Me", "tray.png", 31, "01.webp"),
                pack("Pack", "Me", "tray.png", 3, "missing.webp"), pack("Pack", "Me", "none.png", 3, "01.webp")};
        String[] reasons = {"has no publisher", "has no tray image", "has 2 stickers", "has 31 stickers",
                "cannot open missing.webp", "cannot open none.png"};
        for (int i = 0; i < invalid.length; i++) {
            try {
                StickerPackValidator.verifyStickerPackValidity(RuntimeEnvironment.getApplication(), invalid[i]);
                fail(reasons[i]);
            } catch (IllegalStateException e) {
                // The message must start by naming the pack "Pack" and contain the expected
                // reason.
                assertTrue(e.getMessage(), e.getMessage().startsWith("sticker pack Pack") && e.getMessage().contains(reasons[i]));
            }
        }
    }
}
