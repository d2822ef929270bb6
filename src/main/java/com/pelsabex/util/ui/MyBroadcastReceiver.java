/*
 * Shows a short toast for upload result broadcasts: action "UploadService" reports success,
 * "UploadFail" reports failure, and any other action is ignored.
 */
package com.pelsabex.util.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("UploadService")){
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			
		}else if (action.equals("UploadFail")) {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();

		}
		
	}

}
