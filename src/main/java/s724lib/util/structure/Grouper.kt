package s724lib.util.structure

import java.time.Duration
import java.time.Instant

/**
 * 入力されたデータを一定の基準が満たされたらグループ化するクラス
 * @param T 入力の型
 * @param threshold データが何個以上集まったとみなすか
 * @param timeout 最大待ち時間
 * */
class Grouper<T>(
    val threshold: Int,
    val timeout: Duration
) {


    private val state = ArrayList<T>(16)
    private var willTimeOut = Instant.now() + timeout
    private var weight = 0

    /**
     * 入力を追加する
     * @param element 入力データ
     * @param weight データの重み
     * */
    @Synchronized
    fun add(element: T, weight: Int = 1) {
        state += element
        this.weight += weight
        // Each add pushes the deadline back, so timeout counts from the latest input.
        willTimeOut = Instant.now() + timeout
    }

    /**
     * グループ化されたデータを取り出す
     * 基準を満たしていない場合、または保持されているデータが無い場合 null が返ってきます
     * @param force 基準を無視して強制的にデータを取り出す場合true
     * */
    @Synchronized
    fun flush(force: Boolean = false): List<T>? {
        val now = Instant.now()

        // An empty state returns null even when forced. Otherwise data is released when forced,
        // when weight reaches threshold, or once the deadline passes.
        if (state.isEmpty() || (!force && weight < threshold) && now < willTimeOut) {
            return null
        } else {
            weight = 0
            willTimeOut = now + timeout
            val stateCopy = state.toList()
            state.clear()

            return stateCopy
        }

    }


}
