package ads.sdk.internal.core.impl.manager;

import ads.sdk.internal.core.impl.model.AuthConfig;
import ads.sdk.internal.core.impl.model.TagInfo;

/**
 * Holds the AuthConfig and TagInfo that AdLoader.init hands it.
 */
public class AdService {
    private volatile AuthConfig authConfig;
    private volatile TagInfo tagInfo;

    public static class Holder {
        public static final AdService INSTANCE = new AdService();
    }

    public static AdService getInstance() {
        return Holder.INSTANCE;
    }

    public void setConfig(AuthConfig authConfig, TagInfo tagInfo) {
        this.authConfig = authConfig;
        this.tagInfo = tagInfo;
    }

    // refresh: there is no other source to refresh from than what AdLoader.init handed in
    public AuthConfig getAuthConfig(boolean refresh) {
        return authConfig;
    }

    public TagInfo getTagInfo(boolean refresh) {
        return tagInfo;
    }
}
