/*
 * Upgrades a Realm database schema one version at a time, using DynamicRealm so the migration
 * works on untyped objects rather than model classes. One shared instance, reached through several
 * companion aliases, reports schema version 9 and the default Realm file. migrate is given the
 * stored version and runs only the branch for that exact number, adding fields to existing tables
 * or creating new ones. The version 2 step also rewrites data: each DrawArt's text drawPath is
 * parsed and packed into bytes through DrawArt helpers. The bytes go into a new DrawArtPath row
 * keyed by the same uuid, and then the old column is dropped.
 */
package app.migration

import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.WorkArt
import database.BaseMigration
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmConfiguration
import java.io.File

/**
 * The private constructor keeps instance as the only object, so every alias below returns the same
 * migration.
 */
class DrawArtMigration private constructor() : BaseMigration() {
    companion object {
        /**
         * Renames the Java getter of instance. Without it, the property's generated getInstance()
         * would clash on the JVM with the getInstance() function declared below.
         */
        @get:JvmName("instanceProperty")
        val instance = DrawArtMigration()

        /** The same DAO, for the callers that spell it getInstance(), get(), migration() or realm. */
        fun getInstance() = instance
        fun get() = instance
        fun migration() = instance
        /**
         * realm is a property, not a function, and returns this migration object, not a Realm.
         */
        val realm get() = instance

        /**
         * Called once per DrawArt row from the version 2 transform. It reads drawPath as text,
         * converts it with DrawArt.getColorPathsFromTrailStr and convertPathsToByteArray, and
         * writes the bytes into a new DrawArtPath object under the row's uuid. Any exception is
         * printed and swallowed, so one bad row gets no DrawArtPath but the migration goes on.
         */
        private fun migrateDrawPath(realm: DynamicRealm, obj: DynamicRealmObject) {
            // uuid is read outside the try, so a failure here is not caught and propagates out of
            // the transform.
            val uuid = obj.getString("uuid")
            try {
                val drawPath = obj.getString("drawPath")
                // An empty drawPath creates no DrawArtPath row at all; a null value throws inside
                // the try and is absorbed by the catch.
                if (drawPath.isNotEmpty()) {
                    val colorPaths = DrawArt.getColorPathsFromTrailStr(drawPath)
                    val dataBuf = DrawArt.convertPathsToByteArray(colorPaths)
                    // uuid is passed as the primary key, matching the DrawArtPath schema created
                    // just before the transform. A second row with the same uuid makes Realm
                    // throw, which lands in the catch.
                    val pathObject = realm.createObject("DrawArtPath", uuid)
                    pathObject.set("drawPath", dataBuf!!)
                }
            } catch (e: Exception) {
                // Errors only go to the stack trace; nothing is rethrown, so the caller cannot
                // tell which rows were skipped.
                e.printStackTrace()
            }

        }
    }

    /**
     * Adds no options; the builder stays as the base class passes it.
     */
    override fun configure(builder: RealmConfiguration.Builder) {

    }

    override fun getSchemaVersion(): Long {
        // The current version; migrate has branches for oldVersion 1 through 8.
        return 9
    }

