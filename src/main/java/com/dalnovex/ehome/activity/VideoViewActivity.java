/*
 * Plays the video file named by the "path" intent extra in a VideoView with a MediaController.
 * When playback completes it reloads the same path and starts again, so the video loops. The back
 * icon stops playback and closes the screen. The screen icon switches between landscape and
 * portrait, and fullScreen records which of the two was last requested.
 */
package com.dalnovex.ehome.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.R;

public class VideoViewActivity extends Activity {
    private MediaController mediaController;
    private VideoView videoView;
    private String path;
    /**
     * True after landscape has been requested; the icon then shows the portrait image.
     */
    private boolean fullScreen = false;
    private ImageView back,screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                    .navigationBarColor(R.color.white)
                    .init();
        }
    }

    private void initView() {
        path = getIntent().getStringExtra("path");
        back = (ImageView)findViewById(R.id.back);
        screen = (ImageView)findViewById(R.id.screen);
        videoView = (VideoView)findViewById(R.id.video_view);
        // The false argument hides the fast-forward and rewind buttons.
        mediaController = new MediaController(this,false);
        videoView.setMediaController(mediaController);
        // The controller and the view are linked in both directions so its buttons drive this
        // VideoView.
        mediaController.setMediaPlayer(videoView);
        videoViewListener();
        // The listeners are attached before the path is set so that no prepare, completion or
        // error event is missed.
        videoView.setVideoPath(path);
        videoView.start();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                finish();
            }
        });

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fullScreen){
                    screen.setBackgroundResource(R.drawable.icon_video_portrait);
                    fullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏显示
                }else{
                    screen.setBackgroundResource(R.drawable.icon_video_orientation);
                    fullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    private void videoViewListener() {
        // 视频播放异常处理等等事件监听
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    }
                });
            }
        });
         /* 当视频播放完成以后的监听事件*/
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Setting the path again resets playback to the start, which makes the video loop.
                videoView.setVideoPath(path);
                videoView.start();
            }
        });
        /*  当视频播放异常的监听事件*/
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means the error is not handled here, so MediaPlayer calls the
                // completion listener, which reloads the path and tries again.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null){
            // Stops playback and releases the player when the activity is destroyed.
            videoView.stopPlayback();
        }
    }
}
