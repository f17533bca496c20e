package com.evrarel.jalnonor.bean

import app.util2.AppStorage
import event.AdvertAction
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.File

/**
 * The local user (Realm schema v7, accArt and accWork from v8): name, times and counts. The
 * avatar is a file named after the uuid in AppStorage.userAvatarDir.
 */
@RealmClass
open class UserInfo(
    @PrimaryKey
    var uuid: String? = null,
    var userName: String? = null,
    var createTime: Long = 0,
    var installTime: Long = 0,
    var activeTime: Long = 0,
    var completeArt: Long = 0,
    var completePx: Long = 0,
    var accArt: Long = 0,
    var accWork: Long = 0
) : RealmModel {

    val userAvatarFile: File?
        get() = uuid?.let { File(AppStorage.userAvatarDir, it) }

    /** Posted under "user-changed" when the user's name or avatar has changed. */
    class UserChangedEvent : AdvertAction
}
