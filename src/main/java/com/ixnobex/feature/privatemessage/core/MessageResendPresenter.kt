/*
 * Retries failed text-message sends over the WebSocket client. Failures arrive through
 * onSendMessageFail, and on each switch to Ready the database is also scanned once for unsent
 * messages; both paths feed one queue keyed by msgId. execResendTask drains that queue on the
 * client's runScope while the user is logged in and the connection is Ready. On success it marks
 * the message Sent, stores the returned seqId and time, and saves it. register must be called for
 * the Ready-triggered path to run.
 */
package com.ixnobex.feature.privatemessage.core

import android.util.Log
import com.ixnobex.feature.privatemessage.core.block.MessageRepository
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode as MessageSendCodes
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.websocket.connect.WebSocketClient
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.model.ResultCode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList

/**
 * 消息重发控制
 */
class MessageResendPresenter(
    private val manager: WebSocketClient, private val privateMessageCenter: PrivateMessageCenter
) : WebSocketClient.StatusListener {

  /**
   * ResendData compares by msgId only, so contains and remove match any entry with the same id.
   */
  private val resendQueue = LinkedList<ResendData>()
  /**
   * Lets only one drain loop run; a call made while one is active returns at once.
   */
  private var resending = false
  /**
   * Set by the first scan so later Ready events skip the database until clearDbQueried resets it.
   */
  private var dbQueried = false

  fun register() {
    manager.addStatusListener(this)
  }

  fun clearDbQueried() {
    dbQueried = false
  }

  fun clearQueue() {
    synchronized(resendQueue) {
      resendQueue.clear()
    }
  }

  fun onSendMessageFail(message: BaseMessageEntity) {
    Log.d("", "on send fail $message")
    enqueueResend(message)
    if (!isQueueEmpty()) {
      manager.runScope.launch {
        delay(1000)
        execResendTask()
      }
    }
  }

  override fun onStatusChange(status: ConnectionState) {
    Log.d("", "on status change $status")
    if (status == ConnectionState.Ready) {
      manager.runScope.launch {
        loadUnsentFromDb()
        execResendTask()
      }
    }
  }

  private suspend fun execResendTask() {
    if (resending) return
    resending = true
    // Stops when the queue empties, the user logs out or the connection leaves Ready; entries left
    // behind wait for the next failure or Ready event.
    while (canResend() && (!isQueueEmpty())) {
      val resendData = pollResendable()
      // Every queued entry failed less than 2 s ago, so wait and scan again.
      if (resendData == null) {
        Log.d("", "resend delay 1s")
        delay(1000)
        continue
      }
      val message = resendData.message
      if (message != null) {
        Log.d("", "resend $resendData")
        val result = privateMessageCenter.resendMessage(message)
        // A Success code from either code set counts; any other code stamps the failure time,
        // which makes pollResendable skip the entry for 2 s.
        if (result.code != ResultCode.Success.code && result.code != MessageSendCodes.Success.code) {
          resendData.resendFailTime = System.currentTimeMillis()
        } else {
          message.status = MessageStatus.Sent
          message.seqId = result.seqId
          message.time = result.time
          MessageRepository.saveMessage(message)
          removeFromQueue(resendData)
        }
      }
    }
    resending = false
  }

  private fun loadUnsentFromDb() {
    if (dbQueried) return
    dbQueried = true
    Log.d("", "query db start")
    MessageRepository.loadMessagesByStatus(1000, listOf())?.forEach {
      // A Sending message for which sendHeartbeat returns false is marked SendFail and saved
      // before it is queued.
      if (it.status == MessageStatus.Sending && !manager.sendHeartbeat(it.msgId)) {
        it.status = MessageStatus.SendFail
        MessageRepository.saveMessage(it)
        enqueueResend(it)
        Log.d("", "query db add ing $it")
      } else if (it.status == MessageStatus.SendFail) {
        enqueueResend(it)
        Log.d("", "query db add fail $it")
      }
    }
    // Orders the queue by message time, oldest first, so retries follow the original send order.
    sortQueue()
  }

  private fun enqueueResend(message: BaseMessageEntity) {
    val resend = ResendData(message, message.msgId, 0)
    // Only SendFail text messages are queued; anything else is dropped without notice.
    if (message.status == MessageStatus.SendFail) {
      if (message is TextMessageEntity && !resendQueue.contains(resend)) synchronized(resendQueue) {
        resendQueue.add(resend)
      }
    }
  }

  private fun pollResendable(): ResendData? {
    synchronized(resendQueue) {
      val next = resendQueue.listIterator()
      var data: ResendData
      while (next.hasNext()) {
        data = next.next()
        // Example: failed at 10000 ms, now 11500 gives 1500, not over 2000, so skipped. New
        // entries start at 0 and qualify at once.
        if (System.currentTimeMillis() - data.resendFailTime > 2000) return data
      }
      return null
    }
  }

  private fun removeFromQueue(resend: ResendData) {
    synchronized(resendQueue) {
      resendQueue.remove(resend)
    }
  }

  private fun sortQueue() {
    synchronized(resendQueue) {
      if (resendQueue.size > 1) {
        resendQueue.sortWith(ResendTimeComparator())
      }
    }
  }

  private fun isQueueEmpty() = resendQueue.isEmpty()

  private fun canResend(): Boolean {
    return UserModel.isLoggedIn() && manager.status == ConnectionState.Ready
  }

  class ResendTimeComparator : Comparator<ResendData> {
    override fun compare(o1: ResendData, o2: ResendData): Int {
      // A null message is ranked with time 0, ahead of the others.
      return compareValues(o1.message?.time ?: 0L, o2.message?.time ?: 0L)
    }
  }

  /**
   * resendFailTime is the only mutable field; it is ignored by equals and hashCode.
   */
  class ResendData(val message: BaseMessageEntity?, val msgId: Long, var resendFailTime: Long) {
    override fun hashCode(): Int {
      return msgId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
      return other is ResendData && other.msgId == msgId
    }

    override fun toString(): String {
      return "ResendData(message=$message, msgId=$msgId, resendFailTime=$resendFailTime)"
    }


  }
}
