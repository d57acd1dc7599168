// Stand-in for the SDK's short-video UI kit, which cannot run here (native LiteAV engine): it keeps the context it is given.
package com.tencent.qcloud.ugckit;

import android.content.Context;

public class UGCKit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }
}
