// Stand-in for Fabric: accepts the kits and does nothing (no crash reporting here).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {}
}
