/*
 * Full-screen activity that plays one media path, taken from the launching intent, into a
 * SurfaceView. Playback begins only once the surface exists: the surface callback calls play,
 * which resets the shared MediaPlayer, picks an APK asset or a plain path as source, attaches the
 * surface and starts. onPause saves the position and stops, the next surfaceCreated replays from
 * there, and onDestroy releases the player.
 */
package com.lannedor.ane.androideAction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.IOException;

public class MediaActivity extends Activity {
    private FrameLayout _videoContainer;
    /**
     * Created once in onCreate and reused for every replay; play resets it first, and onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer;
    SurfaceView surfaceView;
    MediaController mediaController;
    private String mediaPath;
    // 播放的位置
    int position = 1;

    //    activity开始创建的初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // A null mediaPath makes play() throw on contains(). surfaceCreated swallows that
        // exception, so nothing plays.
        mediaPath = intent.getStringExtra("mediaPath");
        _videoContainer = new FrameLayout(this);
        mediaPlayer = new MediaPlayer();
        surfaceView = new SurfaceView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _videoContainer.addView(surfaceView, lp);
        setContentView(_videoContainer);
        Toast.makeText(this, mediaPath, Toast.LENGTH_SHORT).show();

        // Push-buffer type is required for MediaPlayer output on older Android releases and is
        // ignored on newer ones.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // surface创建后开始播放，并跳到记录的位置
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // position starts at 1, so the first surface plays and seeks to 1 ms; after a
                // successful start it drops to 0, so a surface recreated without a pause does not
                // restart playback. If play throws, position stays positive and the next surface
                // tries again.
                if (position > 0) {
                    try {

                        play();
                        mediaPlayer.seekTo(position);
                        position = 0;

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }


        });


    }

    private void play() {
        try {
            // reset returns the player to idle, which a replay needs because onPause left it
            // stopped and setDataSource is only allowed when idle.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // substring(5) drops a leading five-character app:/ prefix, e.g. app:/video/intro.mp4
            // becomes video/intro.mp4, the asset-relative name.
            if (mediaPath.contains("app:/")) {
                Toast.makeText(this, "assets目录1" + mediaPath.substring(5), Toast.LENGTH_SHORT).show();
                // An asset is inside the APK, not a file: it is there when the AssetManager opens it.
                boolean exists = true;
                try {
                    getAssets().open(mediaPath.substring(5)).close();
                } catch (IOException e) {
                    exists = false;
                }
                if (exists) {
                    Toast.makeText(this, "存在" + mediaPath.substring(5), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "不存在" + mediaPath.substring(5), Toast.LENGTH_SHORT).show();
                }
                // Assets sit inside the APK, so the player gets the APK descriptor with the
                // asset's start offset and length instead of a path; the descriptor is closed in
                // finally even if setDataSource fails.
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(mediaPath.substring(5));
                try {
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    assetFileDescriptor.close();
                }
                Toast.makeText(this, "assets目录0" + mediaPath.substring(5), Toast.LENGTH_SHORT).show();
            } else {
                mediaPlayer.setDataSource(mediaPath);
            }
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    //    activity暂停时，若正在播放则记录播放位置并停止
    @Override
    protected void onPause() {
        if (mediaPlayer.isPlaying()) {
            // Only a playing player saves its position; otherwise position keeps its value, and a
            // 0 there means no replay when the surface comes back.
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
