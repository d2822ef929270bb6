package com.pelsabex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsabex.R;

public class MyDialog {
	private Context context;
	private TextView tv_mydialog_title;//标题
	private TextView notv;//不
	private TextView yestv;//好
	private Dialog alertDialog;
	private Window window;
	private EditText et_mydialog;
	private onClickListener clickListener;
	public MyDialog(Context context) {
		this.context = context;
		initDialog();
	}
	private void initDialog() {
		alertDialog = new Dialog(context, R.style.CustomProgressDialog);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		window = alertDialog.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		window.setContentView(view);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		
		et_mydialog = (EditText) window.findViewById(R.id.et_mydialog);	

		//不
		notv = (TextView) window.findViewById(R.id.tv_mydialog_no);
		tv_mydialog_title = (TextView) window.findViewById(R.id.tv_mydialog_title);
		notv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				clickListener.onNo();
			}
		});
		//好
		yestv = (TextView) window.findViewById(R.id.tv_mydialog_yes);
		yestv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				clickListener.onYes();
			}
		});
	}
	/**
	 * 设置EditText显示与隐藏
	 * @param visibility
	 */
	public void setEditTextVisibility(int visibility){
		et_mydialog.setVisibility(visibility);
	}
	
	/**
	 * 获取EditText内容
	 * @return
	 */
	public EditText getEditText(){
		return et_mydialog;
	}
	/**
	 * 设置提示文字及自定义提示
	 * @param notvTitle
	 * @param yestvTitle
	 */
	public void setOnText(String notvTitle,String yestvTitle){
		notv.setText(notvTitle);
		yestv.setText(yestvTitle);
	}
	public void setTitle(String dialogTitle){
		tv_mydialog_title.setText(dialogTitle);
	}
	public void setOnClickListener(onClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public interface onClickListener{
		void onNo();
		void onYes();
	}
}
