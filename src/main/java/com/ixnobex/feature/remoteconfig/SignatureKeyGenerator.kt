/*
 * Supplies a signature key that changes with the installed app version by joining a fixed prefix
 * with the version read from the app entity at construction.
 */
package com.ixnobex.feature.remoteconfig

import android.content.Context
import com.ixnobex.feature.remoteconfig.api.UpdateSignatureKeyProvider
import com.lanreza.starhalo.entity.AppEntity
import com.ixnobex.library.base.util.DeviceUtils

class SignatureKeyGenerator(private val context: Context) : UpdateSignatureKeyProvider {

    override fun updateSignatureKey(): String = "____signature${appEntity.appVer}"

    private val appEntity: AppEntity = DeviceUtils.getAppEntity(context)
}
