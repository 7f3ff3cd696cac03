// Stand-in for Mojang's authlib profile property (the library is not available here): a name, a value and an
// optional signature.
package com.mojang.authlib.properties;

public record Property(String getName, String getValue, String getSignature) {
    public Property(String name, String value) {
        this(name, value, null);
    }

    public boolean hasSignature() {
        return getSignature != null;
    }
}
