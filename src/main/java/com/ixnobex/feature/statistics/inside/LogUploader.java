/*
 * Uploads batches to the server one request at a time and keeps the rest in a local database until
 * they can be sent. A batch from the dispatcher is either sent directly or stored. sendFromDb
 * drains stored rows one per request via queryFirst, and each success starts the next. A failed
 * in-memory batch is stored, and any failure schedules a retry a minute later; a connectivity
 * receiver also restarts the drain. currentRequest is the shared guard: while it is set, new
 * batches go to the database and draining does not start.
 */
package com.ixnobex.feature.statistics.inside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.request.LogRequest;
import com.ixnobex.feature.statistics.util.StatisticsUtils;
import com.ixnobex.feature.statistics.db.LocalCache;
import com.ixnobex.feature.statistics.db.StatisticsDataBase;
import com.lanreza.starhalo.utils.NetworkUtils;

import java.util.Map;

public class LogUploader {

    private Context appContext;
    private Gson gson;
    /**
     * volatile because it is cleared inside the network callbacks and read in posted tasks.
     */
    private volatile LogRequest currentRequest = null;
    private SharedPreferences prefs;
    /**
     * Parsed from KEY_REPAIR_DATA in the constructor; stays null when the key is missing, empty or
     * unparsable.
     */
    private Map<String, String> repairParams;


