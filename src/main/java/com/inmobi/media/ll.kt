package com.inmobi.media

/**
 * 点击跳转信息
 *
 * @param clickThroughUrl 点击跳转 URL
 * @param vastClickTrackers VAST 点击追踪器列表
 */
class ll(
    val clickThroughUrl: String,
    val vastClickTrackers: ArrayList<String>
)
