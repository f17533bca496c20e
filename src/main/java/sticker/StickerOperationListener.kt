/*
 * Callbacks, each given the sticker concerned, for adding, selecting, deleting, touching,
 * dragging, zooming, flipping, double-tapping, moving and rotating it.
 */
package sticker

/**
 * What StickerView reports about its stickers.
 */
interface StickerOperationListener {
    fun onAdd(sticker: Sticker)
    fun onSelect(sticker: Sticker)
    fun onDelete(sticker: Sticker)
    fun onDragEnd(sticker: Sticker)
    fun onTouchDown(sticker: Sticker)
    fun onZoomEnd(sticker: Sticker)
    fun onFlip(sticker: Sticker)
    fun onDoubleTap(sticker: Sticker)
    fun onMove(sticker: Sticker)
    fun onRotate(sticker: Sticker)
}
