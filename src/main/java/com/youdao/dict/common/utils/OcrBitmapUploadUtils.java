/*
 * Sends a bitmap to an OCR web service and turns the JSON reply into word or paragraph boxes.
 * uploadOcrBitmap compresses the bitmap to JPEG and Base64-encodes it. It signs a short
 * fingerprint of that text with a timestamp salt, adds salt and sign to the caller's parameter
 * map, and builds the query URL through getCompletedUrlWithUrlParams. The Base64 text is POSTed as
 * the body, and the reply is parsed into WordBean or LineBean lists plus a text angle and an
 * orientation code. When a callback is given, success, a server error, an HTTP error or an
 * exception is each passed to OcrCallBack through Utils.runOnUiThread, after blocking network I/O
 * on the calling thread.
 */
package com.youdao.dict.common.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.ocr.LineBean;
import com.youdao.dict.common.ocr.WordBean;
import com.youdao.dict.env.Env;
import com.youdao.tools.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @Description: 上传bitmap的工具
 */
public class OcrBitmapUploadUtils {

	private static final String TAG = "OcrBitmapUploadUtils";
	/**连接超时*/
	private static final int TIME_OUT = 10 * 1000;
	/**编码类型*/
	private static final String CHARSET = "utf-8";

	/**
	 * Keys read from the caller's parameter map; "from" and "to" are sent both in the query string
	 * and as request headers.
	 */
	public static final String OCR_RESULT_TYPE = "type";
	public static final String OCR_LAN_FROM = "from";
	public static final String OCR_LAN_TO = "to";
	
	public static final String OCR_CLIENT = "clientele";
	public static final String OCR_SIGN = "sign";
	public static final String OCR_SALT = "salt";
	
	/**
	 * Orientation codes passed to onOcrSuccess; note that DOWN is 3 and RIGHT is 4.
	 */
	public static final int BITMAP_ORIENTATION_UP = 1;
	public static final int BITMAP_ORIENTATION_LEFT = 2;
	public static final int BITMAP_ORIENTATION_RIGHT = 4;
	public static final int BITMAP_ORIENTATION_DOWN = 3;
	
	/**
	 * android 上传文件到服务器
	 * @param requestURL 	请求的url
	 * @param textMap		请求参数
	 * @param bitmap		需要上传的bitmap
	 * @param callBack		ocr任务回调
	 */
	@SuppressWarnings("deprecation")
	public static void uploadOcrBitmap(String requestURL, Map<String, String> textMap, Bitmap bitmap, final OcrCallBack callBack) {
		// Stays -1 if an exception is thrown before a response arrives, so onOcrException then
		// receives -1 rather than an HTTP status.
		int resCode = -1;
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// The same JPEG bytes (quality 65) are saved in test mode, Base64-encoded for the
			// body, and their length is reported to onOcrSuccess as dataLen.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 65, bao);
			byte[] data = bao.toByteArray();
			// Test builds also keep a copy of each upload under a millisecond-named file; write
			// errors there are ignored and do not stop the upload.
			if(DictSetting.isOnTest()){
				FileOutputStream out = null;
				try{
					File imgFile =new  File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Youdao/ocr_imgs/");
					if(!imgFile.exists()){
						imgFile.mkdirs();
					}
					File img = new File(imgFile, System.currentTimeMillis()+".jpg");
					out = new FileOutputStream(img);
					out.write(data);
					out.close();
				}catch(Exception ex){
					if(out != null)
						try{
							out.close();
						}catch(Exception ex1){}
				}
			 }
			final int dataLen = data.length;
			long startTime = System.currentTimeMillis();
			// Base64.DEFAULT inserts line breaks, so the length used in the fingerprint below
			// counts those characters too.
			final String base64 = Base64.encodeToString(data, Base64.DEFAULT);
			YLog.d(TAG, "bitmap size: " + data.length/1024 +"kb," + "base64 consumedTime = " +(System.currentTimeMillis() - startTime));
			
			final long salt = System.currentTimeMillis();
			// sign is computed over a short fingerprint of the base64 payload
			String finalStr = base64;
			// For example, a 30-character payload gives its first 10 chars, then "30", then its
			// last 10 chars; a payload of 20 chars or fewer is used whole.
			if (base64.length() > 20) {
				finalStr = base64.substring(0,10);
				finalStr += base64.length();
				finalStr += base64.substring(base64.length()- 10,base64.length());
			}
			// The MD5 covers a fixed prefix, the fingerprint, the salt and a fixed suffix, so the
			// server can only check it against the same salt sent in the query.
			final String sign = StringUtils.convertToMD5Format("mdict" + finalStr + salt + "YOUR_OCR_SIGN_SECRET");
			// The caller's map is changed in place; reusing it for another upload overwrites salt
			// and sign with fresh values.
			textMap.put("salt",salt + "");
			textMap.put("sign", sign);
			// All map entries travel in the query string; the POST body carries only the Base64
			// text.
			URL url = new URL(getCompletedUrlWithUrlParams(requestURL, textMap));
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);// 设置编码
			conn.setRequestProperty("Content-Type", "text/plain");
			
