package com.pelsabex.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelsabex.R;
import com.pelsabex.entity.CallRecordData;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.entity.FileManagerModel;
import com.pelsabex.entity.PersonData;
import com.pelsabex.entity.ReCordingModel;
import com.pelsabex.entity.VideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("UseSparseArrays")
public class ImApplication extends Application {
	public static DbUtils db;
	private Map<String,String> map;
	private SharePreferencesUtil sp;
	public static Context context;
	public static HttpUtil httpUtil;//网络框架
	public static ExecutorService executorService;
	public static String DeviceId,device_model;//手机Imei&手机型号
	public static Map<Integer, View> VIEW_MAPPER;
	private static List<PersonData> mList;
	public static String UpdateUrl=null;//apk更新下载地址
	public static String VersionNo="";//apk跟新版本号
	public static boolean isShowDiag=true;//是否弹出框
	public MyLocationListener myLocationListener;
	public static LocationClient mLocationClient = null;
	public static String UpdateDesc=null;//APK 更新描述
	@Override
	public void onCreate() {
		super.onCreate();
		//获取百度位置信息        
	    myLocationListener = new MyLocationListener(getApplicationContext());        
		mLocationClient = new LocationClient(getApplicationContext());        
		//声明LocationClient类        
		mLocationClient.registerLocationListener(myLocationListener);        
		//注册监听函数        
	    initLocation();
		
		VIEW_MAPPER = new HashMap<Integer, View>();
		context = this;
		/**
		 * 数据库初始化建表
		 */
		db=DbUtils.create(context,"RenKenMakingCall.db",1, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils dbUtil, int oldVersion, int newVersion) {//根据版本号是否增大来判断跟新是否需要
				if (newVersion > oldVersion) {
					updateDBVersion(dbUtil, "CallRecordData", CallRecordData.class);
					updateDBVersion(dbUtil, "PersonData", PersonData.class);
					updateDBVersion(dbUtil, "ReCordingModel", ReCordingModel.class);
					updateDBVersion(dbUtil, "CameraModel", CameraModel.class);
					updateDBVersion(dbUtil, "VideoModel", VideoModel.class);
					updateDBVersion(dbUtil, "FileManagerModel", FileManagerModel.class);
		        }
			}
		});
		try {
			//创建数据库表
			db.createTableIfNotExist(CallRecordData.class);
			db.createTableIfNotExist(PersonData.class);
			db.createTableIfNotExist(ReCordingModel.class);
			db.createTableIfNotExist(CameraModel.class);
			db.createTableIfNotExist(VideoModel.class);
			db.createTableIfNotExist(FileManagerModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		//获取手机IMEI
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		DeviceId = tm.getDeviceId();
		//获取手机型号
		device_model = Build.MODEL;
		
		FileUtil.initDir();//建立文件夹
		
		sp = new SharePreferencesUtil(getApplicationContext());
		if(TextUtils.isEmpty(sp.get("PhoneSet"))){
			map = new HashMap<String, String>();
			map.put("PhoneSet","false");
			sp.add(map);
		}
		//是否登陆过
		if(TextUtils.isEmpty(sp.get("isLogin"))){
			map = new HashMap<String, String>();
			map.put("isLogin","false");
			sp.add(map);
		}
		//初始化图片加载器
		initImageLoader(getApplicationContext());
		//执行异步任务
		executorService = Executors.newCachedThreadPool();
		
		//表示是否有更新数据为上传
		try {
			List <CameraModel> CameraModels=  db.findAll(CameraModel.class);
			for (CameraModel c : CameraModels) {
				if(c.getIsUpdate()==-1){
					c.setIsUpdate(2);
				}
				db.update(c);
			}
			
			List <ReCordingModel> ReCordingModels=  db.findAll(ReCordingModel.class);
			for (ReCordingModel r : ReCordingModels) {
				if(r.getIsUpdate()==-1){
					r.setIsUpdate(2);
				}
				db.update(r);
			}
			
			List <VideoModel> VideoModels=  db.findAll(VideoModel.class);
			for (VideoModel v : VideoModels) {
				if(v.getIsUpdate()==-1){
					v.setIsUpdate(2);
				}
				db.update(v);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

		public static void initImageLoader(Context context) {
			//显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nodata)
				.showImageOnFail(R.drawable.nodata)
				.showImageOnLoading(R.drawable.nodata)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.build();
			
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
			config.threadPriority(Thread.NORM_PRIORITY - 2);
			config.denyCacheImageMultipleSizesInMemory();
			config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
			config.memoryCacheSize(2 * 1024 * 1024);
			config.diskCacheSize(50 * 1024 * 1024);
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			config.writeDebugLogs();
			
			//自定义显示图片的配置
			config.defaultDisplayImageOptions(options);
			
			ImageLoaderConfiguration configs = config.build();
			
			ImageLoader.getInstance().init(configs);
		}
		
		
		private <T> void updateDBVersion(DbUtils dbUtil, String TableName, Class<T> c) {
			String str = "";
			try {
				str = "ALTER TABLE " + TableName + " RENAME TO " + TableName + "_old";
				dbUtil.execNonQuery(str);
				dbUtil.createTableIfNotExist(c);
				//只复制新旧两表都有的列,新增的列取默认值
				List<String> newColumns = new ArrayList<String>();
				Cursor cursor = dbUtil.execQuery("PRAGMA table_info(" + TableName + ")");
				while (cursor.moveToNext()) {
					newColumns.add(cursor.getString(cursor.getColumnIndex("name")));
				}
				cursor.close();
				String columns = "";
				cursor = dbUtil.execQuery("PRAGMA table_info(" + TableName + "_old)");
				while (cursor.moveToNext()) {
					String column = cursor.getString(cursor.getColumnIndex("name"));
					if (newColumns.contains(column)) {
						columns += (columns.length() > 0 ? ", " : "") + "\"" + column + "\"";
					}
				}
				cursor.close();
				str = "INSERT INTO " + TableName + " (" + columns + ") SELECT " + columns + " FROM " + TableName + "_old";
				dbUtil.execNonQuery(str);
				
				str = "DROP TABLE " + TableName + "_old";
				dbUtil.execNonQuery(str);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		private void initLocation() {
			LocationClientOption option = new LocationClientOption();        
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备        
			option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系        
			option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要        
			option.setOpenGps(true);//可选，默认false,设置是否使用gps        
			option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果        
			option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”        
			option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到        
			option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
			option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集        
			option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要        
			mLocationClient.setLocOption(option);
		}
		public static synchronized HttpUtil getHttpClient(){
			if(httpUtil==null){
				httpUtil=new HttpUtil();
				httpUtil.createHttpClient();
			}
			return httpUtil;
		}
}
