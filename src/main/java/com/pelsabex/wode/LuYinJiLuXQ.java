/*
 * Shows one recording's web page and lets the user download its audio with an HTTP POST, then play
 * it in a dialog with a seek bar. onCreate reads the evidence code and view URL from the launching
 * intent and builds the local file path from the code. It then marks the download label by whether
 * that file already exists. Tapping the label either plays the existing file, or starts a worker
 * thread that writes the response to that path and messages the main-thread handler, which plays
 * it. Playback is shared through the single MediaPlayer and the runnable r, which re-posts itself
 * every second to update the time and seek bar, and finish stops both.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class LuYinJiLuXQ extends Activity implements View.OnClickListener {

    private ImageView iv;
    /**
     * filePath is derived from EvicenceCode in onCreate and is the one path that is checked,
     * written by httpDownload and passed to play.
     */
    private String EvicenceCode, EvidRecordViewUrl, filePath;
    private WebView mwView;
    private SharePreferencesUtil sp;
    private ProgressDialog pdialog;
    private TextView tvaudiodownload, tvCurrentDuration, tvDurationAll;
    private Intent intent;
    private MediaPlayer mediaPlayer;
    private AlertDialog dialog;
    private SeekBar mProgressBar;
    private Button pausebtn, jixubtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luyin_pq);
        intent = getIntent();
        EvicenceCode = intent.getStringExtra("EvicenceCode");
        EvidRecordViewUrl = intent.getStringExtra("EvidRecordViewUrl");
        sp = new SharePreferencesUtil(this);
        // initview must run after the two extras are read, because it loads EvidRecordViewUrl into
        // the WebView.
        initview();
        // 录音的存储地址
        filePath = FileUtil.APP_PATH_TAPES + "/" + EvicenceCode + "_" + ".amr";
        Log.e("EvidRecordViewUrl", EvidRecordViewUrl);

        if (isExists(filePath)) {// 如果已经下过载
            tvaudiodownload.setText("点击下载录音(已下载)");
        } else {
            tvaudiodownload.setText("点击下载录音(未下载)");

        }
    }

    private void initview() {
        // The player is created here, once per screen, and reused by every play() call until
        // stop() releases it.
        mediaPlayer = new MediaPlayer();
        tvaudiodownload = (TextView) findViewById(R.id.luyin_download);
        tvaudiodownload.setOnClickListener(this);
        iv = (ImageView) findViewById(R.id.luyin_imageView2);
        iv.setOnClickListener(this);
        mwView = (WebView) findViewById(R.id.luyin_webView1);
        WebSettings settings = mwView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        mwView.loadUrl(EvidRecordViewUrl);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // dialog stays null until showDialog has run at least once, so completion before
                // that has nothing to dismiss.
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Runs on the worker thread started by start(). postJson sends the body, then the status
     * decides: 200 streams the body into filePath and posts what 999, and a temporary redirect
     * recurses on the Location URL. Any other status or any exception ends in the catch, which
     * reports what 1 and rethrows wrapped with the URL.
     */
    public void httpDownload(String httpUrl, String jsonStr, Context context) throws Exception {
        int bytesum = 0;
        FileOutputStream fs = null;

        try {

            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The body has to be written before getInputStream, because reading the response sends
            // the request.
            postJson(jsonStr, conn);
            InputStream inStream = conn.getInputStream();
            int statusCode = conn.getResponseCode();// 获取http的响应码
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK: {// 正常

                    // A code containing path segments that resolve outside the tapes directory is
                    // rejected here. fs is still null then, so the catch deletes no file.
                    if (!isInTapesDir(filePath)) {
                        throw new IOException("录音存储路径无效:" + filePath);
                    }
                    fs = new FileOutputStream(filePath);

                    byte[] buffer = new byte[1204];

                    int byteread = 0; // 每次读取的字节数

                    // read returns -1 at end of stream. bytesum is a running total, e.g. reads of
                    // 1204, 1204 and 500 give 2908.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小

                        Log.e("bytesum", bytesum + "");
                        fs.write(buffer, 0, byteread);

                    }
                    // 下载成功后通知主线程更新ui
                    Log.e("asd", "asdasda");
                    // UI work cannot run on this thread, so success is handed to the main-thread
                    // handler.
                    Message message = new Message();
                    message.what = 999;
                    handler.sendMessage(message);

                }
                break;
                case HttpURLConnection.HTTP_MOVED_TEMP:// 重定向
                {

                    String toUrl = conn.getHeaderField("Location");// 获取要跳转去的URL

                    // 接着模拟用户再次发送请求
                    httpDownload(toUrl, jsonStr, context);
                }
                break;
                default: {
                    pdialog.dismiss();
                    throw new Exception("http请求状态码:" + statusCode);

                }
            }

        } catch (Exception e) {
            // fs is non-null only once the file was opened, so only a partly written download is
            // removed and an earlier failure leaves the file system untouched.
            if (fs != null) {
                new File(filePath).delete();// 下载中断,删除不完整的文件
            }
            pdialog.dismiss();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            throw new Exception("http请求失败:" + httpUrl, e);
        }
    }

    /**
     * 发送json请求
     */
    private void postJson(String jsonStr, HttpURLConnection conn) throws UnsupportedEncodingException, IOException {
        // For a null or blank body nothing is configured, so the connection keeps its default GET
        // method and timeouts.
        if (null != jsonStr && jsonStr.trim().length() != 0) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            // Closing the writer completes the request body before httpDownload reads the
            // response.
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            osw.write(jsonStr);
            osw.flush();
            osw.close();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there:
     * 999 means the download finished, 1 means failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:// 文件下载完成
                    try {
                        pdialog.dismiss();
                        tvaudiodownload.setText("点击录音下载(已下载)");
                        // play only queues r with post, and prepares asynchronously. initPlay
                        // therefore creates the dialog views that r and onPrepared use before
                        // either of them runs.
                        play(filePath);
                        initPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Toast.makeText(LuYinJiLuXQ.this, "网络异常", 2).show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 判断路径是否位于录音存储目录之内
     */
    private boolean isInTapesDir(String path) throws IOException {
        File base = new File(FileUtil.APP_PATH_TAPES).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // The separator is appended so a sibling directory sharing the prefix does not match. With
        // base /a/tapes, the path /a/tapes2/x.amr fails against "/a/tapes/", and the base
        // directory itself also fails.
        return target.getPath().startsWith(base.getPath().endsWith(File.separator)
                ? base.getPath() : base.getPath() + File.separator);
    }

    /**
     * 判断本地文件文件是否存在
     */
    private boolean isExists(String path) {

        File f = new File(path);
        return f.exists();
    }

    @Override
    public void onClick(View v) {
        // The activity also listens for the two dialog buttons created in showDialog, so their ids
        // are handled here too.
        switch (v.getId()) {
            case R.id.luyin_imageView2:
                finish();
                break;
            case R.id.luyin_download:

                // A file already on disk is played without any network request.
                if (isExists(filePath)) {// 如果已经下过载
                    tvaudiodownload.setText("点击下载录音(已下载)");
                    play(filePath);
                    initPlay();
                } else {

                    start();
                }

                break;
            case R.id.pausebtn:
                if (mediaPlayer.isPlaying()) {
                    pause();
                }
                break;
            case R.id.jixubtn:

                jixu();
                break;
            default:
                break;
        }

    }

    /**
     * 添加进度条的
     *
     */
    private void initPlay() {
        // Must run after play has set the data source, because it reads the player's position for
        // the first display.
        showDialog();
        tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
        mProgressBar.setProgress(mediaPlayer.getCurrentPosition());

    }

    private void showDialog() {
        Log.i("====", filePath);
        // Each call builds a new dialog and replaces the view fields, so r and onPrepared always
        // update the most recent dialog.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dlWindow_net = dialog.getWindow();
        // The content view is set on the window after show(), and all views below are looked up
        // from that window.
        dlWindow_net.setContentView(R.layout.playlayout);
        WindowManager.LayoutParams lp_net = dlWindow_net.getAttributes();
        lp_net.alpha = 1.0f;
        // A dim amount of 0 leaves the activity behind the dialog undimmed.
        lp_net.dimAmount = 0.0f;
        dlWindow_net.setAttributes(lp_net);
        tvCurrentDuration = (TextView) dlWindow_net.findViewById(R.id.tvCurrentPlay);
        tvDurationAll = (TextView) dlWindow_net.findViewById(R.id.tvDurationPlay);

        mProgressBar = (SeekBar) dlWindow_net.findViewById(R.id.progressnar);

        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek. Without this check, r's setProgress every second
                // would also call seekTo.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);

                    }
                }

            }
        });
        pausebtn = (Button) dlWindow_net.findViewById(R.id.pausebtn);
        jixubtn = (Button) dlWindow_net.findViewById(R.id.jixubtn);
        jixubtn.setOnClickListener(this);
        pausebtn.setOnClickListener(this);

        // Cancelling, e.g. with back, stops the progress updates and the player. The next play()
        // resets the stopped player before reusing it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                handler.removeCallbacks(r);
                mediaPlayer.stop();
            }
        });

    }

    private void play(String file) {
        // Removing first keeps only one pending copy of r when play is called repeatedly.
        handler.removeCallbacks(r);
        handler.post(r);
        if (mediaPlayer != null) {
            // reset returns the player to its idle state, which setDataSource requires after an
            // earlier playback.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepareAsync();
            // The listener is set right after prepareAsync. This code runs on the main thread, so
            // the prepared callback is delivered there only after play returns.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("asd", "asdasda");
                    // 准备好后才有总时长
                    tvDurationAll.setText(getTime(mediaPlayer.getDuration()));
                    Log.i("====", mediaPlayer.getDuration() + "");
                    // The duration is only known once prepared. The seek bar max is in
                    // milliseconds, so progress values map directly to seekTo positions.
                    mProgressBar.setMax(mediaPlayer.getDuration());
                    mediaPlayer.start();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pause() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    private void jixu() {

        // start on a paused player continues from the paused position.
        mediaPlayer.start();

    }

    private void stop() {
        // Once released, the player cannot be used again, so this is reached only through finish.
        handler.removeCallbacks(r);// 播放器释放后不再更新进度
        mediaPlayer.stop();
        mediaPlayer.release();
        Log.i("====", "sss");

    }

    private void start() {
        // The dialog is cancelable. It is dismissed by the handler on success or by httpDownload
        // on failure.
        pdialog = ProgressDialog.show(LuYinJiLuXQ.this, null, "Loading...", true, true);
        final String Access_Token = sp.get("Access_Token");
        final String EvicenceCode = intent.getStringExtra("EvicenceCode");
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The body carries the stored token and the code from the intent under the key
                    // "EvidenceCode".
                    httpDownload(HttpManager.VoiceDownload, new JSONObject().put("Access_Token", Access_Token).put("EvidenceCode", EvicenceCode).toString(), LuYinJiLuXQ.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 把播放的时间显示到控件上
     *
     * @return 返回时间格式的字符串
     */
    private String getTime(long l) {
        Date date = new Date(l);
        SimpleDateFormat sfd;
        // 3600000 ms is one hour. Shorter durations use mm:ss, e.g. 75000 gives "01:15", and
        // 3725000 gives "01:02:05". HH wraps after 24 hours.
        if (l < 3600000) {
            sfd = new SimpleDateFormat("mm:ss");
        } else {
            sfd = new SimpleDateFormat("HH:mm:ss");

        }
        // 时长不受本地时区影响
        sfd.setTimeZone(TimeZone.getTimeZone("GMT"));
        String str = sfd.format(date);
        return str;
    }

    /**
     * Each run updates the current time and seek bar, then schedules itself again in 1000 ms. It
     * stops only when removeCallbacks is called.
     */
    private Runnable r = new Runnable() {

        public void run() {
            tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
            mProgressBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(r, 1000);

        }
    };

    @Override
    public void finish() {

        // Both the back image and the default back key end here, so the player is always stopped
        // and released when the screen closes.
        stop();

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
