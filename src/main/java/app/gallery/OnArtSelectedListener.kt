package app.gallery

/**
 * The screen a StickerWorkFragment hands a chosen art to as a sticker (CreateArtActivity, through
 * its onLoadSticker): the art's cached drawing File or its image URL.
 */
interface OnArtSelectedListener {
    fun onLoadSticker(url: Any?)

    fun loadArt(art: Any?) = onLoadSticker(art)
}
