/*
 * Maps integer result codes to enum entries: 200 for success, 0 for failure, 7xx under the
 * server-error heading, and 8xx for timeout, mismatch, compression and similar failures. fromCode
 * returns null for an unknown code, and nameOf then uses the number itself.
 */
package com.ixnobex.feature.websocket.model

enum class ResultCode(val code: Int) {
    Success (200),  // 成功
    Fail    (0),

    // 服务端异常
    ServerSuccess      (700),
    ConfigNull         (701), // 配置为空
    ServerTokenError   (702), // 服务端token验证错误
    ConfigUidEmpty     (703), // uid为空
    BindWsServerFail   (704), // websocket服务节点绑定失败
    ServerSyncDataFail (711), // 服务端同步数据失败
    OtherServerError   (712), // 其它服务端异常
    /**
     * ServerErrorMax is an entry of its own, so fromCode(799) returns it, while an unlisted code
     * such as 750 returns null.
     */
    ServerErrorMax     (799), // 服务端异常最大值

    TimeOut         (800),  // 请求超时
    ResponseNotMatch(801),  // 返回数据与请求不匹配
    CompressFail    (802),  // 压缩失败
    DecompressFail  (803),  // 解压失败
    ConfigParseError(804),
    ClientReject    (805),
    ;

    companion object {
        fun fromCode(code : Int) : ResultCode? {
            for (item in values()) {
                if (item.code == code) {
                    return item
                }
            }
            return null
        }

        fun nameOf(code : Int) : String {
            return fromCode(code)?.toString() ?: code.toString()
        }
    }
}