			final String lanFrom = textMap.get(OCR_LAN_FROM);
			final String lanTo = textMap.get(OCR_LAN_TO);
			// A missing "type" entry throws here, and that is reported through onOcrException.
			final String resultType = textMap.get(OCR_RESULT_TYPE).trim();
			conn.addRequestProperty(OCR_LAN_FROM, lanFrom);
			conn.addRequestProperty(OCR_LAN_TO, lanTo);
			OutputStream os = conn.getOutputStream();
			// buffer大小为4kb
			byte[] bbuf = new byte[4096];
			// The Base64 text is copied to the connection in 4 KB chunks.
			ByteArrayInputStream bis = new ByteArrayInputStream(base64.getBytes("UTF-8"));
			int size = 0;
			while ((size = bis.read(bbuf)) != -1) {
				os.write(bbuf, 0, size);
			}
			os.flush();
			String result = "";

			resCode = conn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				// readLine drops line breaks, so a multi-line JSON reply is joined into one string
				// before parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String s = null;
				while ((s = reader.readLine()) != null) {
					result += s;
				}
				reader.close();
				YLog.d("OCRTakePhotoActivity", "first : result : " + result.toString());
				JSONObject json = new JSONObject(result);
				final String errorCode = json.optString("errorCode");
				// Only the string "0" counts as success; any other value, including a missing
				// errorCode (optString gives ""), takes the failure path with the HTTP status 200.
				if ("0".equals(errorCode)) {
					final String orientation = json.optString("orientation");
					final String textAngle = json.optString("textAngle");
					final ArrayList<LineBean> lineBeans;
					final ArrayList<WordBean> wordBeans;
					// If "resRegions" is absent this is null, and the length() call below throws
					// into the exception path.
					JSONArray jsonArray = json.optJSONArray("resRegions");
					// In "para" mode only lineBeans is filled and wordBeans is null; in every
					// other mode it is the reverse, so callers must check which list they got.
					if("para".equals(resultType)){
						lineBeans = new ArrayList<LineBean>();
						wordBeans = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							Rect rect = new Rect();
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							String boundingBox = jsonObject.optString("boundingBox");
							String tranContent = jsonObject.optString("tranContent");
							int lineSize = jsonObject.optInt("linesCount");
							// boundingBox is "x,y,width,height"; for example, "10,20,30,40" gives
							// Rect(10,20,40,60). Fewer than four numbers or a non-number throws
							// into the exception path.
							String[] boundingBoxArray = boundingBox.split(",");
							rect.left = Integer.parseInt(boundingBoxArray[0]);
							rect.top = Integer.parseInt(boundingBoxArray[1]);
							rect.right = rect.left + Integer.parseInt(boundingBoxArray[2]);
							rect.bottom = rect.top + Integer.parseInt(boundingBoxArray[3]);
							// Regions with zero or negative width or height are dropped.
							if(rect.height() > 0 && rect.width() > 0){
								lineBeans.add(new LineBean(tranContent,rect,lineSize));
							}
						}
					}else{
						lineBeans = null;
						wordBeans =new ArrayList<WordBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Rect rect = new Rect();
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							String boundingBox = jsonObject.optString("boundingBox");
							String word = jsonObject.optString("text");
							String[] boundingBoxArray = boundingBox.split(",");
							rect.left = Integer.parseInt(boundingBoxArray[0]);
							rect.top = Integer.parseInt(boundingBoxArray[1]);
							rect.right = rect.left + Integer.parseInt(boundingBoxArray[2]);
							rect.bottom = rect.top + Integer.parseInt(boundingBoxArray[3]);
							if(rect.height() > 0 && rect.width() > 0){
								wordBeans.add(new WordBean(word,rect));
							}
						}
					}
					final int tempOrientation;
					// Matching ignores case; an empty, missing or unknown orientation falls back
					// to UP.
					if("up".equals(orientation.toLowerCase())){
						tempOrientation = BITMAP_ORIENTATION_UP;
					}else if("left".equals(orientation.toLowerCase())){
						tempOrientation = BITMAP_ORIENTATION_LEFT;
					}else if("right".equals(orientation.toLowerCase())){
						tempOrientation = BITMAP_ORIENTATION_RIGHT;
					}else if("down".equals(orientation.toLowerCase())){
						tempOrientation = BITMAP_ORIENTATION_DOWN;
					}else{
						tempOrientation = BITMAP_ORIENTATION_UP;
					}
					// With no callback the parsed result is simply discarded.
					if(callBack != null){
						Utils.runOnUiThread(new Utils.UIRunnable<OcrCallBack>(callBack) {
							@Override
							protected void runInternal(OcrCallBack contextObj, Object... helper) {
								if(contextObj != null){
									// The extras arrive in this order: text angle string,
									// orientation code, JPEG byte count.
									contextObj.onOcrSuccess(wordBeans,lineBeans,textAngle,tempOrientation,dataLen);
								}
							}
						});
					}
				} else {
					final String errorcode = errorCode;
					final String errorMessage = json.optString("message");
					final int fResCode = resCode;
					if(callBack != null){
						Utils.runOnUiThread(new Utils.UIRunnable<OcrCallBack>(callBack) {
							@Override
							protected void runInternal(OcrCallBack contextObj, Object... helper) {
								if(contextObj != null){
									contextObj.onOcrFailure(fResCode, errorcode, errorMessage);
								}
							}
						});
					}
				}
				YLog.d("OCRTakePhotoActivity", "url = " + requestURL 
						+ ",bitmap  =( " + bitmap.getWidth() + "," + bitmap.getHeight() + ")");
				YLog.d("OCRTakePhotoActivity", "result : " + result.toString());
			} else {
				// Any status other than 200, including other 2xx codes, is treated as a failure.
				final int fResCode = resCode;
				if(callBack != null){
					// A non-200 status reports null error code and message.
					Utils.runOnUiThread(new Utils.UIRunnable<OcrCallBack>(callBack) {
						@Override
						protected void runInternal(OcrCallBack contextObj, Object... helper) {
							if(contextObj != null){
								contextObj.onOcrFailure(fResCode, null, null);
							}
						}
					});
				}
			}
			conn.disconnect();
		} catch (final Exception e) {
			// resCode here is either -1 or the HTTP status already read, depending on where the
			// exception happened.
			final int fResCode = resCode;
			if(callBack != null){
				final String fE = e.toString();
				Utils.runOnUiThread(new Utils.UIRunnable<OcrCallBack>(callBack ,resCode ,e) {
					@Override
					protected void runInternal(OcrCallBack contextObj, Object... helper) {
						if(contextObj != null){
							contextObj.onOcrException(fResCode, fE);
						}
					}
				});
			}
			e.printStackTrace();
		} finally {
			// Runs on every path; on the normal path disconnect is already called once above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getCompletedUrlWithUrlParams(String url, Map<String, String> textMap) {
		StringBuilder params = new StringBuilder();
		if (textMap != null) {
			for (String key : textMap.keySet()) {
				params.append("&");
				params.append(key);
				params.append("=");
				params.append(URLEncoder.encode(textMap.get(key)));
			}
		}
		if (!url.contains("?")) {
			url += "?";
		}
		url += Env.agent().getCommonInfoWithoutAnd() + params.toString();
		YLog.d("imei", "imei : s = " + url);
		return url;
	}
	
	
	
	/**
	 * Implementations get their results on the UI thread; extra values come through the varargs
	 * and are defined by the caller, as onOcrSuccess shows.
	 */
	public interface OcrCallBack{
		/**
		 * @Description:在ui线程回调
		 * @param responseCode 网络请求返回的code码
		 * @param exceptionMessage 抛出异常的描述
		 */
		public void onOcrException(int responseCode,String exceptionMessage,Object... param);
		
		/**
		 * Called when the server answers 200 but with a non-"0" errorCode (both strings from the
		 * reply), or with a non-200 status and both strings null.
		 */
		public void onOcrFailure(int responseCode,String errorCode,String errorMessage ,Object... param);
		
		/**
		 * Exactly one of the two lists is non-null, chosen by the "type" parameter of the request.
		 */
		public void onOcrSuccess(ArrayList<WordBean> wordBeans,ArrayList<LineBean> lineBeans,Object... param);
	}
}
