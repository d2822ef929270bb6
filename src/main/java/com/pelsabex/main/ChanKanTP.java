/*
 * Shows the image at the file path passed in the "imagepath" intent extra, decoded at a reduced
 * size. onCreate only stores the path and finds the view. The decode waits for
 * onWindowFocusChanged, which first reads the screen size into the fields that getMinSizeBitmap
 * divides by.
 */
package com.pelsabex.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.pelsabex.R;
import com.pelsabex.util.BaseActivity;

public class ChanKanTP extends BaseActivity{
	private ImageView iv_pitcure;
	private String imagepath;
	private Bitmap bitmap;
	private int screenWidth;
	private int screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chakantp);
		imagepath = getIntent().getStringExtra("imagepath");
		iv_pitcure = (ImageView) findViewById(R.id.iv_pitcure);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		screenWidth = dis.widthPixels;
		screenHeight = dis.heightPixels;
		Log.e("tag", screenWidth+"");
		Log.e("tag", screenHeight+"");
		// This runs on every focus change, gaining or losing, so the file is decoded again each
		// time.
		Bitmap bp  = getMinSizeBitmap(imagepath);
		iv_pitcure.setImageBitmap(bp);
		super.onWindowFocusChanged(hasFocus);
	}
   public Bitmap getMinSizeBitmap(String path){
	   int ScaleSize = 0;
	   int Width = 0;
	   int Height = 0;
	   BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Only reads the image bounds into opts
		BitmapFactory.decodeFile(path, opts);
		Width = opts.outWidth;
		Height = opts.outHeight;
		// Integer division rounds each ratio down. For example, a 4000x3000 image on a 1080x1920
		// screen gives scaleX 3 and scaleY 1.
		int scaleX = Width / screenWidth;
		int scaleY = Height / screenHeight;
		// The larger ratio wins (3 in the example) so both sides fit the screen. An image smaller
		// than the screen gives 0, which BitmapFactory treats as 1.
		scaleX = scaleX > scaleY ? scaleX : scaleY;
		ScaleSize = scaleX;
		opts.inSampleSize = ScaleSize;
		opts.inJustDecodeBounds = false;
		Bitmap dst = BitmapFactory.decodeFile(path, opts);

		if (null != dst) {
			Log.e("TAG", "--img dst,w:" + dst.getWidth() + " h:"
					+ dst.getHeight());
		}
		return dst;
	}
}
