// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the accessor interface that Realm's annotation processor would generate for
// com.evrarel.jalnonor.bean.DrawArtPath (implemented by that class itself here).
package io.realm;

public interface com_evrarel_pixeldraw_bean_DrawArtPathRealmProxyInterface {
    String realmGet$uuid();

    void realmSet$uuid(String value);

    byte[] realmGet$drawPath();

    void realmSet$drawPath(byte[] value);
}
