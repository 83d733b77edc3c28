/*
 * Immutable pair of a product key and an optional secret; the one-argument constructor leaves the
 * secret null, and neither value is checked.
 */
package lib.common.core.app.product;

/**
 * A product's key and, where it has one, its secret.
 */
public final class ProductKey {

    private final String key;
    private final String secret;

    public ProductKey(String key) {
        this(key, null);
    }

    public ProductKey(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
