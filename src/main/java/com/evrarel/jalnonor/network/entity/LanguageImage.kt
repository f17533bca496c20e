/*
 * Stores one image URL per locale, with the English value as the primary key, and picks the entry
 * that matches the device's current locale.
 */
package com.evrarel.jalnonor.network.entity

import android.os.Build
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import common.appContext

/**
 * 语言与图片
 */
@RealmClass
open class LanguageImage(
    @PrimaryKey var en: String? = null,
    var ar: String? = null,
    var es: String? = null,
    var es_US: String? = null,
    var hi: String? = null,
    var ja: String? = null,
    var ko: String? = null,
    var pt: String? = null,
    var pt_BR: String? = null,
    var ru: String? = null,
    var tr: String? = null,
    var zh_CN: String? = null,
    var zh_HK: String? = null,
    var zh_TW: String? = null,
) : RealmModel {
    /**
     * 默认英文
     */
    fun getImageByPhoneLanguage(): String? {
        // API 24 and later expose a locale list, whose first entry is the primary locale; older
        // versions only have the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext().resources.configuration.locales.get(0)
        } else {
            appContext().resources.configuration.locale
        }
        // A missing country defaults to NZ, which matches no case below, so Spanish falls to es_US
        // and Chinese to zh_HK.
        val country = locale?.country ?: "NZ"
        // Example: language pt with country BR returns pt_BR; if that field is null, the trailing
        // elvis returns en instead.
        return when (locale?.language ?: "en") {
            "ar" -> ar
            "es" -> if (country == "ES") es else es_US
            "hi" -> hi
            "ja" -> ja
            "ko" -> ko
            "pt" -> if (country == "BR") pt_BR else pt
            "ru" -> ru
            "tr" -> tr
            "zh" -> when (country) {
                "CN" -> zh_CN
                "TW" -> zh_TW
                else -> zh_HK
            }
            else -> en
        } ?: en
    }
}
