/*
 * Checks a pack before it is offered: the required text fields are present, the sticker count lies
 * in range, and the tray image and every sticker file open through the provider. The first failure
 * throws an IllegalStateException whose message names the pack.
 */
package com.brivotra.venomstickers.provider;

import android.content.Context;
import android.text.TextUtils;

import com.brivotra.venomstickers.entity.Sticker;
import com.brivotra.venomstickers.entity.StickerPack;

import java.io.IOException;

/**
 * Checks a pack against what WhatsApp needs before it can be offered.
 */
public class StickerPackValidator {

    /**
     * Inclusive bounds: 3 and 30 stickers pass, while 2 gives "has 2 stickers, it needs 3 to 30".
     */
    private static final int STICKER_SIZE_MIN = 3;
    private static final int STICKER_SIZE_MAX = 30;

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        // Messages use the pack name, or the identifier when the name is empty.
        String pack = "sticker pack " + (TextUtils.isEmpty(stickerPack.name) ? stickerPack.identifier : stickerPack.name);
        String[][] required = {{"identifier", stickerPack.identifier}, {"name", stickerPack.name},
                {"publisher", stickerPack.publisher}, {"tray image", stickerPack.trayImageFile}};
        for (String[] field : required) {
            if (TextUtils.isEmpty(field[1])) {
                throw new IllegalStateException(pack + " has no " + field[0]);
            }
        }
        int count = stickerPack.getStickers().size();
        if (count < STICKER_SIZE_MIN || count > STICKER_SIZE_MAX) {
            throw new IllegalStateException(pack + " has " + count + " stickers, it needs "
                    + STICKER_SIZE_MIN + " to " + STICKER_SIZE_MAX);
        }
        checkFile(context, stickerPack, pack, stickerPack.trayImageFile);
        for (Sticker sticker : stickerPack.getStickers()) {
            checkFile(context, stickerPack, pack, sticker.imageFileName);
        }
    }

    private static void checkFile(Context context, StickerPack stickerPack, String pack, String fileName) {
        try {
            // The size is discarded; only whether the descriptor opens matters.
            StickerPackLoader.fileSize(context.getContentResolver(), stickerPack.identifier, fileName);
        } catch (IOException e) {
            throw new IllegalStateException(pack + ": cannot open " + fileName, e);
        }
    }
}
