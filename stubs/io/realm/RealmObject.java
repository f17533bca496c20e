// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmObject, the optional base class of model classes. The app only names the class
// (its JSON set-up skips fields declared here), so the stand-in declares none.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
