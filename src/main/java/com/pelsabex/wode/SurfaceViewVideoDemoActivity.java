/*
 * Plays the video whose path arrives in the "viodpath" extra. onCreate prepares and starts a
 * MediaPlayer right away. surfaceCreated later attaches the player to the SurfaceView's surface,
 * so the picture appears only once that callback runs. onDestroy releases the player.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.pelsabex.R;

import java.io.IOException;

/**
 * 播放 "viodpath" 的视频
 */
public class SurfaceViewVideoDemoActivity extends Activity implements SurfaceHolder.Callback {
	private MediaPlayer mediaPlayer;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin_bofang);
		path = getIntent().getStringExtra("viodpath");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// prepare is synchronous. An unreadable path throws IOException here, which skips
			// start and shows the toast instead.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface only exists after this callback, which is why the display is attached here
		// and not in onCreate.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		// Releasing frees the player's resources; the field still points at the released instance
		// afterwards.
		mediaPlayer.release();
		super.onDestroy();
	}
}