    /**
     * realm is nullable, so every schema call goes through ?. and a null realm makes the whole
     * call a no-op. Only one branch runs per call: for oldVersion 3, only the
     * LanguageImage-to-MyArt tables are created, and an oldVersion outside 1 to 8 changes nothing.
     */
    override fun migrate(realm: DynamicRealm?, oldVersion: Long) {
        if (oldVersion == 1L) {
            // v1: add shareUrl, expireDate, isOpenReward for DrawArt
            realm?.schema?.get("DrawArt")?.apply {
                addField("shareUrl", String::class.java)
            }
            realm?.schema?.get("DrawArt")?.apply {
                // Long::class.java and Boolean::class.java are the primitive types, so Realm adds
                // these as required fields; existing rows read 0 and false.
                addField("expireDate", Long::class.java)
            }
            realm?.schema?.get("DrawArt")?.apply {
                addField("isOpenReward", Boolean::class.java)
            }
        } else if (oldVersion == 2L) {
            // v2: move DrawArt.drawPath into DrawArtPath
            realm?.schema?.create("DrawArtPath")?.apply {
                // addField returns the schema, which lets the ?. chain add drawPath right after
                // the uuid primary key.
                addField("uuid", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("drawPath", ByteArray::class.java)
            }
            // The table must exist before transform runs, because migrateDrawPath creates
            // DrawArtPath objects. drawPath is removed from DrawArt only after every row has been
            // visited, since the transform reads it.
            realm?.schema?.get("DrawArt")?.transform { migrateDrawPath(realm, it) }?.removeField("drawPath")
        } else if (oldVersion == 3L) {
            // v3: add LanguageImage, Advert, Art, Category, Challenge, DayArt, HomePageRelation and MyArt
            realm?.schema?.create("LanguageImage")?.apply {
                // en is the primary key, so two LanguageImage rows cannot share the same en value.
                addField("en", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("ar", String::class.java)
                    ?.addField("es", String::class.java)
                    ?.addField("es_US", String::class.java)
                    ?.addField("hi", String::class.java)
                    ?.addField("ja", String::class.java)
                    ?.addField("ko", String::class.java)
                    ?.addField("pt", String::class.java)
                    ?.addField("pt_BR", String::class.java)
                    ?.addField("ru", String::class.java)
                    ?.addField("tr", String::class.java)
                    ?.addField("zh_CN", String::class.java)
                    ?.addField("zh_HK", String::class.java)
                    ?.addField("zh_TW", String::class.java)

            }
            realm?.schema?.create("Advert")?.apply {
                // LanguageImage must be created first: addRealmObjectField looks it up by name,
                // and the !! throws if it is missing.
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addRealmObjectField("imageUrls", realm.schema.get("LanguageImage")!!)
                    ?.addField("link", String::class.java)
            }
            realm?.schema?.create("Art")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addField("imageUrl", String::class.java)
                    ?.addField("tags", String::class.java)
                    ?.addField("type", String::class.java)
                    ?.addField("style", String::class.java)
                    ?.addField("createTime", Long::class.java)
                    ?.addField("newValidDate", String::class.java)
            }
            realm?.schema?.create("Category")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addField("iconUrl", String::class.java)
            }
            // ChallengeArt is created before Challenge because Challenge's arts list is built from
            // realm.schema.get("ChallengeArt")!!.
            realm?.schema?.create("ChallengeArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("imageUrl", String::class.java)
                    ?.addField("type", String::class.java)
                    ?.addField("style", String::class.java)
            }
            realm?.schema?.create("Challenge")?.apply {
                // bgColors is a list of plain strings, not a link to another table.
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addField("index", Int::class.java)
                    ?.addRealmListField("bgColors", String::class.java)
                    ?.addField("shadowColor", String::class.java)
                    ?.addField("coverImageUrl", String::class.java)
                    ?.addField("newValidDate", String::class.java)
                    ?.addRealmListField("arts", realm.schema.get("ChallengeArt")!!)
            }
            realm?.schema?.create("DayArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addField("imageUrl", String::class.java)
                    ?.addField("style", String::class.java)
            }
            realm?.schema?.create("HomePageRelation")?.apply {
                // HomePageRelation holds only a list of Advert links and has no primary key; it
                // depends on Advert being created earlier in this branch.
                addRealmListField("banners", realm.schema?.get("Advert")!!)
            }
            realm?.schema?.create("MyArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("imageUrl", String::class.java)
                    ?.addField("type", String::class.java)
                    ?.addField("style", String::class.java)
            }
        } else if (oldVersion == 4L) {
            // v4: add PaginationCut
            realm?.schema?.create("PaginationCut")?.apply {
                // ids is a list of plain strings, keyed by uuid.
                addField("uuid", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addRealmListField("ids", String::class.java)
            }
        } else if (oldVersion == 5L) {
            realm?.schema?.get("DrawArt")?.apply {
                // Both new DrawArt counters are primitive long, so existing rows start at 0.
                addField("totalUnit", Long::class.java)?.addField("rightUnit", Long::class.java)
            }
            // SkinImage comes before StreetArt, and Backdrop and StreetArt come before Street,
            // because those later tables link to the earlier ones by name lookup with !!.
            realm?.schema?.create("SkinImage")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("width", Int::class.java)
                    ?.addField("height", Int::class.java)
                    ?.addField("mapx", Int::class.java)
                    ?.addField("mapy", Int::class.java)
                    ?.addField("level", Float::class.java)
                    ?.addField("imageUrl", String::class.java)
            }
            realm?.schema?.create("StreetArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("width", Int::class.java)
                    ?.addField("height", Int::class.java)
                    ?.addField("mapx", Int::class.java)
                    ?.addField("mapy", Int::class.java)
                    ?.addField("level", Float::class.java)
                    ?.addField("type", String::class.java)
                    ?.addField("imageUrl", String::class.java)
                    ?.addRealmListField("skins", realm.schema.get("SkinImage")!!)
                    ?.addField("index", Int::class.java)
            }
            realm?.schema?.create("Backdrop")?.apply {
                // Unlike the other tables created here, Backdrop has no primary key field.
                addField("width", Int::class.java)
                    ?.addField("height", Int::class.java)
                    ?.addField("mapx", Int::class.java)
                    ?.addField("mapy", Int::class.java)
                    ?.addField("level", Float::class.java)
                    ?.addField("imageUrl", String::class.java)
            }
            realm?.schema?.create("Street")?.apply {
                // Street repeats the shareUrl, expireDate and isOpenReward fields that the version
                // 1 branch added to DrawArt.
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("width", Int::class.java)
                    ?.addField("height", Int::class.java)
                    ?.addField("isSub", Boolean::class.java)
                    ?.addField("bgUrl", String::class.java)
                    ?.addField("bgColor", String::class.java)
                    ?.addField("exploreBgUrl", String::class.java)
                    ?.addField("exploreCoverUrl", String::class.java)
                    ?.addRealmListField("backdrops", realm.schema.get("Backdrop")!!)
                    ?.addField("pgColor", String::class.java)
                    ?.addRealmListField("arts", realm.schema.get("StreetArt")!!)
                    ?.addField("totalUnit", Long::class.java)
                    ?.addField("rightUnit", Long::class.java)
                    ?.addField("index", Int::class.java)
                    ?.addField("isUnlock", Boolean::class.java)
                    ?.addField("hasShared", Boolean::class.java)
                    ?.addField("shareRewardBrush", Int::class.java)
                    ?.addField("shareRewardBucket", Int::class.java)
                    ?.addField("shareUrl", String::class.java)
                    ?.addField("expireDate", Long::class.java)
                    ?.addField("isOpenReward", Boolean::class.java)
            }
        } else if (oldVersion == 6L) {
            realm?.schema?.get("DrawArt")?.apply {
                addField("isFavorite", Boolean::class.java)
                    ?.addField("isChangePath", Boolean::class.java)
                    ?.addField("favoriteUpdateDate", Long::class.java)
            }

            // If no Street table exists, get returns null and ?.apply skips the field without
            // error.
            realm?.schema?.get("Street")?.apply {
                addField("isChangePath", Boolean::class.java)
            }
            realm?.schema?.create("WorkArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("type", String::class.java)
                    ?.addField("style", String::class.java)
                    ?.addField("size", Int::class.java)
                    ?.addField("imageUrl", String::class.java)
            }
            realm?.schema?.create("PixelArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("type", String::class.java)
                    ?.addField("style", String::class.java)
                    ?.addField("imageUrl", String::class.java)
            }
            realm?.schema?.create("DrawArtPool")?.apply {
                // drawPool is stored as raw bytes keyed by uuid, the same layout as DrawArtPath.
                addField("uuid", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("drawPool", ByteArray::class.java)
            }
        } else if (oldVersion == 7L) {
            realm?.schema?.create("UserInfo")?.apply {
                // The user table is keyed by uuid, and its time and count fields are primitive
                // long.
                addField("uuid", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("userName", String::class.java)
                    ?.addField("createTime", Long::class.java)
                    ?.addField("installTime", Long::class.java)
                    ?.addField("activeTime", Long::class.java)
                    ?.addField("completeArt", Long::class.java)
                    ?.addField("completePx", Long::class.java)
            }
        } else if (oldVersion == 8L) {
            realm?.schema?.get("DrawArt")?.apply {
                addField("lastSaveTime", Long::class.java)
            }
            realm?.schema?.get("Street")?.apply {
                addField("lastSaveTime", Long::class.java)
            }
            // Adds two counters to UserInfo, the table created in the oldVersion 7 branch. As with
            // the other get calls, a missing table is skipped without error.
            realm?.schema?.get("UserInfo")?.apply {
                addField("accArt", Long::class.java)
                    ?.addField("accWork", Long::class.java)
            }
            realm?.schema?.create("StickerArt")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("category", String::class.java)
                    ?.addField("title", String::class.java)
                    ?.addField("type", String::class.java)
                    ?.addField("imageUrl", String::class.java)
                    ?.addField("tags", String::class.java)
                    ?.addField("style", String::class.java)
                    ?.addField("newValidDate", String::class.java)
                    ?.addField("size", Int::class.java)
            }
            // StickerCategory has the same three fields as Category from the version 3 branch.
            realm?.schema?.create("StickerCategory")?.apply {
                addField("id", String::class.java, io.realm.FieldAttribute.PRIMARY_KEY)
                    ?.addField("title", String::class.java)
                    ?.addField("iconUrl", String::class.java)
            }
        }
    }

    override fun getRealmFile(): File {
        // Uses the file location the base class provides, unchanged.
        return getDefaultRealmFile()
    }

    /** Saves a new user work (CreatingFragment). */
    fun saveWorkArt(art: WorkArt) = save(art)
}
