/*
 * Media part of an ad: the URL of its image or video and how many seconds to show it. It crosses
 * processes as a Parcelable, so the Parcel constructor must read mediaUrl then showSeconds, the
 * order writeToParcel writes them.
 */
package ads.sdk.internal.core.impl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdContent implements Parcelable {
    public String mediaUrl;
    public int showSeconds;

    public AdContent() {
    }

    protected AdContent(Parcel in) {
        mediaUrl = in.readString();
        showSeconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        dest.writeInt(showSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdContent> CREATOR = new Creator<AdContent>() {
        @Override
        public AdContent createFromParcel(Parcel in) {
            return new AdContent(in);
        }

        @Override
        public AdContent[] newArray(int size) {
            return new AdContent[size];
        }
    };
}
