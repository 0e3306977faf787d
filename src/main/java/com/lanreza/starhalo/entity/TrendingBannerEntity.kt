package com.lanreza.starhalo.entity

/**
 * A trending banner placed into a post list at position rank (from 1), opening deeplink on click.
 * realShowCount is not from the server: it is how often this banner was shown here
 * (TrendingBannerRecord).
 */
class TrendingBannerEntity {
    var id: String? = null
    var title: String? = null
    var picture: String? = null
    var deeplink: String? = null
    var rank: Int = 0
    var realShowCount: Int = 0
}
