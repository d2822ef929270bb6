/*
 * Tells a server that evidence is being collected, and reports every failure as RenkeException.
 * The model is serialized to JSON, and its MD5 digest is sent in a "sign" header. The same JSON
 * string is posted to the given URL. The reply must be non-empty and parse to a NoticeResultModel
 * with ResultNo 1.
 */
package com.pelsabex.service;

import android.util.Log;

import com.pelsabex.entity.EvidenceAppFileModel;
import com.pelsabex.entity.EvidenceBaseModel;
import com.pelsabex.entity.NoticeResultModel;
import com.pelsabex.exception.RenkeException;
import com.pelsabex.util.EncryptMD5;
import com.pelsabex.util.ExceptionUtil;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class EvidenceLocalHandleService {

	
	
	/**
	 * 正在采集证据业务通知 
	 * @param url
	 * @param evidenceModel
	 * @throws RenkeException 
	 */
	public static void evidHandleNotice(String url, EvidenceBaseModel evidenceModel) throws RenkeException{
		
		if(evidenceModel == null){
			throw new RenkeException("存证通知参数不能为空");
		}
		
		String dataJson = JSONUtil.obj2Json(evidenceModel);
		// The digest is taken over the exact string that is posted, so the receiver can recompute
		// it from the body it gets.
		String sign = EncryptMD5.MD5(dataJson);
		
		Map<String, String> headParamMap = new HashMap<String, String>();
		
		headParamMap.put("sign", sign);
		
		try {
			
			HttpUtil httpUtil = ImApplication.getHttpClient();
			String responseStr = httpUtil.httpPost(url, dataJson, headParamMap);
			
			// An empty or whitespace-only reply fails here, before JSON parsing is attempted.
			if(responseStr == null || responseStr.trim().isEmpty()){
				throw new RenkeException("存证通知返回结果为空");
			}
			
			NoticeResultModel resultModel = JSONUtil.json2Obj(responseStr, NoticeResultModel.class);
			
			// Any ResultNo other than 1 fails, and the server's ResultMsg is appended to the
			// message.
			if(1 != resultModel.getResultNo()){
				throw new RenkeException("存证通知接口处理失败：" + resultModel.getResultMsg());
			}
			
		} catch(RenkeException re) {
			
			// RenkeExceptions from the checks above are rethrown unchanged so their messages
			// survive. Any other error, such as a parse failure, is logged and replaced by a
			// generic RenkeException.
			throw re;
			
		} catch (Exception e) {
			
			Log.e("TAG", ExceptionUtil.printStack2String(e));
			
			throw new RenkeException("存证通知接口处理异常");
		}
		
	}
	
	/**
	 * Builds an app-file model with a category id and file name, sends it, and swallows any
	 * exception.
	 */
	public static void main(String[] args) {
		
		EvidenceBaseModel data = new EvidenceAppFileModel();
		
		data.setEvidenceCategoryId("23");
		data.setFileName("12300000000_1111.txt");
		
		try {
			EvidenceLocalHandleService.evidHandleNotice("http://....", data);
		} catch (RenkeException e) {
			
		} catch (Exception e) {
		}
		
	}
	

}
