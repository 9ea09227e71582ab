/*
 * Describes a sticker pack: the metadata fields the provider exposes, its list of stickers, and
 * whether WhatsApp already holds it. Most metadata is final and set in the constructor, while the
 * store links, cache flag, sticker list and whitelist flag are set afterwards by the parser, the
 * loader or the UI. writeToParcel and the private Parcel constructor mirror each other field by
 * field, so a pack can be passed between screens with its stickers and sizes intact.
 */
package com.brivotra.venomstickers.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the provider hands it to WhatsApp. A pack with a product id is paid; free packs
 * have "".
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    public final String imageDataVersion;
    private final String productId;
    public boolean avoidCache;
    public String androidPlayStoreLink;
    public String iosAppStoreLink;
    private List<Sticker> stickers = new ArrayList<>();
    private boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       String imageDataVersion, String productId) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        // A null product id is stored as "", so isPaid and the Parcel round trip never meet null.
        this.productId = productId == null ? "" : productId;
    }

    private StickerPack(Parcel in) {
        // Delegates to the public constructor, so the ten strings must come off the Parcel in
        // exactly the order writeToParcel emits them, identifier first and productId last.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
        // Booleans travel as a single byte, 1 for true and 0 for false.
        avoidCache = in.readByte() != 0;
        androidPlayStoreLink = in.readString();
        iosAppStoreLink = in.readString();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    /**
     * The constructor guarantees productId is never null, so this cannot throw.
     */
    public boolean isPaid() {
        return !productId.isEmpty();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * Bytes of the pack's sticker files.
     */
    public long getTotalSize() {
        // Sums each sticker's size field; a sticker whose size was never set counts as 0, so three
        // stickers of 10 bytes, 20 bytes and unset report 30.
        long total = 0;
        for (Sticker sticker : stickers) {
            total += sticker.size;
        }
        return total;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; a new field has to be added at
        // the same position on both sides.
        for (String value : new String[]{identifier, name, publisher, trayImageFile, publisherEmail, publisherWebsite,
                privacyPolicyWebsite, licenseAgreementWebsite, imageDataVersion, productId}) {
            dest.writeString(value);
        }
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeString(androidPlayStoreLink);
        dest.writeString(iosAppStoreLink);
        dest.writeTypedList(stickers);
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
