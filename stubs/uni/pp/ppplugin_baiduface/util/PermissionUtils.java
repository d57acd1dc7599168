// Stand-in for a class of another uni-app plug-in, which no registry serves: its Activity, and nothing more.
package uni.pp.ppplugin_baiduface.util;

import android.app.Activity;

public class PermissionUtils {
    public static class PermissionActivity extends Activity {
    }
}
