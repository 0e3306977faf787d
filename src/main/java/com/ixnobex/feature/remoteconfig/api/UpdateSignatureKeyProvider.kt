/*
 * Supplies a signature key string; ConfigSetting falls back to SignatureKeyGenerator when none is
 * set.
 */
package com.ixnobex.feature.remoteconfig.api

interface UpdateSignatureKeyProvider {
  fun updateSignatureKey(): String
}
