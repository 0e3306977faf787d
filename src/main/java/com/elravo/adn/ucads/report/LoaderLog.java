/*
 * Loader event record that adds action, code, message, local and remote SDK version code and name,
 * and cost to the shared device and host fields. The fields are written as backtick-terminated
 * key=value pairs. Its lt type comes from module, which is "loader" unless changed.
 */
package com.elravo.adn.ucads.report;

public final class LoaderLog extends ReportBuilder {

    public String action = "";

    public int code = -1;

    public String message = "";

    public long cost = 0;

    public String localSdkVc = "";

    public String localSdkVn = "";

    public String remoteSdkVc = "";

    public String remoteSdkVn = "";

    public String module = "loader";

    @Override
    protected String getType() {
        return module;
    }

    @Override
    public StringBuilder buildQuery() {
        final String TOKEN = "`";
        // The base fields come first, so each record starts with lt= and the loader fields follow.
        // For example, action "load" with code 0 and the defaults adds
        // "action=load`code=0`msg=`...`cost=0`".
        StringBuilder logBuffer = super.buildQuery();
        logBuffer.append("action=").append(action).append(TOKEN);
        logBuffer.append("code=").append(code).append(TOKEN);
        logBuffer.append("msg=").append(message).append(TOKEN);
        logBuffer.append("l_sdk_vc=").append(localSdkVc).append(TOKEN);
        logBuffer.append("l_sdk_vn=").append(localSdkVn).append(TOKEN);
        logBuffer.append("r_sdk_vc=").append(remoteSdkVc).append(TOKEN);
        logBuffer.append("r_sdk_vn=").append(remoteSdkVn).append(TOKEN);
        logBuffer.append("cost=").append(cost).append(TOKEN);
        return logBuffer;
    }
}
