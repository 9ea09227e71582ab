/*
 * Base screen that builds WhatsApp's add-pack Intent and launches it for a result. The Intent
 * names the pack by identifier and by this app's provider authority, so WhatsApp can read the pack
 * back through that provider.
 */
package com.brivotra.venomstickers.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.brivotra.venomstickers.BuildConfig;
import com.brivotra.venomstickers.R;

/**
 * A screen that can ask WhatsApp to add a pack.
 */
public abstract class AddStickerPackActivityVon extends BaseActivityVon {

    /**
     * Request code passed to startActivityForResult, by which WhatsApp's reply is recognised.
     */
    public static final int ADD_PACK = 200;

    /**
     * WhatsApp's request to add one of this app's packs; BaseFragmentVon sends it too.
     */
    public static Intent addStickerPackIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        try {
            startActivityForResult(addStickerPackIntent(identifier, stickerPackName), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
