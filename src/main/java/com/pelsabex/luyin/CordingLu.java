/*
 * Shows one call recording: a WebView loads the record page, and a tap on the download label
 * either plays the local WAV file or fetches it first. start() posts a JSON request on a worker
 * thread through httpDownload, which writes the bytes to filePath and sends message 999 to the
 * main-thread handler. That handler, like a tap on an already downloaded file, calls play() to
 * prepare the shared mediaPlayer and then initPlay() to open the player dialog. initPlay() binds
 * the dialog's views and starts progressTask, which refreshes the time and seek bar every second
 * until onDestroy removes it.
 */
package com.pelsabex.luyin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class CordingLu extends Activity implements View.OnClickListener {

    private String EvicenceCode;
    private Button pausebtn, jixubtn;
    private TextView tvCurrentDuration, tvDurationAll;
    private String EvidRecordViewUrl;
    private ProgressDialog pdialog;
    private AlertDialog dialog;
    private WebView mwView;
    private String filePath;
    private TextView tvaudiodownload;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private ImageView iv;
    private SeekBar mProgressBar;
    private Intent intent;
    private SharePreferencesUtil sp;

    /**
     * Created with the Activity on the main thread, so messages from the download thread run here,
     * where dialogs and views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent only by httpDownload after the whole file is written and closed, so play()
                // never opens a partly written file.
                case 999:
                    try {
                        pdialog.dismiss();
                        tvaudiodownload.setText("点击录音下载(已下载)");
                        play(filePath);
                        // Called after play() so that getDuration() reads the prepared file.
                        initPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cordinglu);
        intent = getIntent();
        EvicenceCode = intent.getStringExtra("EvicenceCode");
        EvidRecordViewUrl = intent.getStringExtra("EvidRecordViewUrl");
        sp = new SharePreferencesUtil(this);
        initview();
        // The file name is the evidence code plus "_.wav", so code "E1" gives ".../E1_.wav"; the
        // same code always reuses an earlier download.
        filePath = FileUtil.APP_PATH_TAPES + "/" + EvicenceCode + "_" + ".wav";
        Log.e("EvidRecordViewUrl", EvidRecordViewUrl);
        if (isExists(filePath)) {
            tvaudiodownload.setText("点击下载电话录音(已下载)");
        } else {
            tvaudiodownload.setText("点击下载电话录音(未下载)");
        }

    }

    private void initview() {
        tvaudiodownload = (TextView) findViewById(R.id.tv_audio_download);
        tvaudiodownload.setOnClickListener(this);
        iv = (ImageView) findViewById(R.id.imageView2);
        iv.setOnClickListener(this);
        mwView = (WebView) findViewById(R.id.webView1);
        WebSettings settings = mwView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // 使用WebView的缩放模式
        settings.setBuiltInZoomControls(true);
        mwView.loadUrl(EvidRecordViewUrl);

        // Closes the player dialog when playback ends; progressTask keeps its one-second loop
        // running.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * httpDownload:下载文件
     *
     * @param httpUrl httpURL路径
     * @param jsonStr 要提交的json
     * @param context
     */
    public void httpDownload(String httpUrl, String jsonStr, Context context) throws Exception {

        int bytesum = 0;// 已下载的字节数
        try {
            // getCanonicalPath resolves ".." parts, so an evidence code such as "../x" cannot
            // write outside the tapes folder.
            if (!isInTapesFolder(filePath)) {
                throw new IOException("录音文件路径无效:" + filePath);
            }
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Must run before getInputStream(), because the request body has to be written before
            // the request is sent.
            postJson(jsonStr, conn);
            // The stream is opened before the status is read.
            InputStream inStream = conn.getInputStream();
            int statusCode = conn.getResponseCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    FileOutputStream fs = new FileOutputStream(filePath);
                    // Copies in chunks of this size until read() returns -1; bytesum only feeds
                    // the log.
                    byte[] buffer = new byte[1204];
                    int byteread = 0;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        Log.e("bytesum", bytesum + "");
                        fs.write(buffer, 0, byteread);
                    }
                    fs.close();
                    Log.e("asd", "asdasda");
                    Message message = new Message();
                    message.what = 999;
                    handler.sendMessage(message);
                    break;
                // Repeats the same JSON body against the Location URL; each recursion level that
                // fails wraps the exception once more in the catch below.
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // 手动跟随重定向
                    String toUrl = conn.getHeaderField("Location");
                    httpDownload(toUrl, jsonStr, context);
                    break;
                default:
                    dialog.dismiss();
                    throw new Exception("http请求状态码:" + statusCode);
            }
        } catch (Exception e) {
            // Runs on any failure, including one thrown by a nested redirect call, so the loading
            // dialog always closes before the exception is passed up to start(), which only logs
            // it.
            pdialog.dismiss();
            throw new Exception("http请求失败:" + httpUrl, e);
        }
    }

    private void postJson(String jsonStr, HttpURLConnection conn) throws UnsupportedEncodingException,
            IOException {
        // With a null or blank body the connection keeps its default method and no timeouts are
        // set here.
        if (null != jsonStr && jsonStr.trim().length() != 0) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            // 读写的时候不会做缓存
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            // 拼接上要提交的json
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            osw.write(jsonStr);
            osw.flush();
            osw.close();
        }
    }

    private boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private boolean isInTapesFolder(String path) throws IOException {
        String base = new File(FileUtil.APP_PATH_TAPES).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adds a trailing separator so that a sibling such as "/a/tapes2/x.wav" does not pass as
        // inside "/a/tapes".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView2:
                finish();
                break;
            case R.id.tv_audio_download:
                // A file already on disk plays at once; otherwise start() downloads it, and the
                // handler then plays it.
                if (isExists(filePath)) {
                    tvaudiodownload.setText("点击下载电话录音(已下载)");
                    play(filePath);
                    initPlay();
                } else {
                    start();
                }
                break;
            // The pause and continue buttons live in the player dialog; showDialog() attaches them
            // to this same listener.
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
     * initPlay:准备
     *
     */
    private void initPlay() {
        // Must run first: it creates the dialog and assigns tvCurrentDuration and mProgressBar,
        // which the next lines use.
        showDialog();
        tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
        tvDurationAll.setText(getTime(mediaPlayer.getDuration()));
        mProgressBar.setMax(mediaPlayer.getDuration());
        mProgressBar.setProgress(mediaPlayer.getCurrentPosition());
        // Removes any pending tick before posting, so replaying the file does not stack a second
        // one-second loop.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * progressTask:每秒刷新播放进度
     *
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
            mProgressBar.setProgress(mediaPlayer.getCurrentPosition());
            // Re-posts itself, so the loop runs until removeCallbacks in initPlay or onDestroy.
            handler.postDelayed(progressTask, 1000);
        }
    };

    /**
     * 显示播放进度对话框
     *
     */
    private void showDialog() {
        // A new dialog is built on each call, and the fields for its views are bound again.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dlWindow_net = dialog.getWindow();
        // Called after show(), so the custom layout replaces the dialog's own content, and the
        // views below are looked up in that window.
        dlWindow_net.setContentView(R.layout.playlayout);
        WindowManager.LayoutParams lp_net = dlWindow_net.getAttributes();
        lp_net.alpha = 1.0f;
        // A zero dim amount leaves the screen behind the dialog undimmed.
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
                // Only a drag by the user seeks; the programmatic setProgress calls from
                // progressTask report fromUser false and so do not seek back.
                if (fromUser && mediaPlayer != null)
                    mediaPlayer.seekTo(progress);

            }
        });
        pausebtn = (Button) dlWindow_net.findViewById(R.id.pausebtn);
        jixubtn = (Button) dlWindow_net.findViewById(R.id.jixubtn);
        jixubtn.setOnClickListener(this);
        pausebtn.setOnClickListener(this);
    }

    /**
     * 播放 file:文件路径
     */
    private void play(String file) {
        // Returns the player to the idle state so setDataSource can be called again when the same
        // or another file is replayed.
        mediaPlayer.reset();
        try {
            // Any error here is only logged; prepare() below is still attempted.
            mediaPlayer.setDataSource(file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("asd", "asdasda");
                    mediaPlayer.start();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pause:暂停
     *
     */
    private void pause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();

    }

    /**
     * jixu:继续
     *
     */
    private void jixu() {
        // Resumes from the current position after pause().
        mediaPlayer.start();

    }

    /**
     * stop:停止
     *
     */
    private void stop() {
        // Releases the shared mediaPlayer; after this it cannot be used again, so play() would
        // also fail.
        mediaPlayer.stop();
        mediaPlayer.release();

    }

    /**
     * start:下载录音
     */
    private void start() {
        // The last argument makes the loading dialog cancelable; httpDownload dismisses it on
        // success and on failure.
        pdialog = ProgressDialog.show(this, null, "Loading...", true, true);
        final String Access_Token = sp.get("Access_Token");
        // Shadows the field with the same Intent extra, and is final so the worker thread can read
        // it.
        final String EvicenceCode = intent.getStringExtra("EvicenceCode");
        // Network work runs off the main thread, because Android rejects network calls on the UI
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    httpDownload(HttpManager.VoiceDownload, new JSONObject().put("Access_Token", Access_Token)
                            .put("EvidenceCode", EvicenceCode).toString(), CordingLu.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * getTime(String:转时间
     *
     * @param millis (毫秒)
     * @return 格式时间
     */
    private String getTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sfd;
        // Times under one hour show minutes and seconds, so 125000 ms gives "02:05" and 3725000 ms
        // gives "01:02:05".
        if (millis < 3600000) {
            sfd = new SimpleDateFormat("mm:ss");
        } else {
            sfd = new SimpleDateFormat("HH:mm:ss");
        }
        // 按时长格式化，不受时区影响
        sfd.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = sfd.format(date);
        return text;
    }


    @Override
    protected void onDestroy() {
        // 离开页面时停止进度更新并释放播放器
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
