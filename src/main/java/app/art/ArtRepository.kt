/*
 * Builds the user's list of their own artworks. Each saved drawing record (DrawArt) is paired with
 * the catalogue entity whose id equals its uuid, then the result is filtered by a numeric type and
 * an optional keyword. queryMyArts does the work: it reads DrawArt rows newest first, probes up to
 * six entity tables per row in a fixed order, wraps the first hit in a MyArt and runs it through
 * matchesFilter. countArtsAsync runs the same query on a background thread and reports only how
 * many entries result, plus an offset. All data comes from the database reached through
 * DrawArtMigration; the companion keeps no state of its own.
 */
package app.art

import io.reactivex.Observable
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import app.migration.DrawArtMigration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.RealmQuery
import io.realm.Sort

/**
 * Declares no members outside its companion, so callers use the companion functions directly.
 */
abstract class ArtRepository // 查询我的创作
{
    companion object {
        private fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }

        /**
         * Decides whether a resolved entry belongs under the given type and returns true unless a
         * branch rejects it.
         */
        private fun matchesFilter(art: MyArt, type: Int): Boolean {
            when (type) {
                // Type 1 keeps only entries with a cached drawing whose entity is neither PixelArt
                // nor WorkArt.
                1 -> {
                    val drawArt = art.drawArt
                    if (drawArt == null || !drawArt.hasDrawCache || art.entity is PixelArt || art.entity is WorkArt) {
                        return false
                    }
                }
                // Type 2 keeps every PixelArt, keeps a WorkArt only if its drawing has a cache,
                // and rejects every other entity class.
                2 -> {
                    if (art.entity is PixelArt) {
                        return true
                    }
                    if (art.entity is WorkArt) {
                        val drawArt = art.drawArt
                        if (drawArt == null || !drawArt.hasDrawCache) {
                            return false
                        }
                    } else {
                        return false
                    }
                }
                // Type 3 keeps favourites of any entity class, but a WorkArt favourite must also
                // have a cache.
                3 -> {
                    val drawArt = art.drawArt
                    if (drawArt == null || !drawArt.isFavorite) {
                        return false
                    }
                    if (art.entity is WorkArt) {
                        val drawArt1 = art.drawArt
                        if (drawArt1 == null || !drawArt1.hasDrawCache) {
                            return false
                        }
                    }
                }
                else -> {
                    // Any type other than 1, 2 or 3 applies the same test as type 1.
                    val drawArt = art.drawArt
                    if (drawArt == null || !drawArt.hasDrawCache || art.entity is PixelArt || art.entity is WorkArt) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * This filter and the five below are identical: each limits a query to rows whose "id"
         * equals the drawing's uuid, which links a drawing to its entity.
         */
        private fun filterArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        private fun filterPixelArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        private fun filterWorkArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        private fun filterStreetArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        private fun filterDayArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        private fun filterChallengeArtById(drawArt: DrawArt, query: RealmQuery<*>) {
            query.equalTo("id", drawArt.uuid)
        }

        /**
         * Sets up paging by date. With no lastArt the query starts from the newest drawing;
         * otherwise it returns only drawings updated strictly before lastArt, still newest first.
         */
        private fun filterByDrawUpdateDate(lastArt: DrawArt?, query: RealmQuery<*>) {
            if (lastArt != null) {
                query.lessThan("drawUpdateDate", lastArt.drawUpdateDate)
            }
            query.sort("drawUpdateDate", Sort.DESCENDING)
        }

        /**
         * Does nothing when no callback was given; otherwise passes the count on.
         */
        private fun invokeCountCallback(callback: ((Int) -> Unit)?, count: Int?) {
            callback?.let {
                it(count!!)
            }
        }

        /**
         * Returns every matching entry older than lastArt in one list, with no page size limit.
         * Each drawing can cost up to six extra queries.
         */
        fun queryMyArts(lastArt: DrawArt?, type: Int, searchKeyword: String?): List<MyArt> {
            val entities = ArrayList<MyArt>()
            val drawArts = DrawArtMigration.instance.query(DrawArt::class.java) {
                filterByDrawUpdateDate(lastArt, it)
            }

            for (drawArt in drawArts) {
                var art: MyArt? = null
                var innerArt: Any? = null
                // Tables are probed in this order: Art, ChallengeArt, DayArt, StreetArt, WorkArt,
                // PixelArt. Each later probe runs only while innerArt is still null, so the first
                // table with a matching id wins.
                innerArt = DrawArtMigration.instance.query(Art::class.java) {
                    filterArtById(drawArt, it)
                }.firstOrNull()

                if (innerArt != null) {
                    art = MyArt(innerArt.id, innerArt.imageUrl, innerArt.type, innerArt.style, innerArt, drawArt)
                } else if (innerArt == null) {
                    innerArt = DrawArtMigration.instance.query(ChallengeArt::class.java) {
                        filterChallengeArtById(drawArt, it)
                    }.firstOrNull()
                    if (innerArt != null) {
                        art = MyArt(
                            innerArt.id,
                            innerArt.imageUrl,
                            innerArt.type,
                            innerArt.style,
                            innerArt,
                            drawArt
                        )
                    }
                }
                if (innerArt == null) {
                    innerArt = DrawArtMigration.instance.query(DayArt::class.java) {
                        filterDayArtById(drawArt, it)
                    }.firstOrNull()
                    if (innerArt != null) {
                        // A DayArt has no type value of its own here. Its type is set to
                        // "advanced" when isToday is true and to "subscription" otherwise.
                        art = MyArt(
                            innerArt.id,
                            innerArt.imageUrl,
                            if (innerArt.isToday) "advanced" else "subscription",
                            innerArt.style,
                            innerArt,
                            drawArt
                        )
                    }
                }
                if (innerArt == null) {
                    innerArt = DrawArtMigration.instance.query(StreetArt::class.java) {
                        filterStreetArtById(drawArt, it)
                    }.firstOrNull()
                    if (innerArt != null) {
                        // A StreetArt's style is always set to "normal", whatever the entity
                        // holds.
                        art = MyArt(
                            innerArt.id,
                            innerArt.imageUrl,
                            innerArt.type,
                            "normal",
                            innerArt,
                            drawArt
                        )
                    }
                }
                if (innerArt == null) {
                    innerArt = DrawArtMigration.instance.query(WorkArt::class.java) {
                        filterWorkArtById(drawArt, it)
                    }.firstOrNull()
                    if (innerArt != null) {
                        art = MyArt(
                            innerArt.id,
                            innerArt.imageUrl,
                            innerArt.type,
                            innerArt.style,
                            innerArt,
                            drawArt
                        )
                    }
                }
                if (innerArt == null) {
                    innerArt = DrawArtMigration.instance.query(PixelArt::class.java) {
                        filterPixelArtById(drawArt, it)
                    }.firstOrNull()
                    if (innerArt != null) {
                        art = MyArt(
                            innerArt.id,
                            innerArt.imageUrl,
                            innerArt.type,
                            innerArt.style,
                            innerArt,
                            drawArt
                        )
                    }
                }

                // A drawing with no matching entity in any of the six tables leaves art null and
                // is skipped.
                if (art != null && matchesFilter(art, type)) {
                    // A non-blank keyword drops only the entry whose id equals it. For example,
                    // keyword "a1" keeps ids "a2" and "b1" and drops "a1". A null or blank keyword
                    // keeps every entry that passed matchesFilter.
                    if (!searchKeyword.isNullOrBlank()) {
                        if (searchKeyword != art.id) {
                            entities.add(art)
                        }
                    } else {
                        entities.add(art)
                    }
                }
            }

            return entities
        }

        /**
         * Returns the Disposable so the caller can cancel the work. Failures are only printed, and
         * the callback is not called when one occurs.
         */
        fun countArtsAsync(
            lastArt: DrawArt?,
            offset: Int,
            type: Int,
            searchKeyword: String? = null,
            callback: ((Int) -> Unit)? = null
        ): Disposable {
            return Observable.create<Int> { emitter ->
                val items = queryMyArts(lastArt, type, searchKeyword)
                // The offset is added to the number of matches. For example, offset 20 with 5
                // matching drawings older than lastArt makes the callback receive 25.
                emitter.onNext(items.size + offset)
                emitter.onComplete()
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    invokeCountCallback(callback, it)
                }, Consumer {
                    logError(it)
                })
        }
    }
}
