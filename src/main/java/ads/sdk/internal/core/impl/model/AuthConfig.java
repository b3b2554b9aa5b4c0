/*
 * Holds the access token that AdLoader.init passes in.
 */
package ads.sdk.internal.core.impl.model;

public class AuthConfig {
    public String accessToken;
}
