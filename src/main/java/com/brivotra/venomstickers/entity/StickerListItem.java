/*
 * Pairs a list of free sticker packs with a list of paid ones, both set only in the constructor
 * and handed back by the getters as the same list references.
 */
package com.brivotra.venomstickers.entity;

import java.util.ArrayList;

public class StickerListItem {

    private ArrayList<StickerPack> freeStickerList;
    private ArrayList<StickerPack> paidStickerList;

    public StickerListItem(ArrayList<StickerPack> freeStickerList, ArrayList<StickerPack> paidStickerList) {
        this.freeStickerList = freeStickerList;
        this.paidStickerList = paidStickerList;
    }

    public ArrayList<StickerPack> getFreeStickerList() {
        return freeStickerList;
    }

    public ArrayList<StickerPack> getPaidStickerList() {
        return paidStickerList;
    }
}
