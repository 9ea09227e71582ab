package com.brivotra.venomstickers.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ad row of the free list. The ads library here serves no native ad, so the row keeps the
 * placeholder of its layout.
 */
public class UnifiedNativeAdViewHolderVon extends RecyclerView.ViewHolder {

    public UnifiedNativeAdViewHolderVon(View itemView, Context context) {
        super(itemView);
    }
}
