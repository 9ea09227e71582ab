/*
 * Caches the views of one pack row in a RecyclerView list, looked up once by id so binding code
 * reuses them without repeated findViewById calls.
 */
package com.brivotra.venomstickers.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivotra.venomstickers.R;

public class StickerPackListItemViewHolderVon extends RecyclerView.ViewHolder {

    public final View container;
    public final TextView titleView;
    public final TextView publisherView;
    public final TextView filesizeView;
    public final ImageView addButton;
    public final LinearLayout imageRowView;

    /**
     * Each field is final and set once here; a view missing from the row layout leaves its field
     * null.
     */
    public StickerPackListItemViewHolderVon(View itemView) {
        super(itemView);
        container = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        filesizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
