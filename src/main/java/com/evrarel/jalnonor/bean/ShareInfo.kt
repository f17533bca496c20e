package com.evrarel.jalnonor.bean

/**
 * Answer of the share server's upload (POST share): the address of the shared video, the time
 * (ms) until which it stays valid, and whether it is the remembered one rather than a new upload.
 */
data class ShareInfo(
    val shareUrl: String,
    val expiredDate: Long,
    val isCache: Boolean
)
