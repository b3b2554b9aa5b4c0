/*
 * One ad as handed to a screen: its token for reports, landing URL, media type and typed content.
 * Parceling writes token, url, mediaType, then content, and the Parcel constructor reads in that
 * same order. writeParcelable records the content's class, so readParcelable rebuilds that class
 * with AdItem's class loader.
 */
package ads.sdk.internal.core.impl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdItem<T extends Parcelable> implements Parcelable {
    public String token;
    public String url;
    // 1 an image, 2 a video
    public int mediaType;
    public T content;

    public AdItem() {
    }

    protected AdItem(Parcel in) {
        token = in.readString();
        url = in.readString();
        mediaType = in.readInt();
        content = in.readParcelable(AdItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(url);
        dest.writeInt(mediaType);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem<>(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };
}
