/*
 * Binds a list of sticker packs to RecyclerView rows, where an entry whose product id is "add"
 * becomes a native ad row instead of a pack row. Pack rows show publisher, formatted total size,
 * name and up to maxNumberOfStickersInARow preview images spread across the row, plus an add
 * button whose look depends on whether the pack is whitelisted. Row taps and add taps go out
 * through the two listener interfaces. The preview count stays 0, so no previews appear, until
 * setMaxNumberOfStickersInARow sets a value; that setter rebinds every row, while
 * setStickerPackList swaps the list without notifying.
 */
package com.brivotra.venomstickers.stickerList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.provider.StickerPackLoader;
import com.brivotra.venomstickers.ui.StickerPackListItemViewHolderVon;
import com.brivotra.venomstickers.ui.UnifiedNativeAdViewHolderVon;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListAdapterWithAdsVon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps on the add button of packs that are not whitelisted.
     */
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Receives taps on a whole pack row, always with fromList true.
     */
    private OnClicksCounter onClicksCounterListener;
    /**
     * Holds pack entries and ad placeholder entries together, so positions and getItemCount
     * include ad rows.
     */
    private List<StickerPack> stickerPacks;
    /**
     * Stays 0 until set, which makes every preview count 0.
     */
    private int maxNumberOfStickersInARow;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int STICKER_PACK = 0;
    private static final int UNIFIED_NATIVE_AD_HOLDER = 1;

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;

    /**
     * Handed to each ad row holder.
     */
    Context ctx;

    public StickerPackListAdapterWithAdsVon(
            List<StickerPack> stickerPacks,
            OnAddButtonClickedListener onAddButtonClickedListener, OnClicksCounter onClicksCounterListener, Context ctx) {
        // Stored by reference, so the caller's later changes to this list show up on the next
        // rebind.
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.onClicksCounterListener = onClicksCounterListener;
        this.ctx=ctx;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case STICKER_PACK:
                // Inflated with the parent for layout params but not attached, because
                // RecyclerView adds the row itself.
                View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_packs_list_item, viewGroup, false);
                return new StickerPackListItemViewHolderVon(rowView);
            case UNIFIED_NATIVE_AD_HOLDER:
                 rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad, viewGroup, false);
                return new UnifiedNativeAdViewHolderVon(rowView, ctx);
            default:
                View defaultView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_packs_list_item, viewGroup, false);
                return new StickerPackListItemViewHolderVon(defaultView);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Ad slots are marked by the product id "add" in the pack list, so any entry with that id
        // is drawn as an ad.
        if (stickerPacks.get(position).getProductId().equals("add"))
            return UNIFIED_NATIVE_AD_HOLDER;
        else
            return STICKER_PACK;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Ad rows get no binding here; view type 0 is handled by the STICKER_PACK case.
        switch (getItemViewType(position)) {
            case UNIFIED_NATIVE_AD_HOLDER:
                break;
            default:
                StickerPackListItemViewHolderVon stickerPackListItemViewHolderVon = ((StickerPackListItemViewHolderVon) viewHolder);
                final StickerPack stickerPack = stickerPacks.get(position);
                final Context context = stickerPackListItemViewHolderVon.publisherView.getContext();
                stickerPackListItemViewHolderVon.publisherView.setText(stickerPack.publisher);
                stickerPackListItemViewHolderVon.filesizeView.setText(Formatter.formatShortFileSize(context, stickerPack.getTotalSize()));
                stickerPackListItemViewHolderVon.titleView.setText(stickerPack.name);
                stickerPackListItemViewHolderVon.container.setOnClickListener(view -> onClicksCounterListener.clickCount(stickerPack, true));
                stickerPackListItemViewHolderVon.imageRowView.removeAllViews();
                int numberOfStickersToPreview = Math.min(maxNumberOfStickersInARow, stickerPack.getStickers().size());
                for (int i = 0; i < numberOfStickersToPreview; i++) {
                    ImageView v = (ImageView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, stickerPackListItemViewHolderVon.imageRowView, false);
                    v.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                    int minMarginBetweenImages = (stickerPackListItemViewHolderVon.imageRowView.getMeasuredWidth() - maxNumberOfStickersInARow * stickerPackListItemViewHolderVon.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)) / (maxNumberOfStickersInARow - 1) - layoutParams.leftMargin - layoutParams.rightMargin;
                    if (i != numberOfStickersToPreview - 1 && minMarginBetweenImages > 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + minMarginBetweenImages, layoutParams.bottomMargin);
                        v.setLayoutParams(layoutParams);
                    }
                    stickerPackListItemViewHolderVon.imageRowView.addView(v);
                }
                setAddButtonAppearance(stickerPackListItemViewHolderVon.addButton, stickerPack);
                break;
            case STICKER_PACK:
                StickerPackListItemViewHolderVon stickerPackViewHolder = ((StickerPackListItemViewHolderVon) viewHolder);
                final StickerPack stickerPackI = stickerPacks.get(position);
                final Context ctxI = stickerPackViewHolder.publisherView.getContext();
                stickerPackViewHolder.publisherView.setText(stickerPackI.publisher);
                // Formatter turns the byte total into a short, locale-aware size string.
                stickerPackViewHolder.filesizeView.setText(Formatter.formatShortFileSize(ctxI, stickerPackI.getTotalSize()));
                stickerPackViewHolder.titleView.setText(stickerPackI.name);
                // Each bind replaces the listener, so a recycled holder reports the pack now at
                // this position.
                stickerPackViewHolder.container.setOnClickListener(view -> onClicksCounterListener.clickCount(stickerPackI, true));
                // Holders are recycled, so the earlier pack's previews are cleared before new ones
                // are added.
                stickerPackViewHolder.imageRowView.removeAllViews();
                // For example, a capacity of 5 and a 3-sticker pack give 3 previews; a capacity of
                // 0 gives none.
                int numberOfStickersToPreviewI = Math.min(maxNumberOfStickersInARow, stickerPackI.getStickers().size());
                for (int i = 0; i < numberOfStickersToPreviewI; i++) {
                    System.out.println("check spla "+i+" all "+numberOfStickersToPreviewI);
                    if(stickerPackViewHolder instanceof StickerPackListItemViewHolderVon){
                      // An exception while building one preview is caught and printed, so that
                      // image is skipped and the loop goes on to the next one.
                      try {
                          if(stickerPackViewHolder.imageRowView!=null) {
                              System.out.println("check  spla  inside");
                              // Inflated against the row but not attached, so the
                              // LinearLayout.LayoutParams read next come from the layout file and
                              // can be changed before addView.
                              ImageView v = (ImageView) LayoutInflater.from(ctxI).inflate(R.layout.sticker_pack_list_item_image, stickerPackViewHolder.imageRowView, false);
                              // Each preview loads from the asset URI built from the pack
                              // identifier and the sticker's file name.
                              v.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPackI.identifier, stickerPackI.getStickers().get(i).imageFileName));
                              LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                              // Spreads the row's spare width over the gaps between images. For
                              // example, a 1000px row with 4 slots of 200px gives (1000-800)/3 =
                              // 66 with integer division, less the existing side margins. Before
                              // the first layout the measured width is 0, so the value goes
                              // negative and no margin is added. A capacity of 1 has no gap, and its
                              // single image gets no margin.
                              int minMarginBetweenImages = (stickerPackViewHolder.imageRowView.getMeasuredWidth() - maxNumberOfStickersInARow * stickerPackViewHolder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)) / Math.max(maxNumberOfStickersInARow - 1, 1) - layoutParams.leftMargin - layoutParams.rightMargin;
                              // The last image gets no extra right margin, since no gap follows
                              // it.
                              if (i != numberOfStickersToPreviewI - 1 && minMarginBetweenImages > 0) {
                                  layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + minMarginBetweenImages, layoutParams.bottomMargin);
                                  v.setLayoutParams(layoutParams);
                              }
                              stickerPackViewHolder.imageRowView.addView(v);
                          }
                      }catch (Exception e){
                          System.out.println("check  spla  error");
                      }
                    }
                }
                // Set on every bind, because whitelist state differs between packs that share a
                // recycled holder.
                setAddButtonAppearance(stickerPackViewHolder.addButton, stickerPackI);
                break;
        }
    }

    /**
     * Both branches set image, click handling and background, so nothing from a pack bound earlier
     * stays on a recycled button. Whitelisted packs show the added icon and ignore taps; others
     * show the add icon, forward taps, and take the theme's selectableItemBackground for touch
     * feedback.
     */
    private void setAddButtonAppearance(ImageView addButton, StickerPack pack) {
        if (pack.getIsWhitelisted()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            addButton.setOnClickListener(view -> onAddButtonClickedListener.onAddButtonClicked(pack));
            TypedValue outValue = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            addButton.setBackgroundResource(outValue.resourceId);
        }
    }

    private void setBackground(View view, Drawable background) {
        // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public int getItemCount() {
        // Counts ad entries too, since they sit in the same list.
        return stickerPacks.size();
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    public interface OnClicksCounter {
        void clickCount(StickerPack stickerPack, boolean fromList);
    }

    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        // Rebinds only when the value changes, since every row's preview count and margins depend
        // on it.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    public void setStickerPackList(List<StickerPack> stickerPackList) {
        // Observers are not notified, so rows keep their old content until a notify call or
        // another change triggers a rebind.
        this.stickerPacks = stickerPackList;
    }

}
