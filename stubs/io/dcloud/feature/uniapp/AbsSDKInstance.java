/* Stand-in for the uni-app runtime's page instance: its context, and its global events, which the host fires. */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {
    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
