/*
 * Gives retry delays that double on each next() call, capped at maxMs and randomised by ±jitter.
 * Call next() after each failure and reset() after a success.
 */
package com.ixrivia.cigarmonitor.data

import kotlin.random.Random

/** 指数退避：1s,2s,4s,...封顶 maxMs，成功后重置。±jitter 抖动防集体风暴。 */
class Backoff(
    private val baseMs: Long = 1000,
    private val maxMs: Long = 60_000,
    private val jitter: Double = 0.2,
    private val random: Random = Random.Default,
) {
    var attempt = 0
        private set

    fun next(): Long {
        // 先封顶再抖动，保证返回值永远落在 [baseMs/2, maxMs] 内，绝不会因抖动突破 maxMs。
        val capped = (baseMs * (1L shl attempt.coerceAtMost(20))).coerceAtMost(maxMs)
        attempt++
        val jittered = capped + (capped * jitter * (random.nextDouble() * 2 - 1)).toLong()
        return jittered.coerceIn(baseMs / 2, maxMs)
    }

    fun reset() {
        attempt = 0
    }
}
