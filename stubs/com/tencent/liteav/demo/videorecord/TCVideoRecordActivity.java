// Stand-in for a screen of the SDK's short-video UI kit, which cannot run here (native LiteAV engine): a plain Activity.
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;

public class TCVideoRecordActivity extends Activity {
}
