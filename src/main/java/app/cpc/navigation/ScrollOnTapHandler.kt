/*
 * Turns each drag event into a scroll request: the drag change is consumed, and a coroutine is
 * launched that runs DragScrollContinuation with the scroll state and the drag offset.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * スクロール領域のドラッグハンドラ
 * 入力を消費し、ドラッグ量に応じたスクロール処理をコルーチンで起動します
 *
 * @param scrollState スクロール状態
 * @param coroutineScope コルーチンスコープ
 */
class ScrollOnTapHandler(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope
) : Function2<PointerInputChange, Offset, Unit> {
    /**
     * ドラッグ入力を処理する
     *
     * @param up ポインタ入力の変更
     * @param down ドラッグ量
     */
    override fun invoke(
        up: PointerInputChange,
        down: Offset
    ) {
        // Consuming the change marks this drag event as handled for other pointer handlers that
        // check consumption.
        up.consume()
        // A new coroutine is launched for every drag event, and invoke returns without waiting for
        // it to finish.
        coroutineScope.launch {
            DragScrollContinuation(scrollState, down)
        }
    }
}
