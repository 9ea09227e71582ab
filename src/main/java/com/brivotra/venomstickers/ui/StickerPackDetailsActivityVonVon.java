/*
 * Renders the pack carried by the launching Intent: name, publisher, tray image and a grid with
 * one image per sticker, each loaded through the provider's asset URI. The add button sends
 * WhatsApp's add request, and its visibility is worked out again on every resume from the canAdd
 * extra and a live whitelist check.
 */
package com.brivotra.venomstickers.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.entity.Sticker;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.provider.StickerPackLoader;
import com.brivotra.venomstickers.provider.WhitelistCheck;

/**
 * Shows a pack and its stickers. Only a pack opened from the free list can be added from here; a
 * paid pack is added after its purchase, from the paid list.
 */
public class StickerPackDetailsActivityVonVon extends AddStickerPackActivityVon {

    private static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    private static final String EXTRA_CAN_ADD = "can_add";

    private StickerPack stickerPack;

    public static void start(Context context, StickerPack stickerPack, boolean fromList) {
        // Without a canAdd argument the add button stays hidden.
        start(context, stickerPack, fromList, false);
    }

    public static void start(Context context, StickerPack stickerPack, boolean fromList, boolean canAdd) {
        Intent intent = new Intent(context, StickerPackDetailsActivityVonVon.class);
        intent.putExtra(EXTRA_STICKER_PACK_DATA, stickerPack);
        intent.putExtra(EXTRA_CAN_ADD, canAdd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The pack arrives as a Parcelable extra, so its stickers and sizes come with it rather
        // than being loaded again.
        stickerPack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.author)).setText(stickerPack.publisher);
        ((SimpleDraweeView) findViewById(R.id.tray_image)).setImageURI(
                StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
        GridLayout grid = findViewById(R.id.sticker_grid);
        for (Sticker sticker : stickerPack.getStickers()) {
            // Inflated with the grid as parent so it gets matching layout params, but attached
            // only by addView below.
            SimpleDraweeView image = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.sticker_pack_list_item_image, grid, false);
            image.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, sticker.imageFileName));
            grid.addView(image);
        }
        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(
                view -> addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate so that returning from WhatsApp reflects a pack
        // just added there.
        boolean added = WhitelistCheck.isWhitelisted(this, stickerPack.identifier);
        boolean canAdd = getIntent().getBooleanExtra(EXTRA_CAN_ADD, false);
        // The button shows only when adding is allowed and the pack is not yet in WhatsApp; the
        // already-added text shows whenever it is, whatever canAdd says.
        findViewById(R.id.add_to_whatsapp_button).setVisibility(canAdd && !added ? View.VISIBLE : View.GONE);
        findViewById(R.id.already_added_text).setVisibility(added ? View.VISIBLE : View.GONE);
    }
}
