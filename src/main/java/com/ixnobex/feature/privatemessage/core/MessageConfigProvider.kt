/*
 * Supplies the WebSocket layer with login state and credentials from UserModel, and with app
 * details fetched from the AppInfoProvider in ServiceLocator on each call.
 */
package com.ixnobex.feature.privatemessage.core

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.AppInfoProvider
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.websocket.connect.WebSocketConfig

class MessageConfigProvider : WebSocketConfig {
  override fun isLogin() = UserModel.isLoggedIn()

  override fun uid() = UserModel.getCurrentUid()

  override fun currentToken() = UserModel.getCurrentToken()

  /**
   * Channel and app name fall back to an empty string when null; device id and app token are
   * passed through unchanged.
   */
  override fun channel() =
      ServiceLocator.get(
          AppInfoProvider::class.java).getChannel() ?: ""

  override fun appName() =
      ServiceLocator.get(
          AppInfoProvider::class.java).getAppName() ?: ""

  override fun deviceId() =
      ServiceLocator.get(
          AppInfoProvider::class.java).getDeviceId()

  override fun appToken() =
      ServiceLocator.get(
          AppInfoProvider::class.java).getToken()
}
