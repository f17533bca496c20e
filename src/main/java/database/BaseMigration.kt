package database

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmModel
import io.realm.RealmQuery
import java.io.File

/**
 * Base of the app's Realm database: it builds the configuration (file, schema version, this
 * migration), steps a migration one version at a time, and is the DAO the app reads and writes
 * through. Every call opens a Realm on the configuration and closes it again, so reads hand out
 * detached copies (they stay usable after the Realm is closed and may be changed freely) and
 * writes run in their own transaction.
 */
abstract class BaseMigration : RealmMigration {

    /** Extra builder settings of the subclass (run last, before build). */
    abstract fun configure(builder: RealmConfiguration.Builder)

    abstract fun getSchemaVersion(): Long

    /** Applies the one step that upgrades a database of exactly oldVersion to oldVersion + 1. */
    abstract fun migrate(realm: DynamicRealm?, oldVersion: Long)

    abstract fun getRealmFile(): File

    /** The file of Realm's default configuration ("default.realm" in the files folder). */
    fun getDefaultRealmFile(): File {
        val defaults = Realm.getDefaultConfiguration() ?: RealmConfiguration.Builder().build()
        return File(defaults.realmDirectory, defaults.realmFileName)
    }

    /** Steps from oldVersion up to newVersion, one version per call of migrate(realm, version). */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var version = oldVersion
        while (version < newVersion) {
            migrate(realm, version)
            version++
        }
    }

    val configuration: RealmConfiguration by lazy {
        val file = getRealmFile()
        val builder = RealmConfiguration.Builder()
        file.parentFile?.let { builder.directory(it) }
        builder.name(file.name)
            .schemaVersion(getSchemaVersion())
            .migration(this)
        configure(builder)
        builder.build()
    }

    private fun <R> withRealm(block: (Realm) -> R): R = Realm.getInstance(configuration).use(block)

    // ---- reads: detached copies of the rows the query block selects (all rows without one) ----

    fun <T : RealmModel> query(clazz: Class<T>, block: (RealmQuery<T>) -> Unit = {}): List<T> = withRealm { realm ->
        val query = realm.where(clazz)
        block(query)
        realm.copyFromRealm(query.findAll())
    }

    fun <T : RealmModel> queryAll(clazz: Class<T>, block: (RealmQuery<T>) -> Unit = {}): List<T> = query(clazz, block)

    fun <T : RealmModel> queryList(clazz: Class<T>, block: (RealmQuery<T>) -> Unit = {}): List<T> = query(clazz, block)

    fun <T : RealmModel> findAll(clazz: Class<T>, block: (RealmQuery<T>) -> Unit = {}): List<T> = query(clazz, block)

    // ---- writes: insert or replace (by primary key) in one transaction, on the calling thread ----

    fun save(obj: RealmModel) = withRealm { realm ->
        realm.executeTransaction { it.insertOrUpdate(obj) }
    }

    fun saveAll(objects: Collection<Any>) = withRealm { realm ->
        realm.executeTransaction { it.insertOrUpdate(objects.map { o -> o as RealmModel }) }
    }

    fun saveOrUpdate(obj: RealmModel) = save(obj)

    fun update(obj: RealmModel) = save(obj)

    fun insert(obj: RealmModel) = save(obj)

    fun manage(obj: RealmModel) = save(obj)

    // ---- tasks: the block gets an open Realm and the emitter it completes; runs on the io scheduler ----

    fun execute(block: (Realm, ObservableEmitter<Any>) -> Unit): Disposable =
        Observable.create<Any> { emitter -> withRealm { block(it, emitter) } }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })

    fun executeWithEmitter(block: (Realm, ObservableEmitter<Any>) -> Unit): Disposable = execute(block)

    fun runTransaction(block: (Realm, ObservableEmitter<Any>) -> Unit): Disposable = execute(block)

    fun runRealmTask(block: (Realm, ObservableEmitter<Any>) -> Unit): Disposable = execute(block)
}
