// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Background music. As in the SDK, the observer hears of a start on the main thread after
 * startPlayMusic returns; with no decoder here a found file plays through at once, with no length.
 */
public class TXAudioEffectManager {

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Runnable> playing = new HashMap<>();
    private final Map<Integer, Integer> playoutVolumes = new HashMap<>();
    private final Map<Integer, Integer> publishVolumes = new HashMap<>();
    private int allMusicVolume = 100;

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    /** False, and onStart with -1, when the path is neither a file nor a URL. */
    public boolean startPlayMusic(AudioMusicParam param) {
        final int id = param.id;
        final boolean found = param.path != null && (param.path.contains("://") || new File(param.path).isFile());
        Runnable play = new Runnable() {
            @Override
            public void run() {
                playing.remove(id);
                TXMusicPlayObserver observer = observers.get(id);
                if (observer == null) {
                    return;
                }
                observer.onStart(id, found ? 0 : -1);
                if (found) {
                    for (int loop = 0; loop <= param.loopCount; loop++) {
                        observer.onPlayProgress(id, 0, 0);
                    }
                    observer.onComplete(id, 0);
                }
            }
        };
        stopPlayMusic(id);
        playing.put(id, play);
        handler.post(play);
        return found;
    }

    public void pausePlayMusic(int id) {
        Runnable play = playing.get(id);
        if (play != null) {
            handler.removeCallbacks(play);
        }
    }

    public void resumePlayMusic(int id) {
        Runnable play = playing.get(id);
        if (play != null) {
            handler.post(play);
        }
    }

    public void stopPlayMusic(int id) {
        Runnable play = playing.remove(id);
        if (play != null) {
            handler.removeCallbacks(play);
        }
    }

    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        playoutVolumes.put(id, volume);
    }

    public void setMusicPublishVolume(int id, int volume) {
        publishVolumes.put(id, volume);
    }
}
