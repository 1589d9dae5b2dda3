// Stand-in for Huawei HMS Push SDK (com.huawei.hms:push): token lookup; without HMS Core there is no token, so getToken fails.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    /** Status code for "HMS Core push service not available on this device". */
    public static final int ERROR_SERVICE_NOT_AVAILABLE = 907135000;
    /** Status code for a missing app id. */
    public static final int ERROR_ARGUMENTS_INVALID = 907135001;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Blocking call (never on the main thread in the app). The token comes from Huawei's push
     * server through HMS Core; this build has neither, so a valid request ends in ApiException.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "appId and scope are required");
        }
        throw new ApiException(ERROR_SERVICE_NOT_AVAILABLE,
                "HMS push service not available for " + context.getPackageName());
    }
}
