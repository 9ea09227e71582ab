/*
 * Base for the sticker list fragments: keeps a tap counter that all subclasses share through
 * static fields, and starts the add-pack flow for a result, showing an error toast when no
 * activity can take the intent.
 */
package com.brivotra.venomstickers.ui.division;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.ui.AddStickerPackActivityVon;

public abstract class BaseFragmentVon extends Fragment {

    protected static int barrier = 0;
    protected static int counter = 0;

    /**
     * Counts calls and returns true on every barrier-th one, then starts over; with barrier 3 the
     * calls go false, false, true. A barrier of 0 or 1 makes every call true.
     */
    protected static boolean checkCounter() {
        if (counter < barrier - 1) {
            counter++;
            return false;
        } else {
            counter = 0;
            return true;
        }
    }

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = AddStickerPackActivityVon.addStickerPackIntent(identifier, stickerPackName);
        try {
            startActivityForResult(intent, AddStickerPackActivityVon.ADD_PACK);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(requireContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
