/*
 * A home-screen layout that inflates its menu and starts the matching feature screen when a tile
 * is clicked. It can also offer an app update once. The account-book tile posts a background HTTP
 * request with the stored access token. The worker thread stores the parsed reply in the shared
 * JsonObject field and signals the handler with a message code. The handler runs on the main
 * thread and opens the account-book screen with the returned Url. If the reply is -4, it refreshes
 * the token, saves the new tokens and repeats the request.
 */
package com.pelsabex.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dianzilltallybook.DianZillTallyBook;
import com.pelsabex.R;
import com.pelsabex.filemanager.FileManagerActivity;
import com.pelsabex.util.DownloadService;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouYe extends RelativeLayout implements View.OnClickListener
{
    /**
     * Shared client from ImApplication, used by both background requests.
     */
    private HttpUtil httpUtil = ImApplication.getHttpClient(); 
    private LinearLayout first = null;
    private LinearLayout second = null;
    private LinearLayout third = null;
    private MainActivity mainActivity;
    private LinearLayout phone_baoquan;
    private LinearLayout wenjian;
    private LinearLayout luyin;
    private LinearLayout paizhao;
    private LinearLayout shipin;
    /**
     * Kept in a field so the handler, running later, can dismiss whichever dialog the most recent
     * request showed; refreshToken and GetAccountBookUrl both overwrite it.
     */
    private ProgressDialog dialog;
    private MediaPlayer mPlayer = null;
    String[] menus;

    private AlertDialog.Builder builder;
    /**
     * Last parsed server reply: written on the worker thread and read in handleMessage, so each
     * assignment is followed by sending the message that reads it.
     */
    private JSONObject JsonObject;
    private SharePreferencesUtil sp;
    private String dsc;
    private String scr;
    private View rootView;
    private long count;
    private LinearLayout ll_tally_book;
 // 得到手机存储的根目录
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();
    // 应用文件目录
    public static final String APP_PATH = SD_PATH + File.separator + "RenKeMakingCall";
    // -- MyFile
    public static final String APP_PATH_TAPES = APP_PATH + File.separator + "MyFile";

    private static final int RESULT_CAPTURE_IMAGE = 1;// 照相
	private static final int REQUEST_CODE_TAKE_VIDEO = 2; // 摄像
	
	

	private String strImgPath = "";// 照相
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;// 录音
	private String strVideoPath = "";// 摄像
	private String strRecorderPath = "";// 录音
    /**
     * Constructors used by layout inflation cast the context to MainActivity, so inflating this
     * view from any other context throws ClassCastException.
     */
    public ShouYe(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mainActivity = (MainActivity) context;// 从布局创建时,context就是所在的MainActivity
        initialize(context);
    }

    public ShouYe(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mainActivity = (MainActivity) context;
        initialize(context);
    }
    /**
     * Only this constructor registers the download-failure receiver, using the activity itself,
     * not the base context passed to super.
     */
    public ShouYe(MainActivity mainActivity)
    {
        super(mainActivity.getBaseContext());
        this.mainActivity = mainActivity;
        initialize(mainActivity);
        IntentFilter filter = new IntentFilter();  
        filter.addAction("Downloadfailed");  
        mainActivity.registerReceiver(receiver, filter);
    }
    
    /**
     * Inflates the layout into this view, then shows the update prompt only when
     * ImApplication.isShowDiag is set, the installed versionName differs from
     * ImApplication.VersionNo and UpdateUrl is non-empty.
     */
    public void initialize(Context context)
    {
        rootView = inflate(context, R.layout.zhuye, this);
        try {
        	String versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
        	// This is an equality check, so any difference triggers the prompt, not only a higher
        	// server version.
        	if(ImApplication.isShowDiag && !versionName.equals(ImApplication.VersionNo)){
        	if(ImApplication.UpdateUrl!=null && !TextUtils.isEmpty(ImApplication.UpdateUrl)){
        		showDialog(ImApplication.UpdateUrl);
        		// Clearing the static flag stops every later ShouYe instance from prompting again.
        		ImApplication.isShowDiag = false;
        	}
        	}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after inflation because initView looks up the tiles inside rootView.
        initView();
    }
    
    private void initView()
    {
        sp = new SharePreferencesUtil(mainActivity);
        phone_baoquan= (LinearLayout) rootView.findViewById(R.id.phone_baoquan);
        phone_baoquan.setOnClickListener(this);
        ll_tally_book = (LinearLayout) rootView.findViewById(R.id.ll_tally_book);
        ll_tally_book.setOnClickListener(this);
        wenjian = (LinearLayout) findViewById(R.id.wenjian);
        wenjian.setOnClickListener(this);
        luyin = (LinearLayout) findViewById(R.id.luyin);
        luyin.setOnClickListener(this);
        paizhao = (LinearLayout) findViewById(R.id.paizhao);
        paizhao.setOnClickListener(this);
        shipin = (LinearLayout) findViewById(R.id.luxiang);
        shipin.setOnClickListener(this);
            
    }
    
    
    /**
     * The positive button hands the URL to DownloadService as the "UpdateUrl" extra. The negative
     * button only closes the dialog.
     */
    private void showDialog(final String UpdateUrl) {
    	builder = new AlertDialog.Builder(mainActivity);
    	builder.setTitle("升级提示");
    	builder.setTitle("升级提示");
    	builder.setMessage("版本："+ImApplication.VersionNo+"\n"+ImApplication.UpdateDesc);
    	builder.setNegativeButton("稍后再说",new DialogInterface.OnClickListener() {
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	}
    	});
    	builder.setPositiveButton("马上更新",new DialogInterface.OnClickListener() {
      	@Override
      	public void onClick(DialogInterface dialog, int which) {
     	    dialog.dismiss();
     	    Intent intent = new Intent(mainActivity, DownloadService.class);
      	    intent.putExtra("UpdateUrl", UpdateUrl);
      	    mainActivity.startService(intent);
      	}
     	});
    	builder.show();
    }

    @Override
    public void onClick(View v)
    {
        // Every tile except the account book starts its activity directly. The account book first
        // needs a URL from the server.
        switch (v.getId())
        {
        case R.id.wenjian://文件管理
            Intent intent = new Intent(mainActivity, FileManagerActivity.class);
            mainActivity.startActivity(intent);
            break;
        case R.id.phone_baoquan:
            // The "bohaopan" broadcast is sent before PhoneActivity starts.
            mainActivity.sendBroadcast(new Intent("bohaopan"));
            Intent intent1 = new Intent(mainActivity, PhoneActivity.class);
            mainActivity.startActivity(intent1);
            break;
        case R.id.ll_tally_book:
        	GetAccountBookUrl();
            break;
        case R.id.luxiang: //摄像
        	Intent gg= new Intent(mainActivity, ShiPinZhuYe.class);//摄像入口
        	mainActivity.startActivity(gg);  
            break;
        case R.id.paizhao: //拍照
        	Intent dd= new Intent(mainActivity, PaiZhaoZhuYe.class);   
        	mainActivity.startActivity(dd);  
            break;
        case R.id.luyin:
        	Intent ss= new Intent(mainActivity, LuYinZhuYe.class);//录音入口
        	mainActivity.startActivity(ss);  
            break;
        default:
            break;
        }
    }
    
   /**
    * 请求刷新token
	 */
	@SuppressWarnings("deprecation")
	private void refreshToken() {
		// Sends the stored Refresh_Token and DeviceId. The reply comes back to the handler as
		// message 2. If building the body throws, no dialog is shown and no request is made.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			// Indeterminate and not cancelable, so it stays until the handler dismisses it on
			// message 1, 2 or -1.
			dialog = ProgressDialog.show(this.mainActivity, null, "Loading...", true, false);//显示对话框 
			new Thread(new Runnable() {
				public void run() {
					try {
						String str = httpUtil.getString(HttpManager.refreshtoken, jsonObject);
						Log.e("asdasd", "adasdasdad");
						try {
							JsonObject = new JSONObject(str);
							Message message = new Message();
							message.what = 2;//2：刷新token已返回
							handler.sendMessage(message);//通过handle更新ui 
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not JSON is reported as -1, so the dialog still
							// closes and the network toast appears.
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						Message message = new Message();
						message.what = -1;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 请求记账本链接
	 */
	@SuppressWarnings("deprecation")
	private void GetAccountBookUrl() {
		// Unlike refreshToken, a failure while adding the token is only logged, and the request is
		// still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Access_Token",  sp.get("Access_Token"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		dialog = ProgressDialog.show(this.mainActivity, null, "Loading...", true, false);//显示对话框
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// Blocking network call, which is why it runs on its own thread instead of the
					// main thread.
					String str = httpUtil.getString(HttpManager.GetAccountBookUrl, jsonObject);
					try {
						JsonObject = new JSONObject(str);
						Message message = new Message();
						message.what = 1;//1：记账本链接已返回
						handler.sendMessage(message);//通过handle更新ui 
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = -1;
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}
	

    /**
     * Created while the view is constructed, so it is bound to that thread's Looper (the main
     * thread), and handleMessage may touch the UI.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
            	dialog.dismiss();
            	try {
            		int ResultNo = JsonObject.getInt("ResultNo");
            		// ResultNo 1 means Data holds a JSON string whose Url opens DianZillTallyBook.
            		// -4 triggers a token refresh. Any other code only closes the dialog.
            		if (ResultNo==1) {
						String str = JsonObject.getString("Data");
						JSONObject jsonObject = new JSONObject(str);
						Intent ss= new Intent(mainActivity, DianZillTallyBook.class);
						ss.putExtra("Url", jsonObject.getString("Url"));	
						mainActivity.startActivity(ss);
					}else if (ResultNo == -4) {
						refreshToken();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	 
            }
            if (msg.what == 2)
            {
            	dialog.dismiss();
            	try {
            		int ResultNo = JsonObject.getInt("ResultNo");
            		String msg1 = JsonObject.getString("ResultMsg");
            		String data = JsonObject.getString("Data");
            		// Data is itself a JSON string, so it is parsed a second time to reach the
            		// token fields.
            		JSONObject jsonData = new JSONObject(data); 
            		String Access_Token = jsonData.getString("Access_Token");
            		String Refresh_Token = jsonData.getString("Refresh_Token");
            		int Expirein = jsonData.getInt("Expirein");
            		Map<String, String> map = new HashMap<String, String>();
            		map.put("Access_Token", Access_Token);
            		map.put("Refresh_Token", Refresh_Token);
            		map.put("Expirein", String.valueOf(Expirein));
            		// The new tokens are saved before the retry, because GetAccountBookUrl reads
            		// Access_Token from sp.
            		sp.add(map);
            		GetAccountBookUrl();// 新Token保存后再请求
            		
            	} catch (Exception e1) {
            		e1.printStackTrace();
            	}
            }
            // Failure path for both requests: both worker catch blocks send -1.
            if (msg.what == -1)
            {
                Toast.makeText(mainActivity, "网络异常", 2).show();
                dialog.dismiss();
            }
        }
    };
    
    
    /**
     * Shows a toast for each "Downloadfailed" broadcast received while registered.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            Toast.makeText(mainActivity , "下载失败 ，请稍候重试！！！", Toast.LENGTH_SHORT).show(); 
        }  
    };
}
