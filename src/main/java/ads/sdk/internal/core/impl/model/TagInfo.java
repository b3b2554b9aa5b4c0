/*
 * Holds the tag id that AdLoader.init passes in.
 */
package ads.sdk.internal.core.impl.model;

public class TagInfo {
    public String tagId;
}
