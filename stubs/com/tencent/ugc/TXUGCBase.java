// Stand-in for the SDK's licence check. No licence server can be reached and no key is made, so it
// accepts no licence: setLicence is kept but never validated, and getLicenceInfo says so.
package com.tencent.ugc;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class TXUGCBase {
    private static final TXUGCBase instance = new TXUGCBase();

    private String licenceUrl;

    public static TXUGCBase getInstance() {
        return instance;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
    }

    public String getLicenceInfo(Context context) {
        JSONObject info = new JSONObject();
        info.put("licenceUrl", licenceUrl);
        info.put("valid", false);
        info.put("msg", "licence not verified: no licence is accepted");
        return info.toJSONString();
    }
}
