package com.cytazo.apps.clone.maker.dayar.view.grid

/**
 * A cell moved from one position of a page to another.
 */
data class MoveResult(val from: Int, val to: Int)
