/*
 * Robolectric tests for TXVideoModule and TXRecordView, driven the way the Weex host drives them.
 * Classes are looked up by their registered names, bound to a WXSDKInstance over a real test
 * activity, and called with JSON options and one shared callback. Calls that open a screen are
 * checked through the intents recorded by the activity's shadow. Uploads run against the
 * local-copy publish client, and its keep-alive payloads collect in events. setUp must run the app
 * proxy before any module is built; it also clears the shared singletons and points the publish
 * folder into the temporary directory, so tests cannot see each other's state.
 */
package com.tx.video;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.lib.common.SingletonCallBack;
import com.taobao.weex.*;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.demo.videoediter.*;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videouploader.videopublish.TCVideoPublishActivity;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef.*;
import com.tencent.ugc.TXUGCRecord;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TXVideoModuleTest {
    /**
     * Each test gets a fresh folder, which holds the generated input files and, through the
     * property set in setUp, the publish output.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    /**
     * Two separate instances built under two registered names, so state on the record side cannot
     * leak into the publish side.
     */
    private TXVideoModule rec, pub;
    /**
     * Each payload that reaches invokeAndKeepAlive is added here in arrival order, and onEvent
     * runs right after the add, so a test can act in the middle of an upload.
     */
    private final List<JSONObject> events = new ArrayList<>();
    private Runnable onEvent = () -> { };
    private final JSCallback cb = new JSCallback() {
        // Every callback use is expected to keep the callback alive, so any one-shot invoke fails
        // the test.
        @Override public void invoke(Object d) { fail("invoke ends the callback"); }
        @Override public void invokeAndKeepAlive(Object d) { events.add((JSONObject) d); onEvent.run(); }
    };

    @Before
    public void setUp() throws Exception {
        // Registers the module and component names with WXSDKEngine; module() and recordView()
        // look their classes up there, so this must come first.
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored callback and TXUGCRecord's static instance outlive a test, so both are
        // cleared here; the instance is reached by reflection because the field is private.
        SingletonCallBack.getInstance().setCallBack(null);
        field(TXUGCRecord.class, "instance").set(null, null);
        // The publish client reads this property on every publish and creates the out folder
        // itself if it is missing.
        System.setProperty("txugc.publish.dir", tmp.getRoot() + "/out");
        rec = module("TXUGCRecord");
        pub = module("TXUGCPublish");
    }

    private TXVideoModule module(String name) throws Exception {
        // Instantiating through the registered class also tests the registration; mWXSDKInstance
        // is then set by hand, as the host would set it.
        TXVideoModule m = (TXVideoModule) WXSDKEngine.getModuleClass(name).getDeclaredConstructor().newInstance();
        m.mWXSDKInstance = new WXSDKInstance(activity);
        return m;
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value, so json("a", 1, "b", 2) gives {a:1, b:2}; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next recorded intent off the queue, so later checks see only later
        // starts; when nothing was started this returns null and the next line throws.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private Intent record(Object... kv) {
        rec.record(json(kv), cb);
        return started(TCVideoRecordActivity.class);
    }

    // falls back to the "record_config_" key
    private static List<Object> extras(Intent i, String... keys) {
        List<Object> l = new ArrayList<>();
        // A key present under neither name gives null from Bundle.get, which is why null appears
        // in the expected lists.
        for (String k : keys) l.add(i.getExtras().get(i.hasExtra(k) ? k : "record_config_" + k));
        return l;
    }

    private File file(int size) throws Exception {
        byte[] b = new byte[size];
        // Seeding with the size makes the content repeatable and not all zeros, so the byte
        // comparison after an upload checks real data.
        new Random(size).nextBytes(b);
        return Files.write(tmp.newFile().toPath(), b).toFile();
    }

    private void publish(String videoPath) {
        // With consoleLog set, the tests expect the module to upload and report through cb;
        // without it, a publish screen opens instead.
        pub.upload(json("consoleLog", true, "videoPath", videoPath), cb);
    }

    private JSONObject last() { return events.get(events.size() - 1); }

    @Test
    public void appProxyRegistersNames() {
        // All four names must map to the same class.
        for (String n : asList("TX-UGCRecord", "TX-UGCPublish", "TXUGCRecord", "TXUGCPublish"))
            assertEquals(n, TXVideoModule.class, WXSDKEngine.getModuleClass(n));
        assertEquals(TXRecordView.class, WXSDKEngine.getComponentClass("TX-RecordView"));
    }

    @Test
    public void recordAndEditSetSingletonOptions() {
        SingletonCallBack s = SingletonCallBack.getInstance();
        record("musicAddress", "m", "showMusicOption", false, "showRatio", false, "showBeauty", false,
                "showAudioEffect", false, "showSpeed", false, "showDelete", false, "saveAlert", false,
                "isEnterprise", true);
        assertSame(cb, s.getCallBack());
        assertEquals(asList("m", false, false, false, false, false, false, false, true), asList(s.musicAddress,
                s.showMusicOption, s.showRatio, s.showBeauty, s.showAudioEffect, s.showSpeed, s.showDelete,
                s.saveAlert, s.isEnterprise));

        // The callback is cleared first so that the assertSame below proves edit stored it again.
        s.setCallBack(null);
        s.maxDuration = 7;
        s.pickerMinDuration = 8;
        rec.edit(json("pickerMaxDuration", 30), cb);
        assertSame(cb, s.getCallBack());
        // edit resets the options: musicAddress becomes "", the flags become true, maxDuration 7
        // becomes 100000000, pickerMinDuration 8 becomes -1, and pickerMaxDuration takes the input
        // 30.
        assertEquals(asList("", true, true, 100000000, -1, 30), asList(s.musicAddress, s.showMusicOption,
                s.saveAlert, s.maxDuration, s.pickerMinDuration, s.pickerMaxDuration));
    }

    @Test
    public void recordPutsInputOrDefaultsIntoExtras() {
        String[] keys = {"min_duration", "max_duration", "aspect_ratio", "recommend_quality", "resolution",
                "bite_rate", "fps", "gop", "go_editer", "touch_focus"};
        // Defaults with no input; durations are in milliseconds, and a later input of min 3
        // becomes 3000.
        assertEquals(asList(5000, 60000, 1, null, 1, 6500, 30, 3, true, true), extras(record(), keys));
        Intent in = record("min", 3, "max", 20, "edit", false, "touchFocus", false,
                "custom", json("resolution", 2, "bps", 9000, "fps", 25, "gop", 5));
        assertEquals(asList(3000, 20000, 1, null, 2, 9000, 25, 5, false, false), extras(in, keys));
    }

    @Test
    public void recordMapsRatioNamesAndQualities() {
        String[] ratio = {"9_16", "3_4", "1_1", "16_9", "4_3", "5_5"};
        // Each listed name maps to its position, and the unknown "5_5" falls back to 1, the same
        // value as 3_4 and as the default.
        int[] index = {0, 1, 2, 3, 4, 1};
        for (int r = 0; r < ratio.length; r++) assertEquals(ratio[r], index[r],
                record("ratio", "VIDEO_ASPECT_RATIO_" + ratio[r]).getIntExtra("record_config_aspect_ratio", -1));

        // Each row holds a quality name, the expected recommend_quality and the expected
        // bite_rate: a known name sets the quality and drops the custom bps, while the unknown
        // "ultra" sets no quality and keeps bps 1.
        Object[][] quality = {{"standard", 0, null}, {"medium", 2, null}, {"high", 3, null}, {"ultra", null, 1}};
        for (Object[] q : quality) assertEquals((String) q[0], asList(q[1], q[2]),
                extras(record("quality", q[0], "custom", json("bps", 1)), "recommend_quality", "bite_rate"));
    }

    @Test
    public void editOpensScreenByFileAndMediaType() throws Exception {
        String path = file(10).getPath();
        // An existing file opens the editor when edit is true and the cut screen otherwise; a
        // missing file opens nothing.
        rec.edit(json("filePath", path, "edit", true), cb);
        assertEquals(path, started(TCVideoEditerActivity.class).getStringExtra("key_video_editer_path"));
        rec.edit(json("filePath", path), cb);
        assertEquals(path, started(TCVideoCutActivity.class).getStringExtra("key_video_editer_path"));
        rec.edit(json("filePath", path + ".gone"), cb);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // mediaType 1 opens the picker, 0 opens the join chooser with TYPE 3, and 2 opens nothing.
        rec.edit(json("mediaType", 1), cb);
        started(TCVideoPickerActivity.class);
        rec.edit(json("mediaType", 0), cb);
        assertEquals(3, started(TCVideoJoinChooseActivity.class).getIntExtra("TYPE", 0));
        rec.edit(json("mediaType", 2), cb);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void joinStoresCallbackAndOpensJoinChooser() {
        rec.join(new JSONObject(), cb);
        assertSame(cb, SingletonCallBack.getInstance().getCallBack());
        assertEquals(3, started(TCVideoJoinChooseActivity.class).getIntExtra("TYPE", 0));
    }

    @Test
    public void uploadWithoutConsoleLogOpensPublishScreen() {
        pub.upload(json("coverPath", "c", "videoPath", "v", "fileName", "f", "userid", "u", "signature", "s"), cb);
        assertEquals(asList("c", "v", "f", "u", "s"), extras(started(TCVideoPublishActivity.class),
                "coverpath", "key_video_editer_path", "video_upload_file_name", "CUSTOM_KEY", "SIGNATURE"));
    }

    @Test
    public void uploadReportsProgressAndSuccess() throws Exception {
        File video = file(150_000);
        publish(video.getPath());
        // The copy reads in 64 KiB chunks, so 150000 bytes gives progress of 65536, 131072 and
        // 150000; the values are longs because the client reports longs.
        assertEquals(json("type", "onPublishProgress", "uploadBytes", 65536L, "totalBytes", 150_000L), events.get(0));
        assertEquals(Set.of("type", "playUrl", "code", "videoId", "msg", "coverUrl"), last().keySet());
        assertEquals(asList("onPublishComplete", 0), asList(last().get("type"), last().get("code")));
        // playUrl is a file URI of the copy, so its path leads back to the copied bytes.
        File copy = new File(Uri.parse(last().getString("playUrl")).getPath());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void uploadFailuresOfMissingVideoAndNetworkHaveTheirShapes() throws Exception {
        publish(tmp.getRoot() + "/none.mp4");
        assertEquals(Set.of("code", "msg"), last().keySet());
        // A missing video path yields a payload with only code and msg, and that code is not 0.
        assertNotEquals(0, last().get("code"));

        // This is the client the module made for the publish above; its listener is fired by hand
        // with a failure result.
        Object client = field(TXVideoModule.class, "mTXugcPublish").get(pub);
        TXPublishResult r = new TXPublishResult();
        r.retCode = 1003;
        r.descMsg = "java.net.UnknownHostException: h";
        ((ITXVideoPublishListener) field(client.getClass(), "listener").get(client)).onPublishComplete(r);
        // For this failure the module is expected to send msg alone.
        assertEquals(json("msg", r.descMsg), last());
    }

    @Test
    public void canclePublishDuringProgressEndsInFailure() throws Exception {
        // A cancel before any publish has no effect, because publishVideo resets the flag.
        pub.canclePublish();
        // Cancels once, after the first progress event (65536 of 200000); the client checks the
        // flag before writing the next chunk, deletes the partial copy and completes with 1003.
        onEvent = () -> { if (events.size() == 1) pub.canclePublish(); };
        publish(file(200_000).getPath());
        assertNotEquals(0, last().get("code"));
    }

    @Test
    public void licenceStaysInvalidAfterSetLicence() {
        rec.setLicence(json("licenceURL", "u", "key", "k"));
        JSONObject info = JSONObject.parseObject(rec.getLicenceInfo());
        // setLicence echoes the URL but leaves valid false.
        assertEquals(asList("u", false), asList(info.get("licenceUrl"), info.get("valid")));
    }

    private TXRecordView recordView() throws Exception {
        // Built through the registered class with its three-argument constructor, a null parent
        // and the ref "rec"; createView then builds the host view.
        TXRecordView v = (TXRecordView) WXSDKEngine.getComponentClass("TX-RecordView")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(new WXSDKInstance(activity), null, new BasicComponentData("rec", "TX-RecordView"));
        v.createView();
        return v;
    }

    @Test
    public void recordViewStartsPreviewWhenCameraGranted() throws Exception {
        // Camera permission is granted before the view exists, so startPreview adds the preview at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TXRecordView v = recordView();
        v.startPreview();
        assertEquals(1, v.getHostView().getChildCount());
        v.onActivityDestroy();
        assertEquals(0, v.getHostView().getChildCount());
    }

    @Test
    public void recordViewAsksForDeniedCamera() throws Exception {
        TXRecordView v = recordView();
        v.startPreview();
        // Without the permission, startPreview asks for CAMERA alone with request code 1 and adds
        // nothing.
        var req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, req.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, req.requestedPermissions);
        // A denied result leaves the host view empty; a granted result starts the preview.
        v.onRequestPermissionsResult(1, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, v.getHostView().getChildCount());
        v.onRequestPermissionsResult(1, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, v.getHostView().getChildCount());
    }
}
