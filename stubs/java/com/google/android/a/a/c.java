// Stand-in for the YouTube player API's player interface and its nested types, under the names
// the code imports (the player is not rebuilt). Roles: a() play, b() pause, c() isPlaying,
// d() current time, e() duration, a(int) seek, a(String, int) load a video.
package com.google.android.a.a;

public interface c {

    void a();

    void b();

    boolean c();

    int d();

    int e();

    void a(int millis);

    void a(f style);

    void a(d listener);

    void a(e listener);

    void a(g listener);

    void a(b listener);

    void a(String videoId, int startMillis);

    /** Error reason. */
    enum a {
        UNKNOWN
    }

    /** Full-screen listener. */
    interface b {
        void onFullscreen(boolean isFullscreen);
    }

    /** Initialisation listener. */
    interface c_2 {
        void onInitializationSuccess(h provider, c player, boolean wasRestored);

        void onInitializationFailure(h provider, com.google.android.a.a.b result);
    }

    /** Playback-event listener. */
    interface d {
        void onBuffering(boolean isBuffering);

        void onPlaying();

        void onPaused();

        void onSeekTo(int millis);

        void onStopped();
    }

    /** Player-state listener. */
    interface e {
        void onAdStarted();

        void onError(a reason);

        void onLoaded(String videoId);

        void onVideoEnded();

        void onLoading();

        void onVideoStarted();
    }

    /** Player style. */
    enum f {
        DEFAULT, CHROMELESS
    }

    /** Playlist listener. */
    interface g {
        void onPlaylistEnded();

        void onPrevious();

        void onNext();
    }

    /** Player provider. */
    interface h {
        void a(String developerKey, c_2 listener);
    }
}
