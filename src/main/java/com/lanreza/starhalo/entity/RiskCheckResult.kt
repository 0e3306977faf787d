package com.lanreza.starhalo.entity

/**
 * The account's risk check: result "reject" blocks posting and shows tips.
 */
class RiskCheckResult {
    var result: String? = null
    var tips: String? = null
}
