/*
 * Holds fixed demo data: one status snapshot with six items and four sites, plus a short event
 * list. Every timestamp is an offset from a single captured instant, so the ages between items and
 * events stay consistent. Among the six items, two are "in", three are "out" and one is "blocked".
 */
package com.ixrivia.cigarmonitor.data

/** 演示用的静态数据。 */
object MockData {
    /**
     * This value is read once, when the object is first initialized, so the offsets do not drift
     * while the app runs. For example, now - 120_000 stays "two minutes before init". Likewise,
     * 3_600_000 is one hour and 86_400_000 is one day.
     */
    private val now = System.currentTimeMillis()

    /**
     * m1 and m2 share name and spec "盒10", so ItemGroup.from merges them into one in-stock group;
     * CigarOne's items count of 2 matches m2 and m6.
     */
    val status = Status(
        "cigar-monitor", "1.0.0",
        lastCheckAt = now,
        counts = Counts(6, 2, 3, 0, 1),
        items = listOf(
            Item("m1", "Cohiba Siglo VI", specLabel = "盒10", siteId = "cigarshopworld", siteName = "Cigar Shop World",
                url = "https://example.com/a", status = "in", statusText = "有货", price = "455.00", currency = "EUR",
                lastCheck = now - 120_000),
            Item("m2", "Cohiba Siglo VI", specLabel = "盒10", siteId = "cigarone", siteName = "CigarOne",
                url = "https://example.com/b", status = "out", statusText = "缺货", price = "489.00", currency = "EUR",
                lastCheck = now - 300_000),
            Item("m3", "Montecristo No.2", specLabel = "盒25", siteId = "c-cigars", siteName = "C.Gars",
                url = "https://example.com/c", status = "out", statusText = "缺货", price = "312.00", currency = "GBP",
                lastCheck = now - 600_000),
            Item("m4", "Partagás Serie D No.4", specLabel = "盒25", siteId = "alpscigar", siteName = "Alps Cigar",
                url = "https://example.com/d", status = "blocked", statusText = "被拦截", lastCheck = now - 3_600_000),
            Item("m5", "Trinidad Fundadores", specLabel = "盒12", siteId = "hyde", siteName = "Havana House",
                url = "https://example.com/e", status = "in", statusText = "有货", price = "620.00", currency = "CHF",
                lastCheck = now - 60_000),
            Item("m6", "Hoyo de Monterrey Epicure No.2", specLabel = "盒25", siteId = "cigarone", siteName = "CigarOne",
                url = "https://example.com/f", status = "out", statusText = "缺货", price = "298.00", currency = "EUR",
                lastCheck = now - 900_000),
        ),
        sites = listOf(
            Site("cigarshopworld", "Cigar Shop World", health = "ok", healthText = "正常", items = 1),
            Site("cigarone", "CigarOne", health = "ok", healthText = "正常", items = 2),
            Site("alpscigar", "Alps Cigar", health = "bad", healthText = "被拦截", items = 1),
            Site("c-cigars", "C.Gars", health = "warn", healthText = "偶尔超时", items = 1),
        ),
    )

    /**
     * The events are listed newest first, with ids descending from 1042 to 1039 as their
     * timestamps get older. Event 1042 repeats m1's id, price, URL and lastCheck, so it lines up
     * with that in-stock item. Named arguments let the site_error and test events skip the item
     * fields they lack.
     */
    val events = listOf(
        Event(1042, now - 120_000, "restock", "m1", "Cohiba Siglo VI", "盒10", "Cigar Shop World",
            price = "455.00", currency = "EUR", url = "https://example.com/a",
            message = "到货了：Cohiba Siglo VI（盒10）"),
        Event(1041, now - 3_600_000, "site_error", site = "Alps Cigar",
            message = "Alps Cigar 被拦截"),
        Event(1040, now - 7_200_000, "status", "m3", "Montecristo No.2", site = "C.Gars",
            message = "Montecristo No.2 变为缺货"),
        Event(1039, now - 86_400_000, "test", message = "测试提醒"),
    )
}
