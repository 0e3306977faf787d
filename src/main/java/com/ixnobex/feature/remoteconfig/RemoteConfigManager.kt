/*
 * Keeps a section-to-function map of raw JSON, loaded from a disk file on a background thread at
 * init and replaced section by section when a fetch succeeds. Readers call getFunction, which
 * waits for that disk load and then memoizes a RemoteConfigSection per pair; every cache
 * replacement drops the memo. refresh starts a ConfigRequest whose FetchCallback applies the
 * response, compares utime values to find changed functions, writes the merged cache and update
 * key to disk, then notifies fetch listeners and per-function update listeners.
 */
package com.ixnobex.feature.remoteconfig

import android.annotation.SuppressLint
import android.content.Context
import android.os.ConditionVariable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.remoteconfig.api.ConfigSetting
import com.ixnobex.feature.remoteconfig.api.FetchListener
import com.ixnobex.feature.remoteconfig.api.UpdateListener
import com.ixnobex.feature.remoteconfig.ipc.ConfigIpcManager
import com.ixnobex.feature.remoteconfig.ConfigUtil.readText
import com.ixnobex.feature.remoteconfig.ConfigUtil.writeText
import com.lanreza.starhalo.utils.NetworkUtils
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor
import java.io.File

/**
 * 远程配置管理类，具体使用参见[RemoteConfigSection]类。
 * 该类为单例模式，使用前需调用[init]进行初始化。
 * 远程数据的获取需调用[refresh]进行触发，同时，数据更新后，会触发[UpdateListener]和[FetchListener]事件。
 */
object RemoteConfigManager {

    /**
     * One Gson instance parses fetched and cached JSON and serializes the cache back to disk.
     */
    private val gson = Gson()

    @JvmStatic
    fun getGson() = gson

    /**
     * Closed until the background init has loaded the disk cache; once opened, block() returns
     * immediately.
     */
    private val cacheReady = ConditionVariable()

    @SuppressLint("StaticFieldLeak")
    private var settings: ConfigSetting? = null

    fun getSettings(): ConfigSetting? {
        return settings
    }

    @Volatile
    private var initialized = false

    private var cacheFile: File? = null

    private var signatureFile: File? = null

    /**
     * Non-null while a fetch is in flight; refresh returns early while it is set, and both
     * callback outcomes reset it.
     */
    private var pendingRequest: ConfigRequest? = null

    /**
     * Guards remoteConfigCache and sectionCache; the listener collections and pendingRequest are
     * used without it.
     */
    private val lock = Any()
    /**
     * Sections are replaced whole on each applied fetch; sections absent from a fetch keep their
     * old data.
     */
    private var remoteConfigCache: HashMap<String, Map<String, JsonElement>> = HashMap()
    /**
     * Memo of RemoteConfigSection objects built from remoteConfigCache, cleared whenever the cache
     * changes.
     */
    private val sectionCache = HashMap<String, HashMap<String, RemoteConfigSection>>()

    /**
     * Settings and files are set synchronously; cache load, signature key read and opening
     * cacheReady follow on a background executor in that order.
     */
    fun init(setting: ConfigSetting) {
        if (initialized) return
        settings = setting
        cacheFile = buildCacheFile(setting.context)
        signatureFile = buildSignatureFile(setting.context)
        BackgroundExecutor.runInBackground(Runnable {
            Logger.logDebug("config", "background init")
            cacheFile?.let {
                if (it.exists()) {
                    val cacheString = readText(it)
                    if (cacheString.isNotEmpty()) {
                        parseRemoteConfig(cacheString)?.let {
                            // An empty or unparsable cache file leaves the in-memory cache as it
                            // was.
                            if (it.isNotEmpty()) {
                                synchronized(lock) {
                                    remoteConfigCache.clear()
                                    remoteConfigCache.putAll(it)
                                    sectionCache.clear()
                                }
                            }
                        }
                    }
                }
            }
            signatureFile?.let {
                if (it.exists()) lastSignatureKey = readText(it)
            }
            initialized = true
            cacheReady.open()
            ConfigIpcManager.requestFetch()
        })
    }

