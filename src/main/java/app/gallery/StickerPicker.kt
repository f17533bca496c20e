package app.gallery

/**
 * The screen a StickerFragment hands a picked sticker to (CreateArtActivity, through its
 * onLoadSticker): the sticker's image URL.
 */
interface StickerPicker {
    fun onLoadSticker(url: Any?)

    fun onStickerPicked(url: String) = onLoadSticker(url)
}
