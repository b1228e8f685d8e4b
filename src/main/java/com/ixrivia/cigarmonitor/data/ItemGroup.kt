/*
 * Groups items from different sites that share a normalized name and spec into one entry. Stock
 * and last-check values are derived from the members. Groups, and the items inside each group, are
 * ordered with in-stock entries first.
 */
package com.ixrivia.cigarmonitor.data

/**
 * 把多个站点的“同款同规格”雪茄聚合成一组。
 * 分组键 = 归一化品名 + 盒规。
 */
data class ItemGroup(
    val key: String,          // 归一化品名|规格
    val name: String,         // 展示名（取首条）
    val spec: String,         // "盒10"
    val items: List<Item>,    // 各站点条目
) {
    val inStock: Boolean get() = items.any { it.inStock }
    /**
     * An empty item list yields 0L.
     */
    val lastCheck: Long get() = items.maxOfOrNull { it.lastCheck } ?: 0L

    companion object {
        /**
         * A blank name falls back to the title, and the key is trimmed and lowercased, so "Cohiba
         * Siglo VI" and "cohiba siglo vi " map to the same key.
         */
        fun from(items: List<Item>): List<ItemGroup> =
            items.groupBy { e ->
                val nm = e.name.ifBlank { e.title }.trim().lowercase()
                "$nm|${e.specLabel}"
            }.map { (k, v) ->
                ItemGroup(k, v.first().let { it.name.ifBlank { it.title } }, v.first().specLabel,
                    v.sortedWith(compareByDescending<Item> { it.inStock }.thenBy { it.siteName }))
            }.sortedWith(compareByDescending<ItemGroup> { it.inStock }.thenBy { it.name })
    }
}
