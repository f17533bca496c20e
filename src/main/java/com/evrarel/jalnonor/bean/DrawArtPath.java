/*
 * A Realm model that stores a byte array keyed by a uuid string. Its fields are read and written
 * through the realmGet$ and realmSet$ accessors, which lets a managed proxy subclass send those
 * calls to the database instead of the plain fields.
 */
package com.evrarel.jalnonor.bean;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_evrarel_pixeldraw_bean_DrawArtPathRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class DrawArtPath implements RealmModel, Cloneable, com_evrarel_pixeldraw_bean_DrawArtPathRealmProxyInterface {

    /**
     * This is the primary key, so the store holds at most one object for each uuid value.
     */
    @PrimaryKey
    public String uuid;
    public byte[] drawPath;

    public DrawArtPath() {
        // On a proxy, the object context is injected first so that the realmSet$ calls below work
        // on a managed object. On a plain instance those calls only set both fields to null.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$uuid(null);
        realmSet$drawPath(null);
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public byte[] realmGet$drawPath() {
        return this.drawPath;
    }

    @Override
    public void realmSet$drawPath(byte[] drawPath) {
        this.drawPath = drawPath;
    }
}
