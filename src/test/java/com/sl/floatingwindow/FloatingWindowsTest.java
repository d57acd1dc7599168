/*
 * Drives the button, image and video floating-window modules under Robolectric, with the test
 * acting as both the JS caller and the OS. Each test binds a module to a real Activity through
 * module() and calls its JS-facing methods. start() then takes the service Intent the module
 * issued, creates and starts that service, and the test inspects the service's static window and
 * views. stopped() checks the unbind and stop requests and destroys the matching controller, and
 * tearDown destroys whatever is left in running. Callback payloads are recorded by their "type" in
 * heard, and tap() consumes the entries it expects.
 */
package com.sl.floatingwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.VideoView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import app.render.FloatingView;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowsTest {
  /**
   * Two sources let the video test check that a new source restarts the service; only SRC is
   * registered with ShadowMediaPlayer, as 10000 ms long.
   */
  private static final String SRC = "https://media.example/a.mp4", SRC2 = "https://media.example/b.mp4";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private Activity act;
  /**
   * Controllers created by start(). stopped() removes the ones it destroys and tearDown destroys
   * the rest, so a test that fails midway still has its services torn down.
   */
  private final List<ServiceController<?>> running = new ArrayList<>();
  /**
   * The "type" of each callback payload, in order of arrival. tap() pops the last one, so a test
   * can assert emptiness after a gesture that must not count as a click.
   */
  private final List<String> heard = new ArrayList<>();
  private final UniJSCallback cb = new UniJSCallback() {
    // Assumes every payload is a JSONObject; any other payload throws ClassCastException inside
    // the module's call to the callback.
    public void invoke(Object d) { heard.add(((JSONObject) d).getString("type")); }
    public void invokeAndKeepAlive(Object d) { invoke(d); }
  };

  @Before
  public void setUp() {
    act = Robolectric.buildActivity(Activity.class).setup().get();
    // Overlay permission is granted by default; the permission test turns it off itself.
    ShadowSettings.setCanDrawOverlays(true);
    // The callbacks are static, so they outlive each test instance; resetting them keeps an
    // earlier test's cb from receiving this test's events.
    FloatingButtonService.callback = FloatingImageDisplayService.callback = null;
  }

  @After
  public void tearDown() {
    for (ServiceController<?> s : running) s.destroy();
  }

  /**
   * Gives the module an instance wrapping the Activity, which the modules use to start services
   * and ask for permission; withoutActivityContextNothingHappens uses the Application instead.
   */
  private <M extends UniDestroyableModule> M module(M m) {
    m.mUniSDKInstance = new WXSDKInstance(act);
    return m;
  }

  /**
   * Runs the tasks posted to the main looper, such as the work the services post after creation.
   */
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The service the module bound and started (both record it). */
  private Intent started() {
    // The module both binds and starts, so the Activity shadow may record the same component more
    // than once.
    Intent i = shadowOf(act).getNextStartedService();
    // Drains every further recorded start and requires the same component, which leaves the queue
    // empty for later assertNull checks.
    for (Intent n; (n = shadowOf(act).getNextStartedService()) != null; ) assertEquals(i.getComponent(), n.getComponent());
    return i;
  }

  /** Does the OS's part for the service the module just started. */
  private void start(Class<? extends Service> c) {
    Intent i = started();
    assertEquals(c.getName(), i.getComponent().getClassName());
    // Creates the service and delivers onStartCommand with flags 0 and startId 1, as the OS would;
    // the controller is kept so the service can be destroyed later.
    running.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
    idle();
  }

  /** The module unbound (unless it rebinds at once) and stopped the service; the OS destroys it. */
  private void stopped(Object module, Class<? extends Service> c) {
    // A null module skips the unbind check, for the video case where the module binds again at
    // once.
    if (module != null) assertTrue(shadowOf(act.getApplication()).getUnboundServiceConnections().contains(module));
    // Consumes exactly one recorded stop request.
    assertEquals(c.getName(), shadowOf(act).getNextStoppedService().getComponent().getClassName());
    // Iterates over a copy because matching controllers are removed from running inside the loop.
    for (ServiceController<?> s : new ArrayList<>(running)) {
      if (c.isInstance(s.get())) { s.destroy(); running.remove(s); }
    }
    idle();
  }

  private static void at(FloatingView w, int x, int y) {
    assertTrue(w.isAttachedToWindow());
    // Position is read from the window's WindowManager layout params.
    assertEquals(x, w.layoutParams.x);
    assertEquals(y, w.layoutParams.y);
  }

  private static void touch(FloatingView w, int action, float x, float y) {
    // Down time and event time are both now, with meta state 0.
    long t = SystemClock.uptimeMillis();
    w.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /**
   * A down and an up at the same point (5,5) with no move counts as a click; the "click" entry is
   * removed so later emptiness checks hold.
   */
  private void tap(FloatingView w) {
    touch(w, MotionEvent.ACTION_DOWN, 5, 5);
    touch(w, MotionEvent.ACTION_UP, 5, 5);
    assertEquals("click", heard.remove(heard.size() - 1));
  }

  @Test
  public void buttonShowsDragsHearsTapsRetitlesAndHides() {
    MainActivity m = module(new MainActivity());
    // The position given to init is where the window appears, as at() checks just below.
    m.init(30, 40);
    m.buttonBack(cb);
    m.buttonShow("Hi", "#e0333333", "#ffffff");
    start(FloatingButtonService.class);
    FloatingView w = FloatingButtonService.window;
    assertTrue(m.buttonIsShow());
    at(w, 30, 40);
    assertEquals("Hi", FloatingButtonService.button.getText().toString());
    // The background string is in #AARRGGBB form, so "#e0333333" becomes the color 0xe0333333
    // including its alpha.
    assertEquals(0xe0333333, ((ColorDrawable) FloatingButtonService.button.getBackground()).getColor());
    assertEquals(Color.WHITE, FloatingButtonService.button.getCurrentTextColor());

    tap(w);
    // Drag: the pointer moves by (100,50), from (10,10) to (110,60), so the window moves from
    // (30,40) to (130,90). A gesture that moved reports no click, so heard stays empty.
    touch(w, MotionEvent.ACTION_DOWN, 10, 10);
    touch(w, MotionEvent.ACTION_MOVE, 110, 60);
    touch(w, MotionEvent.ACTION_UP, 110, 60);
    at(w, 130, 90);
    assertTrue(heard.isEmpty());

    // Retitling while shown updates the live button without restarting the service.
    m.buttonTitle("New");
    assertEquals("New", FloatingButtonService.button.getText().toString());

    // Hiding unbinds and stops the service; destroying it in stopped() detaches the window.
    m.buttonHide();
    assertFalse(m.buttonIsShow());
    stopped(m, FloatingButtonService.class);
    assertFalse(w.isAttachedToWindow());
  }

  @Test
  public void gotoNativePageShowsTheDemoButton() {
    MainActivity m = module(new MainActivity());
    // Shows a button without init, at the default position 50,100 and with a fixed demo title.
    m.gotoNativePage();
    start(FloatingButtonService.class);
    at(FloatingButtonService.window, 50, 100);
    assertEquals("2022-04-25 09:39:0", FloatingButtonService.button.getText().toString());
  }

  @Test
  public void imageShowsRoundedAtSizeHearsTapsAndGoesOnDestroy() throws Exception {
    // Writes a real 4x3 PNG so the service has a file URI to decode.
    File png = tmp.newFile("a.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    imgMainActivity m = module(new imgMainActivity());
    m.init(15, 25);
    m.imageBack(cb);
    m.imageShow(png.toURI().toString(), 120, 80, 16);
    start(FloatingImageDisplayService.class);
    FloatingView w = FloatingImageDisplayService.window;
    ImageView iv = FloatingImageDisplayService.imageView;
    // The drawable arrives asynchronously; polls up to 200 times at 20 ms each (about 4 s), idling
    // the looper so the posted result is applied.
    for (int t = 0; t < 200 && iv.getDrawable() == null; t++) { Thread.sleep(20); idle(); }
    // The cast fails unless the service wrapped the bitmap in a rounded drawable.
    RoundedBitmapDrawable d = (RoundedBitmapDrawable) iv.getDrawable();
    assertEquals(16f, d.getCornerRadius(), 0f);
    assertEquals(120, iv.getLayoutParams().width);
    assertEquals(80, iv.getLayoutParams().height);
    at(w, 15, 25);
    assertTrue(m.imageIsShow());
    tap(w);

    // destroy, as when the host page closes, unbinds and stops just like hide does.
    m.destroy();
    assertFalse(m.imageIsShow());
    stopped(m, FloatingImageDisplayService.class);
    assertFalse(w.isAttachedToWindow());
  }

  @Test
  public void videoPlaysFromPercentRestartsOnNewSourceAndCloses() throws Exception {
    // Registers SRC as 10000 ms of media with no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SRC), new ShadowMediaPlayer.MediaInfo(10000, 0));
    videoMainActivity m = module(new videoMainActivity());
    m.init(20, 30, cb);
    // The last argument is the start point in percent: 25 % of 10000 ms gives the 2500 ms asserted
    // after preparing.
    m.videoShow(SRC, 160, 90, 25);
    start(FloatingVideoService.class);
    FloatingView w = FloatingVideoService.window;
    VideoView v = FloatingVideoService.videoView;
    assertEquals(SRC, shadowOf(v).getVideoURIString());
    assertEquals(160, v.getLayoutParams().width);
    assertEquals(90, v.getLayoutParams().height);
    at(w, 20, 30);
    assertTrue(m.videoIsShow());

    // The shadow VideoView never prepares by itself, so the test prepares its own player on SRC
    // and fires the listener the service registered; that makes the service seek and start.
    MediaPlayer mp = new MediaPlayer();
    mp.setDataSource(SRC);
    mp.prepare();
    shadowOf(v).getOnPreparedListener().onPrepared(mp);
    assertEquals(2500, m.videoPosition());
    assertTrue(v.isPlaying());
    tap(w);
    shadowOf(v).getOnCompletionListener().onCompletion(mp);
    // tap() removed "click", so the completion report is the first entry left.
    assertEquals("complete", heard.get(0));
    // stop pauses and rewinds to 0; release then leaves the view in the STOP state.
    m.stop();
    assertFalse(v.isPlaying());
    assertEquals(0, m.videoPosition());
    m.release();
    assertEquals(ShadowVideoView.STOP, shadowOf(v).getCurrentVideoState());

    // A new source while shown makes the module stop the old service and start a new one. isShow
    // stays false until the OS restarts it, and the immediate rebind is why no unbind is checked.
    m.videoShow(SRC2, 100, 50, 0);
    assertFalse(m.videoIsShow());
    stopped(null, FloatingVideoService.class);
    assertFalse(w.isAttachedToWindow());
    start(FloatingVideoService.class);
    assertEquals(SRC2, shadowOf(FloatingVideoService.videoView).getVideoURIString());

    // destroy also clears the service's static callback.
    m.destroy();
    assertFalse(m.videoIsShow());
    assertNull(FloatingVideoService.callback);
    stopped(m, FloatingVideoService.class);
  }

  /** The module asked for the permission; refused on return, nothing starts. */
  private int asked(UniDestroyableModule m) {
    assertEquals("当前无权限，请授权", ShadowToast.getTextOfLatestToast());
    ShadowActivity.IntentForResult ask = shadowOf(act).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
    assertEquals("package:" + act.getPackageName(), ask.intent.getDataString());
    m.onActivityResult(ask.requestCode, Activity.RESULT_CANCELED, null);
    assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(act).getNextStartedService());
    return ask.requestCode;
  }

  @Test
  public void withoutPermissionEachModuleAsksAndStartsOnlyWhenGrantedOnReturn() {
    ShadowSettings.setCanDrawOverlays(false);
    MainActivity b = module(new MainActivity());
    imgMainActivity i = module(new imgMainActivity());
    videoMainActivity v = module(new videoMainActivity());
    b.buttonShow("first", "#000000", "#ffffff");
    int bc = asked(b);
    i.imageShow("file:///none.png", 10, 10, 0);
    int ic = asked(i);
    v.videoShow(SRC, 10, 10, 0);
    int vc = asked(v);
    // A title set while nothing is shown is stored and used when the button starts later.
    b.buttonTitle("stored"); // not started: only stored
    assertNull(shadowOf(act).getNextStartedService());

    // The answers come in a different order from the requests.
    ShadowSettings.setCanDrawOverlays(true);
    i.onActivityResult(ic, Activity.RESULT_OK, null);
    // For image and video only the start request is checked; started() also drains their repeated
    // intents.
    assertEquals(FloatingImageDisplayService.class.getName(), started().getComponent().getClassName());
    v.onActivityResult(vc, Activity.RESULT_OK, null);
    assertEquals(FloatingVideoService.class.getName(), started().getComponent().getClassName());
    b.onActivityResult(bc, Activity.RESULT_OK, null);
    start(FloatingButtonService.class);
    assertEquals("stored", FloatingButtonService.button.getText().toString());
  }

  @Test
  public void withoutActivityContextNothingHappens() {
    // An instance on the Application rather than an Activity: no module starts a service or shows
    // a toast.
    WXSDKInstance app = new WXSDKInstance(act.getApplication());
    MainActivity b = new MainActivity();
    imgMainActivity i = new imgMainActivity();
    videoMainActivity v = new videoMainActivity();
    b.mUniSDKInstance = i.mUniSDKInstance = v.mUniSDKInstance = app;
    b.buttonShow("a", "#000000", "#ffffff");
    i.imageShow("file:///none.png", 10, 10, 0);
    v.videoShow(SRC, 10, 10, 0);
    assertNull(shadowOf(act.getApplication()).getNextStartedService());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void closingWhatNeverStartedDoesNothing() {
    MainActivity b = module(new MainActivity());
    imgMainActivity i = module(new imgMainActivity());
    videoMainActivity v = module(new videoMainActivity());
    b.buttonHide(); b.buttonClose(true); b.destroy();
    i.imageHide(); i.imageClose(true); i.destroy();
    v.stop(); v.release(); v.videoHide(); v.videoClose(true); v.destroy();
    assertEquals(0, v.videoPosition());
    assertFalse(b.buttonIsShow() || i.imageIsShow() || v.videoIsShow());
    assertNull(shadowOf(act).getNextStoppedService());
    assertTrue(shadowOf(act.getApplication()).getUnboundServiceConnections().isEmpty());
  }
}
