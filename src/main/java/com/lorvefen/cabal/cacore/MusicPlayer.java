/*
 * Plays one looping music track at a time from the app's assets through a MediaPlayer, with a
 * volume kept across tracks. init must supply a context before play, which stops any current
 * track, opens the named asset, prepares it synchronously and starts it at the stored volume. stop
 * releases the player, and setVolume stores the level and applies it to a running track.
 */
package com.lorvefen.cabal.cacore;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicPlayer {
    private static final String TAG = "Cabal/Music";

    /**
     * Non-null exactly while a track is loaded; isPlaying reports this instead of asking the
     * MediaPlayer.
     */
    private MediaPlayer m_mediaPlayer;
    private Context m_context;
    private float m_musicVol = 0.0f;

    public void init(Context context) {
        m_context = context;
    }

    public void play(String name) {

        // Only one at a time
        if (isPlaying()) {
            stop();
        }

        m_mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = m_context.getResources().getAssets().openFd(name);
            m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closed once setDataSource has taken the descriptor's range.
            afd.close();
            m_mediaPlayer.setLooping(true);
            // prepare blocks the calling thread until the asset is ready.
            m_mediaPlayer.prepare();
            m_mediaPlayer.start();
            // Every track starts at the stored m_musicVol, muted until a setVolume call.
            m_mediaPlayer.setVolume(m_musicVol, m_musicVol);
        } catch (IOException e) {
            Log.e(TAG, "failed to play music" + e);
            // On failure the player is released and the field is set to null, so isPlaying is
            // false afterwards.
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    public void stop() {
        if (isPlaying()) {
            m_mediaPlayer.stop();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return m_mediaPlayer != null;
    }

    public void setVolume(float vol) {
        // The volume is stored even when nothing is playing; the next track starts with it.
        m_musicVol = vol;
        // Applied only while the MediaPlayer is actually playing; otherwise the stored level waits
        // for the next play call.
        if ((m_mediaPlayer != null) && m_mediaPlayer.isPlaying()) {
            m_mediaPlayer.setVolume(m_musicVol, m_musicVol);
        }
    }
}
