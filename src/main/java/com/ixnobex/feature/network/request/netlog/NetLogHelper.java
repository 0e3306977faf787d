/*
 * Keeps per-API request statistics in SharedPreferences and periodically uploads them as a JSON
 * batch. DataRequest calls recordResult with each outcome. The update runs on a background
 * executor: it reads the API's CSV record, bumps the counters through Stats, writes the record
 * back and then lets checkUploadTime decide whether the batch is due. An upload turns every stored
 * record into a LogEntry and serializes the list with Gson. It sends the list to the configured
 * report endpoint unless the sampling check drops it, then clears all stored data so counting
 * starts over.
 */
package com.ixnobex.feature.network.request.netlog;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.okhttp.RequestUtils;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;
import com.ixnobex.library.base.util.ExecutorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class NetLogHelper {
    /**
     * Shared boxed zero that NetLogIntAdapter uses when reading nulls and when recognising zero
     * values.
     */
    static Integer ZERO = Integer.valueOf(0);
    private SharedPreferences prefs;
    /**
     * Time of the first record in the current batch in milliseconds, or 0 when no batch has
     * started. It is mirrored in prefs under KEY_FIRST_LOG_TIME so it survives restarts.
     */
    private long firstLogTime;

    private NetLogHelper() {
        // The same preference file holds one CSV string per API key plus the batch start time, so
        // uploadLogs must skip that one non-counter key.
        prefs = SharedPrefsHelper.getSharedPreferences(BaseContext.getAppContext(), "NET_LOG_PREF_NAME");
        firstLogTime = prefs.getLong("KEY_FIRST_LOG_TIME", 0L);
    }

    public static class Stats {
        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_fail")
        public int sumFail;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_succ")
        public int sumSucc;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_error")
        public int sumError;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rt200")
        public int sumRt200;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rt500")
        public int sumRt500;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rt1000")
        public int sumRt1000;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rt2000")
        public int sumRt2000;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rt5000")
        public int sumRt5000;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("sum_rtmore")
        public int sumRtMore;

        @JsonAdapter(NetLogIntAdapter.class)
        @SerializedName("pv")
        public int pv;

        /**
         * Keeping the singleton here creates it, and so opens the preferences, when Stats is first
         * used or getInstance is first called.
         */
        transient private static NetLogHelper instance = new NetLogHelper();

        /**
         * Expects the ten counters in toCsv order. Null or empty input leaves all of them at zero,
         * and a short or malformed string keeps the fields parsed before the bad value and leaves
         * the rest at zero. Example: "0,3,1,2,1,0,0,0,0,4" gives 3 successes, 1 error, 2 responses
         * up to 200 ms, 1 up to 500 ms and a pv of 4.
         */
        public Stats(String csv) {
            if (!TextUtils.isEmpty(csv)) {
                String[] values = csv.split(",");
                try {
                    sumFail = Integer.valueOf(values[0]);
                    sumSucc = Integer.valueOf(values[1]);
                    sumError = Integer.valueOf(values[2]);
                    sumRt200 = Integer.valueOf(values[3]);
                    sumRt500 = Integer.valueOf(values[4]);
                    sumRt1000 = Integer.valueOf(values[5]);
                    sumRt2000 = Integer.valueOf(values[6]);
                    sumRt5000 = Integer.valueOf(values[7]);
                    sumRtMore = Integer.valueOf(values[8]);
                    pv = Integer.valueOf(values[9]);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public String toString() {
            return "NetLog{" +
                    "sum_fail=" + sumFail +
                    ", sum_succ=" + sumSucc +
                    ", sum_error=" + sumError +
                    ", sum_rt200=" + sumRt200 +
                    ", sum_rt500=" + sumRt500 +
                    ", sum_rt1000=" + sumRt1000 +
                    ", sum_rt2000=" + sumRt2000 +
                    ", sum_rt5000=" + sumRt5000 +
                    ", sum_rtmore=" + sumRtMore +
                    ", pv=" + pv +
                    '}';
        }

        /**
         * Field order here must match the constructor, since records are written with this method
         * and read back with the constructor.
         */
        public String toCsv() {
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    sumFail, sumSucc, sumError, sumRt200, sumRt500, sumRt1000, sumRt2000, sumRt5000, sumRtMore, pv);
        }

        public void recordResult(boolean succ, long cost) {
            pv += 1;
            if (succ) {
                sumSucc += 1;
            } else {
                sumFail += 1;
            }
            // Each bucket is named by its inclusive upper bound in milliseconds: 200 ms lands in
            // sumRt200, 201 ms in sumRt500, 1500 ms in sumRt2000 and anything over 5000 ms in
            // sumRtMore.
            if (cost > 5000) {
                sumRtMore += 1;
            } else if (cost > 2000) {
                sumRt5000 += 1;
            } else if (cost > 1000) {
                sumRt2000 += 1;
            } else if (cost > 500) {
                sumRt1000 += 1;
            } else if (cost > 200) {
                sumRt500 += 1;
            } else {
                sumRt200 += 1;
            }
        }

        /**
         * Errors raise pv but fill no time bucket, so pv equals successes plus failures plus
         * errors.
         */
        public void recordError() {
            pv += 1;
            sumError += 1;
        }
    }

    public static class LogEntry extends Stats {
        @SerializedName("apikey")
        public String apiKey;
        @SerializedName("ver")
        public String version;

        public LogEntry(String apiKey, String version, String csv) {
            super(csv);
            this.apiKey = apiKey;
            this.version = version;
        }
    }

    public static NetLogHelper getInstance() {
        return Stats.instance;
    }

    public boolean isEnabled() {
        return NetworkManagerImpl.getConfig().isReportEnabled();
    }

    /**
     * The success flag and cost matter only when isError is false. The read, update and
     * synchronous commit all run inside the task given to ExecutorHolder, and checkUploadTime
     * follows only after the new record is stored, so a due upload includes it.
     */
    public void recordResult(final String apiKey, final boolean locked, final boolean isError, final long costTime) {
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        ExecutorHolder.execute(new Runnable() {
            @Override
            public void run() {
                String v = null;
                if (prefs.contains(apiKey)) {
                    v = prefs.getString(apiKey, null);
                }
                Stats stats = new Stats(v);
                if (isError) {
                    stats.recordError();
                } else {
                    stats.recordResult(locked, costTime);
                }
                SharedPreferences.Editor edit = prefs.edit();
                String record = stats.toCsv();
                edit.putString(apiKey, record);
                edit.commit();
                if (NetworkManagerImpl.getConfig().isDebug()) {
                    Log.e("NetLogHelper1", stats.toString() + " apiKey = " + apiKey);
                }
                checkUploadTime();
            }
        });
    }

    private void checkUploadTime() {
        // 1.检查时间
        if (firstLogTime == 0) {
            // The first record after a clear only starts the clock; uploads are considered from
            // the next record on.
            firstLogTime = System.currentTimeMillis();
            prefs.edit().putLong("KEY_FIRST_LOG_TIME", firstLogTime).commit();
        } else {
            // Example: with an interval of 3600 the batch is uploaded by the first record arriving
            // more than 3,600,000 ms after the batch started.
            if (System.currentTimeMillis() - firstLogTime > NetworkManagerImpl.getConfig().getUploadIntervalSec() * 1000) {
                //2.收集文件，上报服务器
                uploadLogs();
            }
        }
    }

    private void uploadLogs() {
        Map<String, ?> logs = prefs.getAll();
        if (logs == null || logs.isEmpty()) {
            return;
        }
        List<LogEntry> json = new ArrayList<>();
        String deviceId = getSessionId();
        Iterator<String> iter = logs.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // Skip the batch start time, which is stored as a long and is not a CSV record.
            if ("KEY_FIRST_LOG_TIME".equals(key)) {
                //ignore this key
                continue;
            }
            String val = prefs.getString(key, null);
            LogEntry entry = new LogEntry(key, deviceId, val);
            json.add(entry);
        }
        String upload = null;
        try {
            upload = new Gson().toJson(json);
            if (NetworkManagerImpl.getConfig().isDebug()) {
                Log.e("NetLogHelper1", "uploadLog: " + upload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //4.上报数据
        if (upload != null && !shouldDiscard()) {
            sendLog(upload);
        }
        // Runs whether the batch was sent, dropped by sampling or failed to serialize, so those
        // counts are gone and the next record starts a new batch.
        clearLogs();
    }

    private boolean shouldDiscard() {
        int ram = NetworkManagerImpl.getConfig().getRamLimit();
        // Draws a whole number from 1 to 100; with a limit of 30, only the draws 1 to 30 keep the
        // batch, about 30 percent of the time.
        int val = (int) (Math.random() * 100) + 1;
        boolean discard = val > ram;
        if (NetworkManagerImpl.getConfig().isDebug()) {
            Log.e("NetLogHelper1", "discard:" + discard + " ram = " + ram + " val = " + val);
        }
        return discard;
    }

    private void sendLog(final String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2<>();
        builder.setMethod(2);

        NetLogConfig config = NetworkManagerImpl.getConfig();
        String logHost = config.getLogReportHost();
        String logApi = config.getLogReportApi();
        String url = RequestUtils.resolveUrl(logHost, logApi);
        builder.setBaseUrl(url);

        // The outcome is only logged in debug mode; a failed upload is not retried, since
        // uploadLogs clears the batch regardless.
        builder.setCallback(new NetworkRequest2.ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void obj, Object tag, boolean cache) {
                if (NetworkManagerImpl.getConfig().isDebug()) {
                    Log.e("NetLogHelper1", "onResponseSuccess: upload success");
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (NetworkManagerImpl.getConfig().isDebug()) {
                    Log.e("NetLogHelper1", "onResponseFailure: upload fail");
                }
            }
        });

        builder.setSigned(false);
        Map<String, String> params = new HashMap<String, String>();
        // The JSON list is sent as the tickdata parameter beside a tickbat flag, unsigned and
        // without caching.
        params.put("tickbat", "1");
        params.put("tickdata", data);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        ParamsRequest request = new ParamsRequest<Void>(builder) {
            @Override
            public Void parse(Response response, String body) throws Exception {
                return parseVoid(response, body);
            }

            public Void parseVoid(Response response, String body) throws Exception {
                return null;
            }
        };
        request.execute();
    }

    private void clearLogs() {
        // Resetting the in-memory start time together with the prefs keeps checkUploadTime from
        // comparing against a cleared batch.
        firstLogTime = 0;
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    private String getSessionId() {
        return "";
    }
}
