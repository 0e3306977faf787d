/*
 * WorkManager job that reports a "timer_awake" event tagged with the process id and the worker
 * thread id. It then drives MessageManager through three steps in this order: send to FCM, show
 * the next message, pull new messages. It always returns success, so WorkManager does not retry
 * it.
 */
package com.lanreza.starhalo.service;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.log.Logger;
import com.lanreza.starhalo.account.MessageManager;

public class SendFcmMessageWork extends Worker {

  public SendFcmMessageWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork() {

    Logger.logDebug("SendFcmMessageWork", "doWork =====>");
    EventLogger.event("timer_awake")
        .param("item_status", "do")
        .param("referer", String.valueOf(Process.myPid()))
        .param("item_src", String.valueOf(Thread.currentThread().getId()))
        .report();

    MessageManager.getInstance(getApplicationContext()).sendMessageToFcm();
    MessageManager.getInstance(getApplicationContext()).showNextMessage();
    MessageManager.getInstance(getApplicationContext()).pullMessages();

    return Result.success();
  }
}