    public LogUploader() {
        appContext = StatisticsManager.getContext();
        gson = new Gson();
        if (getPrefs().contains("KEY_REPAIR_DATA")) {
            StatisticsUtils.logDebug("--LogUploadPresenter-- repair data exit");
            String data = getPrefs().getString("KEY_REPAIR_DATA", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    repairParams = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                    }.getType());
                    StatisticsUtils.logDebug("--LogUploadPresenter-- repairLogParams count = " + (repairParams == null ? 0 : repairParams.size()));
                } catch (Exception e) {
                }
            }
        }
        StatisticsUtils.post(new Runnable() {
            @Override
            public void run() {
                // Drop cached logs older than 72 hours.
                long cutoff = System.currentTimeMillis() - 3600000 * 72;
                int count = StatisticsDataBase.getInstance().localCacheDao().deleteBefore(cutoff);
                StatisticsUtils.logDebug("--LogUploadPresenter-- delete history log count" + count);
                sendFromDb();
            }
        });
        registerReceiver();
    }

    public void addMultiLog(LogBatch batch) {
        if (batch == null) {
            return;
        }
        StatisticsUtils.logDebug("--LogUploadPresenter-- addMultiLog");
        // A batch is stored instead of sent when the host is unavailable or a request is already
        // in flight, so it is kept and only one upload runs at a time.
        if (shouldSaveToDb(batch)) {
            saveToDb(batch);
        } else {
            sendBatch(batch, null);
        }
    }

    public void saveMultiLogAndSend(LogBatch batch) {
        if (batch == null) {
            return;
        }
        StatisticsUtils.logDebug("--LogUploadPresenter-- saveMultiLogAndSend");
        // Used for priority batches. Writing to the database first keeps the batch if the request
        // fails or another one is pending; the drain then sends it if it can.
        saveToDb(batch);
        sendFromDb();
    }

    private boolean shouldSaveToDb(LogBatch batch) {
        if (!StatisticsManager.getInstance().isHostAvailable()) {
            return true;
        }
        if (currentRequest != null) {
            return true;
        }
        return false;
    }

    private void saveToDb(LogBatch batch) {
        StatisticsUtils.logDebug("--LogUploadPresenter-- save log to db");
        LocalCache cache = new LocalCache();
        cache.setTimeIndex(batch.getLogTime());
        cache.setDataJson(gson.toJson(batch));
        StatisticsDataBase.getInstance().localCacheDao().insert(cache);
    }

    private Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            StatisticsUtils.logDebug("--LogUploadPresenter-- resend log from db");
            sendFromDb();
        }
    };

    private void scheduleResend() {
        StatisticsUtils.removeCallbacks(resendRunnable);
        // Removing the pending runnable first keeps at most one retry queued; each failure pushes
        // the retry to 60 s from now.
        StatisticsUtils.postDelayed(resendRunnable, 1000 * 60);
    }

    private void sendFromDb() {
        // Without network or host, rows stay in the database until the receiver, a retry or a
        // priority batch starts the drain again.
        if (!NetworkUtils.isConnected() ||
                !StatisticsManager.getInstance().isHostAvailable()) {
            return;
        }
        if (currentRequest != null) {
            return;
        }
        StatisticsUtils.logDebug("--LogUploadPresenter-- sendFromDb");
        final LocalCache cache = StatisticsDataBase.getInstance().localCacheDao().queryFirst();
        if (cache != null) {
            // Rows with no JSON, or with a time index of zero or less, are deleted and the next
            // row is tried.
            if (!TextUtils.isEmpty(cache.getDataJson()) && cache.getTimeIndex() > 0) {
                sendBatch(gson.fromJson(cache.getDataJson(), LogBatch.class), cache);
            } else {
                StatisticsDataBase.getInstance().localCacheDao().delete(cache);
                sendFromDb();
            }
        } else {
            StatisticsUtils.logDebug("--LogUploadPresenter-- sendFromDb empty!");
        }
    }

    private void sendBatch(final LogBatch batch, final LocalCache cache) {
        StatisticsUtils.logDebug("--LogUploadPresenter-- send log to server --isFromDb=" + (cache != null));
        String data = null;
        if (batch != null) {
            data = batch.toPayload();
        }
        // An empty payload is not sent. Its row, if any, is deleted and the drain moves on.
        if (TextUtils.isEmpty(data)) {
            if (cache != null) {
                StatisticsDataBase.getInstance().localCacheDao().delete(cache);
            }
            sendFromDb();
            return;
        }

        // Setting currentRequest before execute sends further batches to the database until a
        // callback clears it.
        currentRequest = LogRequest.create(CryptoHelper.encrypt(data), new NetworkRequest2.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response, Object tag, boolean isFromNetwork) {
                currentRequest = null;
                // On a success response the uploaded row is deleted and the next row is drained;
                // both run as separate posted tasks, the delete posted first.
                if (DataRequest.isSuccess(response)) {
                    StatisticsUtils.logDebug("--LogUploadPresenter-- send log to server 😊success");
                    if (cache != null) {
                        StatisticsUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                StatisticsDataBase.getInstance().localCacheDao().delete(cache);
                            }
                        });
                    }
                    StatisticsUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            sendFromDb();
                        }
                    });
                } else {
                    StatisticsUtils.logDebug("--LogUploadPresenter-- send log to server 🙁fail =" + response);
                    // Only a batch that was not already a database row is saved, so a stored row
                    // is not duplicated; it stays in place for the retry.
                    if (cache == null) {
                        StatisticsUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                saveToDb(batch);
                            }
                        });
                    }
                    scheduleResend();
                }
            }

            @Override
            public void onError(Exception error, Object tag) {
                StatisticsUtils.logDebug("--LogUploadPresenter-- send log to server 😣fail");
                currentRequest = null;
                if (cache == null) {
                    StatisticsUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            saveToDb(batch);
                        }
                    });
                }
                scheduleResend();
            }
        });
        currentRequest.execute();
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("statistics_pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private boolean receiverRegistered = false;

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(networkReceiver, intentFilter);
        receiverRegistered = true;
        StatisticsUtils.logDebug("--registerReceiver--");
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    if (NetworkInfo.State.CONNECTED == ni.getState() && ni.isAvailable()) {
                        // Only Wi-Fi or mobile connections restart the drain; other connection
                        // types only update the device id.
                        if (ni.getType() == ConnectivityManager.TYPE_WIFI ||
                                ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                            StatisticsUtils.logDebug("--networkReceiver-- 连接 ");
                            StatisticsUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendFromDb();
                                }
                            });
                        }
                    } else {
                        StatisticsUtils.logDebug("--networkReceiver-- 断开 ");
                    }
                }
                // Runs on every connectivity broadcast, connected or not. The name stored as
                // device id is what LogEvent puts under net.
                StatisticsManager.getInstance().setDeviceId(NetworkUtils.getNetworkTypeName());
            }
        }
    };
}
