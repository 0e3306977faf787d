/*
 * WorkManager job that reads a message id from its input data, hands it to MessageManager for
 * handling and then reports success, whatever that call does.
 */
package com.lanreza.starhalo.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnobex.feature.base.publish.log.Logger;
import com.lanreza.starhalo.account.MessageManager;

public class DelayMessageWork extends Worker {

  public DelayMessageWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Result doWork() {

    Logger.logDebug("DelayMessageWork", "doWork =====>");

    Data data = getInputData();
    // getString returns null when the caller set no "messageId" key, and that null goes straight
    // to handleMessageById.
    String messageId = data.getString("messageId");

    MessageManager.getInstance(getApplicationContext()).handleMessageById(messageId);

    return Result.success();
  }
}