    /**
     * Prefers the app-specific external files directory, falling back to filesDir when that call
     * throws or returns null, and creates the config subfolder if missing.
     */
    private fun buildCacheFile(context: Context): File {
        var baseFolder: File? = null
        try {
            baseFolder = context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (baseFolder == null) {
            baseFolder = context.filesDir
        }
        val cacheFolder = File(baseFolder, "config")
        if (!cacheFolder.exists()) cacheFolder.mkdirs()
        return File(cacheFolder, "remote_local_cache.conf")
    }

    private fun buildSignatureFile(context: Context): File {
        var baseFolder: File? = null
        try {
            baseFolder = context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (baseFolder == null) {
            baseFolder = context.filesDir
        }
        val cacheFolder = File(baseFolder, "config")
        if (!cacheFolder.exists()) cacheFolder.mkdirs()
        return File(cacheFolder, "conf_update_signature")
    }

    /**
     * Update key saved by the last successful fetch and reloaded from signatureFile at init.
     */
    private var lastSignatureKey = ""
    /**
     * Concatenates sectionKey_utime for each cached section in HashMap order, using the
     * section-level utime or 0: sections a with utime 5 and b without one give a_5b_0; an empty
     * cache gives an empty string.
     */
    private fun buildSignatureString(): String {
        val list = ArrayList<String>()
        synchronized(lock) {
            for (entry in remoteConfigCache) {
                val sectionKey = entry.key
                val updateTime = getUtime(entry.value)
                list.add("$sectionKey" + "_" + "$updateTime")
            }
        }
        return if (list.isEmpty()) "" else list.joinToString(separator = "")
    }

    /**
     * Waits for the disk cache, allows one request at a time, and with no settings or no
     * connection reports failure to fetch listeners instead.
     */
    fun refresh() {
        if (!initialized) {
            cacheReady.block()
        }
        if (pendingRequest != null) return
        val setting = settings
        if (setting == null || !NetworkUtils.isConnected()) {
            notifyFetchFailure()
            return
        }
        val updateKey = setting.updateSignatureKeyProvider?.updateSignatureKey() ?: ""
        // The cache signature is sent only when the provider key matches the key saved by the last
        // successful fetch; otherwise an empty signature goes out.
        val signature =
            if (updateKey == lastSignatureKey) buildSignatureString() else ""
        val startTime = System.currentTimeMillis()
        // The update key, not the sent signature, goes to the callback and becomes
        // lastSignatureKey on success.
        pendingRequest = ConfigRequest.create(signature, FetchCallback(updateKey, startTime))
        pendingRequest?.execute()
    }

    private val functionUpdateListeners by lazy {
        HashMap<String, ArrayList<UpdateListener>>()
    }
    private val fetchListeners by lazy {
        ArrayList<FetchListener>()
    }

    /**
     * 添加FetchListener监听，ConfigManager会在数据更新成功/失败后触发到已添加的Listener。
     */
    fun addFetchListener(fetchListener: FetchListener) {
        if (!fetchListeners.contains(fetchListener)) fetchListeners.add(fetchListener)
    }

    /**
     * 移除FetchListener监听
     */
    fun removeFetchListener(fetchListener: FetchListener) {
        fetchListeners.remove(fetchListener)
    }

    /**
     * 添加对指定域功能的数据更新监听，ConfigManager会在数据更新后触发到已添加的Listener。
     */
    fun addUpdateListener(sectionKey: String, functionKey: String, updateListener: UpdateListener) {
        functionUpdateListeners.getOrPut(sectionKey+functionKey) { ArrayList() }.let {
            if (!it.contains(updateListener)) it.add(updateListener)
        }
    }

    /**
     * Receives the result of one refresh; its signature parameter holds the update key to store
     * after the response is applied.
     */
    internal class FetchCallback(private val signature: String, private val startTime: Long) :
        NetworkRequest2.ResponseCallback<String> {

        override fun onSuccess(data: String?, extra: Any?, isCache: Boolean) {
            if (data != null) {
                Logger.logDebug("config", "update config succ! data = $data")
                // Applying, forwarding over IPC and writing both files run off the callback thread
                // in that order.
                BackgroundExecutor.runInBackground(Runnable {
                    RemoteConfigManager.applyRemoteConfig(data)
                    ConfigIpcManager.saveUpdate(data)
                    // Writes the whole merged cache rather than the raw response, so sections
                    // missing from this response survive a restart.
                    cacheFile?.let { saveFile ->
                        val remoteConfigString = getGson().toJson(remoteConfigCache)
                        writeText(remoteConfigString, saveFile)
                    }
                    // Stored only after a non-null response, so the next refresh can send the
                    // cache signature.
                    lastSignatureKey = signature
                    signatureFile?.let {
                        writeText(lastSignatureKey, it)
                    }
                })
                EventLogger.event("config_request_succ")
                    .add("wait_time", (System.currentTimeMillis() - startTime).toString())
                    .add("", data.length.toString())
                    .report()
            } else {
                // A null body counts as failure for IPC peers and fetch listeners alike.
                Logger.logError("config", "update config succ! but data is empty！！！")
                ConfigIpcManager.notifyUpdateFail()
                notifyFetchFailure()
                EventLogger.event("config_request_fail")
                    .add("wait_time", (System.currentTimeMillis() - startTime).toString())
                    .add("reason", "data_empty")
                    .report()
            }
            pendingRequest = null
        }

        /**
         * Any request error takes the same failure path as a null body, reporting the exception
         * text as the reason.
         */
        override fun onError(e: Exception?, extra: Any?) {
            Logger.logException("config", "update config fail", e)
            ConfigIpcManager.notifyUpdateFail()
            notifyFetchFailure()
            EventLogger.event("config_request_fail")
                .add("wait_time", (System.currentTimeMillis() - startTime).toString())
                .add("reason", "request_error_${e.toString()}")
                .report()
            pendingRequest = null
        }
    }

    /**
     * Returns null instead of throwing on malformed JSON, logging the error with the full input
     * string.
     */
    private fun parseRemoteConfig(data: String): Map<String, Map<String, JsonElement>>? {
        val type = object : TypeToken<Map<String, Map<String, JsonElement>>>() {}.type
        return try {
            gson.fromJson(data, type)
        } catch (e: Exception) {
            Logger.logException("config", "gson parse error!", e)
            EventLogger.event("config_data_parse_fail")
                .add("reason", "$e")
                .add("item_name", data)
                .report()
            null
        }
    }

    /**
     * Waits for the disk cache, then returns the memoized section for the pair, built from the
     * cached element or from null when the pair is absent.
     */
    internal fun getFunction(sectionKey: String, functionKey: String): RemoteConfigSection {
        if (!initialized) {
            cacheReady.block()
        }
        synchronized(lock) {
            return sectionCache.getOrPut(sectionKey) { HashMap() }
                .getOrPut(functionKey) {
                    RemoteConfigSection(
                        sectionKey,
                        functionKey,
                        remoteConfigCache[sectionKey]?.get(functionKey)
                    )
                }
        }
    }

    /**
     * In-memory data is dropped at once, while both files are only scheduled for deletion when the
     * JVM exits.
     */
    fun clearCache() {
        synchronized(lock) {
            sectionCache.clear()
            remoteConfigCache.clear()
        }
        signatureFile?.deleteOnExit()
        cacheFile?.deleteOnExit()
    }

    /**
     * Records each changed pair in two parallel lists, where the same index in both lists means
     * one section and function pair.
     */
    internal fun applyRemoteConfig(remoteConfigString: String) {
        val newRemoteConfig = parseRemoteConfig(remoteConfigString)
        val updatedSections = ArrayList<String>()
        val updatedKeys = ArrayList<String>()
        // When parsing fails or yields nothing, the cache stays untouched but fetch listeners
        // still receive onFinish(true).
        if (!newRemoteConfig.isNullOrEmpty()) {
            synchronized(lock) {
                for (newData in newRemoteConfig) {
                    val sectionKey = newData.key
                    val oldSection = remoteConfigCache[sectionKey] // 旧配置
                    val newSection = newData.value
                    for (newFunction in newSection) {
                        val functionKey = newFunction.key
                        // With old a={f1:utime 1,f2:utime 1} and new a={f1:utime 2,f3:{}}, this
                        // records (a,f1) and (a,f3), and the removal loop below adds (a,f2).
                        if (oldSection == null || isChanged(
                                oldSection[functionKey],
                                newFunction.value
                            )
                        ) {
                            updatedSections.add(sectionKey)
                            updatedKeys.add(functionKey)
                        }
                    }
                    if (oldSection != null) {
                        for (oldFunction in oldSection) {
                            val key = oldFunction.key
                            if (newSection[key] == null) {
                                updatedSections.add(sectionKey)
                                updatedKeys.add(key)
                            }
                        }
                    }
                    remoteConfigCache[sectionKey] = newData.value
                }
                sectionCache.clear()
            }
        }
        BackgroundExecutor.post(Runnable {
            for (fetchListener in fetchListeners.toList()) {
                fetchListener.onFinish(true)
            }
            if (updatedKeys.isEmpty()) return@Runnable
            for (k in 0 until updatedSections.size) {
                notifyUpdate(
                    updatedSections[k],
                    updatedKeys[k]
                )
            }
        })
    }

    fun notifyFetchFailure() {
        BackgroundExecutor.post(Runnable {
            for (fetchListener in fetchListeners.toList()) {
                fetchListener.onFinish(false)
            }
        })
    }

    /**
     * A missing old value counts as changed; for two objects only their utime fields decide, so 0
     * against 0 is unchanged; any non-object pairing is logged and reported unchanged.
     */
    private fun isChanged(oldFunction: JsonElement?, newFunction: JsonElement): Boolean {
        if (oldFunction == null) return true
        if (oldFunction.isJsonObject && newFunction.isJsonObject) {
            return getUtime(oldFunction) != getUtime(newFunction)
        } else {
            Logger.logError(
                "config",
                "oldFunction isJsonObject=${oldFunction.isJsonObject}, newFunction isJsonObject=${newFunction.isJsonObject}"
            )
        }
        return false
    }

    /**
     * 检查[JsonElement]是否含有utime字段，并将其返回
     */
    private fun getUtime(element: JsonElement?): Long {
        // Returns 0 for null, a non-object, a missing utime or a non-numeric utime.
        if (element?.isJsonObject == true) {
            val utime = element.asJsonObject["utime"]
            if (utime != null && utime.isJsonPrimitive && utime.asJsonPrimitive.isNumber) {
                return utime.asLong
            }
        }
        return 0L
    }

    /**
     * 检查[element]中是否含有utime字段，并将其返回
     */
    private fun getUtime(element: Map<String, JsonElement>?): Long {
        if (element == null) return 0L
        val el = element["utime"]
        if (el != null && el.isJsonPrimitive && el.asJsonPrimitive.isNumber) {
            return el.asLong
        }
        return 0L
    }


    /**
     * Returns when no listener is registered for the pair; otherwise fetches the rebuilt section
     * through getFunction and passes that one instance to every listener.
     */
    private fun notifyUpdate(sectionKey: String, functionKey: String) {
        val updateListenerList = functionUpdateListeners[sectionKey + functionKey] ?: return
        val remoteConfigSection = getFunction(sectionKey, functionKey)
        for (updateListener in updateListenerList.toList()) {//避免并发修改
            updateListener.onUpdate(sectionKey, functionKey, remoteConfigSection)
        }
    }

}
