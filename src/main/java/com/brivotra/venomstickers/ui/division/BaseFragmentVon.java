package com.brivotra.venomstickers.ui.division;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivotra.venomstickers.R;

public abstract class BaseFragmentVon extends Fragment {

    protected static int barier = 0;
    protected static int counter = 0;

    protected static boolean checkCounter() {
        if (counter < barier - 1) {
            counter++;
            return false;
        } else {
            counter = 0;
            return true;
        }
    }

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.brivotra.venomstickers.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(requireContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
