/* Stand-in for the uni-app runtime's module base class: the host creates the module and sets its instance. */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    public AbsSDKInstance mUniSDKInstance;
}
