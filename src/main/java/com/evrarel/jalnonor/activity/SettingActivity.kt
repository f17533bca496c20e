package com.evrarel.jalnonor.activity

import android.os.Bundle
import app.base.LoadingActivity
import app.migration.DrawArtMigration
import app.ui.binding.SettingsBinding
import app.util2.StorageHelper
import com.evrarel.jalnonor.bean.UserInfo
import com.hwangjr.rxbus.RxBus
import java.util.UUID

/**
 * Settings: the name signed under the works the user saves or shares (the local UserInfo) and the
 * switch that signs them ("key-share_signature", read by the finished-art screens and the
 * signature guide). Each change is posted under "user-changed".
 */
class SettingActivity : LoadingActivity() {

    private lateinit var binding: SettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.closeButton.setOnClickListener { finish() }
        binding.nameInput.setText(currentUser()?.userName.orEmpty())
        binding.autoSaveSwitch.isChecked = StorageHelper.getBooleanPref(this, KEY_SIGNATURE, false)
        binding.autoSaveSwitch.setOnCheckedChangeListener { _, isChecked ->
            StorageHelper.putPref(this, KEY_SIGNATURE, isChecked)
            RxBus.get().post("user-changed", UserInfo.UserChangedEvent())
        }
    }

    override fun onPause() {
        saveName()
        super.onPause()
    }

    private fun currentUser(): UserInfo? = DrawArtMigration.instance.query(UserInfo::class.java).firstOrNull()

    /** Stores the typed name on the user (made on the first save) when it changed. */
    private fun saveName() {
        val name = binding.nameInput.text.toString().trim()
        val user = currentUser()
        if (name == (user?.userName ?: "")) return
        val now = System.currentTimeMillis()
        val info = user ?: UserInfo(uuid = UUID.randomUUID().toString(), createTime = now, installTime = now)
        info.userName = name
        DrawArtMigration.instance.save(info)
        RxBus.get().post("user-changed", UserInfo.UserChangedEvent())
    }

    companion object {
        private const val KEY_SIGNATURE = "key-share_signature"
    }
}
