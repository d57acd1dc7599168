/*
 * Static helpers that each forward a single call: requesting permissions on a PermissionActivity,
 * reading a cache entry for a class, and creating an empty CompletableFuture.
 */
package app.render;

import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

import uni.pp.ppplugin_baiduface.util.PermissionUtils;

public final /* synthetic */ class ScreenPushActivity$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void requestPermissions(PermissionUtils.PermissionActivity permissionActivity, String[] permissions, int requestCode) {
        permissionActivity.requestPermissions(permissions, requestCode);
    }

    public static /* synthetic */ Object get(ClassValueCtorCache$cache$1 cache, Class cls) {
        return cache.get(cls);
    }

    public static /* synthetic */ CompletableFuture newFuture() {
        return new CompletableFuture();
    }
}
