/*
 * Maps numeric result codes to named values, with lookups that fall back to the raw number.
 */
package com.ixnobex.feature.privatemessage.core.protocol

enum class ResultCode(val code: Int) {
    Success(200),               //操作成功-- 200
    Fail(0),                    //操作失败

    ConnectNotReady(901),       //长链接尚未就绪（没有open或者正在open）
    UserNotLogin(902),          //未登录或登录信息缺失
    DataTypeError(903),         //数据类型错误（限制的action）
    TargetInvalid(904),         //目标用户非法

    FileAccessFail(910),        //读取文件失败
    FileDecodeFail(911),        //文件解码失败
    FileUploadFail(912),        //上传文件失败
    FileUploadCancel(913),      //取消上传文件

    ProtoException(920),        //协议体构建过程异常
    ResultInvalid(921);         //收到的结果回包非法

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose code matches, or
         * null if none does; for example, 903 gives DataTypeError.
         */
        fun fromCode(code: Int): ResultCode? {
            values().forEach {
                if (it.code == code)
                    return it
            }
            return null
        }

        /**
         * Gives the constant's name for a known code, or the decimal text otherwise: 200 gives
         * "Success" and 555 gives "555".
         */
        fun toName(code: Int): String {
            val result = fromCode(code)
            return result?.toString() ?: code.toString()
        }
    }
}
