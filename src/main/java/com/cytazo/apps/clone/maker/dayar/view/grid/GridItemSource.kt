package com.cytazo.apps.clone.maker.dayar.view.grid

/**
 * What a drag grid needs from its adapter to lay out and rearrange cells.
 */
interface GridItemSource {
    fun swapItems(from: Int, to: Int)
    fun moveItemAt(from: Int, to: Int): MoveResult?
    fun getColumnCount(): Int
    fun isDraggable(position: Int): Boolean
    fun isItemFixed(position: Int): Boolean
}
