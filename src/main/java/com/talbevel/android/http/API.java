/*
 * Sends requests to SERVER_HOST with OkHttp and reports each result to the Handler that owns the
 * caller's Message. Endpoint helpers fill a field map, choose a Gson reply type and a path from
 * Method, and pass through excuteHttpPost, which adds the stored token, into excuteHttpWithFile.
 * That method logs the request, posts a REQUEST_BEGIN copy, builds a GET or multipart POST and
 * enqueues it. The callback parses the reply into a BaseEntity and sends the same msg with what
 * set to REQUEST_SUCCESS, REQUEST_LOGIN or REQUEST_FAIL. Every caller must hand in a Message that
 * has a target Handler.
 */
package com.talbevel.android.http;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talbevel.android.base.App;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.bean.LoginCodeBean;
import com.talbevel.android.bean.UpdateBean;
import com.talbevel.android.bean.UserInfoBean;
import com.talbevel.android.bean.home.CityBean;
import com.talbevel.android.bean.home.CityDetailBean;
import com.talbevel.android.bean.home.CodeBean;
import com.talbevel.android.bean.home.GetImgBean;
import com.talbevel.android.bean.home.IndexBean;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.bean.home.PhotoAdBean;
import com.talbevel.android.bean.home.ProvinceBean;
import com.talbevel.android.bean.home.SelectCityBean;
import com.talbevel.android.bean.home.UviBean;
import com.talbevel.android.bean.study.HotBean;
import com.talbevel.android.utils.GsonUtil;
import com.talbevel.android.utils.L;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class API {

	private static final String TAG = "API";
	public static final String SERVER_HOST = "http://app.backend.example/";
	/**
	 * Values for Message.what seen by the caller's Handler: REQUEST_BEGIN arrives first, then the
	 * original msg with one of the result codes.
	 */
	public static final int REQUEST_SUCCESS = 1;//联网成功
	public static final int REQUEST_FAIL = 2;//联网失败
	public static final int REQUEST_BEGIN = 3;//联网开始
	public static final int REQUEST_NO_NETWORK = 4;//无网络
	public static final int REQUEST_LOGIN = 5;//需要重新登录
	private static final String CHECKPATCH = "";
	/**
	 * Used only to write the request log in excuteHttpWithFile.
	 */
	private static Tool tool = new Tool();

	/**
	 * Builds a new client on every call, with 8-second connect, write and read timeouts, so each
	 * request gets its own client instance.
	 */
	public static OkHttpClient getOKHTTP() {
		synchronized (API.class) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(8, TimeUnit.SECONDS);
			builder.writeTimeout(8, TimeUnit.SECONDS);
			builder.readTimeout(8, TimeUnit.SECONDS);
			return builder.build();
		}
	}

	/**
	 * The query is encodeParams output, whose pairs each end in "&", followed directly by device=2
	 * and the optional token; e.g. {"id":"5"} with hasToken false gives host?id=5&device=2.
	 */
	private static void excuteHttpGet(final Message msg, final String tag, String host, HashMap<String, String> datas,
			final Type type, boolean hasToken) {
		String url = SERVER_HOST + host;
		String encodeParams = encodeParams(datas);
		url = url + "?" + encodeParams + getCommParams(hasToken);
		excuteHttp(msg, tag, Method.GET, type, url,null);
	}

	/**
	 * A null map is replaced by a new one; otherwise the token is added into the caller's own map
	 * by putAll. Unlike the GET path, POST adds no device field, only the token when hasToken is
	 * true.
	 */
	public static void excuteHttpPost(final Message msg, final String tag, final Type type, String host,
			HashMap<String, String> datas, boolean hasToken) {
		String url = SERVER_HOST + host;
		if (datas == null) {
			datas = new HashMap<String, String>();
		}
		datas.putAll(getCommParamsWithMap(hasToken));
		excuteHttp(msg, tag, Method.POST, type, url, datas);
	}

	/**
	 * Same as excuteHttpPost, but each file in fileArray is sent as an extra multipart part named
	 * fileType with content type mediaType.
	 */
	private static void excuteHttpPostWithFile(final Message msg, final String tag, final Type type, String host,
			HashMap<String, String> datas, boolean hasToken, MediaType mediaType, String fileType, File[] fileArray) {
		String url = SERVER_HOST + host;
		if (datas == null) {
			datas = new HashMap<String, String>();
		}
		datas.putAll(getCommParamsWithMap(hasToken));
		excuteHttpWithFile(msg, tag, Method.POST, type, url, datas, mediaType, fileType, fileArray);
	}

	/**
	 * Passes no media type, part name or files, so the POST body holds only the form fields.
	 */
	public static void excuteHttp(final Message msg, final String tag, final int method, final Type type, String url,
			HashMap<String, String> datas) {
		excuteHttpWithFile(msg, tag, method, type, url, datas,null,null,null);
	}

	/** 
	* @param msg 
	* @param tag 所在模块
	* @param method 请求方式
	* @param type 返回参数
	* @param url 链接
	* @param datas 参数
	* @param mediaTypeIn 请求类型 头部信息
	* @param fileType 文件类别 filename
	* @param fileArray 文件
	*/ 
	public static void excuteHttpWithFile(final Message msg, final String tag, final int method, final Type type, String url,
			HashMap<String, String> datas,MediaType mediaTypeIn,String fileType, File[] fileArray) {
		// token stays out of the logs
		HashMap<String, String> logDatas = null;
		// The copy is taken so that removing the token for logging leaves the map that will be
		// sent unchanged.
		if (datas != null) {
			logDatas = new HashMap<String, String>(datas);
			logDatas.remove("token");
		}
		L.v(TAG, tag, url);
		L.v(TAG, tag, logDatas == null ? "null" : logDatas.toString());
		
		//写日志到本地（App 私有目录，其他应用读不到）
		String code = tag+ ","+ url+ ","+(logDatas==null? "null":logDatas.toString());
		// Each request writes its tag, url and token-less fields to log.txt in the uvlook folder
		// of the app's files directory through Tool.writeTxtToFile.
		String path =App.mContext.getFilesDir().getPath()+"/uvlook/";
		String txt = "log"+".txt";
		tool.writeTxtToFile(code, path, txt);
		
		// Results go back only through this Handler; a Message with no target leaves handler null,
		// and the sendMessage just below throws.
		final Handler handler = msg.getTarget();
		// A separate Message is needed because msg itself is sent later with the result. The copy
		// carries arg1, arg2 and the same Bundle so the Handler can tell which request began.
		Message beginMsg = new Message();
		beginMsg.what = REQUEST_BEGIN;
		beginMsg.arg1 = msg.arg1;
		beginMsg.arg2 = msg.arg2;
		beginMsg.setData(msg.getData());
		handler.sendMessage(beginMsg);
		
		// Request.Builder defaults to GET, so for GET the url, which already carries its query, is
		// all that is needed.
		Request.Builder	 reqBuilder = new Request.Builder().url(url);
		//get请求和post请求
		if (method == Method.GET) {
			L.e(TAG, "method", "GET" + url);
		} else if (method == Method.POST) {
			// Every POST is multipart form data, even without files. A null value is sent as an
			// empty string so its key still reaches the server.
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (datas != null && datas.size() > 0) {
				Set<String> keySet = datas.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String datasName = iterator.next();
					String value = datas.get(datasName);
					if (value != null) {
						builder.addFormDataPart(datasName, value);
					} else {
						builder.addFormDataPart(datasName, "");
					}
				}
			}
			// Null entries in fileArray are skipped; each file part has no file name and uses
			// mediaTypeIn as its content type.
			if(fileArray!=null && fileArray.length>0){
				for (File file : fileArray) {
					if(file!=null){
						builder.addFormDataPart(fileType, null, RequestBody.create(mediaTypeIn, file));
					}
				}
			}
			reqBuilder.post(builder.build());
		}
		// enqueue returns at once and the callbacks run on an OkHttp worker thread, so results
		// reach the UI only as messages to handler.
		Call call = getOKHTTP().newCall(reqBuilder.build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				L.e(TAG, "fail", "fail getData");
				// failure(e) gives the Handler a BaseEntity carrying the exception text, the same
				// shape as a failed server reply.
				if (e != null) {
					msg.obj = failure(e);
				}
				msg.what = REQUEST_FAIL;
				handler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) {
				L.e(TAG, "onResponse", "onResponse getData");
				try {
					L.e(TAG, "parseNetworkResponse", "have get datas");
					String responseString = new String(response.body().bytes(), "utf-8");
					L.e(TAG, "parseNetworkResponse json:", responseString);
					// The body is parsed into the caller's Type. A non-JSON body throws into the
					// catch below, and an empty body parses to null, which fails the instanceof
					// check and is sent as REQUEST_FAIL with obj null.
					BaseEntity body = GsonUtil.getGson().fromJson(responseString, type);
					if ((response == null) || (!(body instanceof BaseEntity))) {
						msg.what = REQUEST_FAIL;
						msg.obj = body;
						handler.sendMessage(msg);
					} else {
						// Server code "0" means success and "6" means the user must log in again;
						// any other code is a failure. A reply with no code field throws a
						// NullPointerException here, which the catch turns into REQUEST_FAIL.
						if (body.code.equals("0")) {
							msg.what = REQUEST_SUCCESS;
							msg.obj = body;
							handler.sendMessage(msg);
							L.e(TAG, "success", "success", body.desc);
						}else if(body.code.equals("6")){
							msg.what = REQUEST_LOGIN;
							msg.obj = body;
							handler.sendMessage(msg);
							L.e(TAG, "success", "success", body.desc);
						} else {
							msg.what = REQUEST_FAIL;
							msg.obj = body;
							handler.sendMessage(msg);
							L.e(TAG, " ese fail", "fail getData", body.desc);
						}
					}
				} catch (Exception e) {
					// Any error while reading or parsing the reply, or while routing on its code,
					// ends as a single REQUEST_FAIL carrying failure(e).
					e.printStackTrace();
					L.v(tag, "error:");
					msg.what = REQUEST_FAIL;
					msg.obj = failure(e);
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 请求本身失败（网络、回复不是 JSON）时的回复，和服务器的失败回复一样是 BaseEntity，desc 是错误说明
	 */
	private static BaseEntity failure(Exception e) {
		BaseEntity entity = new BaseEntity();
		entity.desc = e.toString();
		return entity;
	}

	/**
	 * Pairs with an empty key or value are dropped and only values are URI-encoded; every kept
	 * pair ends in "&", e.g. {"q":"a b"} gives "q=a%20b&". A null or empty map gives "", and pair
	 * order follows HashMap iteration order.
	 */
	public static String encodeParams(HashMap<String, String> params) {
		String strParams = "";
		if (params != null && params.size() > 0) {
			L.v(TAG, "encodeParams", params.toString());
			Set<String> keySet = params.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = params.get(key);
				if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
					strParams += key + "=" + Uri.encode(value) + "&";
				}
			}
		}
		return strParams;
	}
	/**
	 * Always starts with device=2. The token is appended as stored, without encoding, and with an
	 * empty default it becomes "&token=".
	 */
	private static String getCommParams(boolean hasToken) {
		StringBuffer buf = new StringBuffer();
		buf.append("device=2");
		if (hasToken) {
			buf.append("&token=" + ShareUtils.getParam(App.mContext, "token", ""));
		}
		return buf.toString();
	}

	/**
	 * Maps "token" to the stored value, or to the empty default when none is stored. With hasToken
	 * false the map is empty and putAll adds nothing.
	 */
	private static HashMap getCommParamsWithMap(boolean hasToken) {
		HashMap param = new HashMap();
		if (hasToken) {
			param.put("token", ShareUtils.getParam(App.mContext, "token", ""));
		}
		return param;
	}

	/**
	 * Skips empty keys and values, so optional fields can be passed without checks; the endpoint
	 * helpers below use put directly, so their null values reach the body as empty strings.
	 */
	public static void putData(HashMap<String, String> params, String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		params.put(key, value);
	}

	/**
	 * The same empty-key and empty-value rule, applied directly to a multipart builder.
	 */
	public static void putData(MultipartBody.Builder builder, String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		builder.addFormDataPart(key, value);
	}
	/**
	 * The tag is used only in logs and the log file, so the two getPhoneCode overloads share a tag
	 * while using different paths and reply types.
	 */
	public static void getPhoneCode(Message msg,String phone,String from,String secretkey, String code){
		Type type = new TypeToken<CodeBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("from", from);
		params.put("code", code);
		params.put("secretkey", secretkey);
		// Every helper passes hasToken true, so the token field is always sent, as an empty string
		// when none is stored.
		excuteHttpPost(msg, "getPhoneCode", type, Method.LOGIN_CODE, params,true);
	}
	public static void getPhoneLogin(Message msg,String phone,String code){
		Type type = new TypeToken<LoginBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The code argument is sent under the field name "captcha".
		params.put("captcha", code);
		excuteHttpPost(msg, "getPhoneLogin", type, Method.LOGIN_NET, params,true);
	}
	public static void getWxLogin(Message msg,String unionid,String nickname,String headerimg){
		Type type = new TypeToken<LoginBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		// unionid is sent under the field name "openid".
		params.put("openid", unionid);
		params.put("nickname", nickname);
		params.put("headerimg", headerimg);
		excuteHttpPost(msg, "getWxLogin", type, Method.WX_LOGIN, params,true);
	}
	public static void getWxLoginPhone(Message msg,String unionid,String nickname,String phone , String code, String headerimg){
		Type type = new TypeToken<LoginBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", unionid);
		params.put("nickname", nickname);
		params.put("phone", phone);
		params.put("captcha", code);
		params.put("headerimg", headerimg);
		excuteHttpPost(msg, "getWxLoginPhone", type, Method.WX_LOGIN_PHONE, params,true);
	}
	public static void getProvince(Message msg){
		Type type = new TypeToken<ProvinceBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		excuteHttpPost(msg, "getProvince", type, Method.GET_PROVINCE, params,true);
	}
	public static void getVersion(Message msg){
		Type type = new TypeToken<UpdateBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		excuteHttpPost(msg, "getVersion", type, Method.UPDATE_VERSION, params,true);
	}
	public static void getPhoneCode(Message msg){
		Type type = new TypeToken<LoginCodeBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		excuteHttpPost(msg, "getPhoneCode", type, Method.GET_PHONE_CODE, params,true);
	}
	public static void getPhotoAd(Message msg,String language){
		Type type = new TypeToken<PhotoAdBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", language);
		excuteHttpPost(msg, "getPhotoAd", type, Method.GET_PHOTO_AD, params,true);
	}
	public static void getProvinceCity(Message msg,String pr_id){
		Type type = new TypeToken<CityBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pr_id", pr_id);
		excuteHttpPost(msg, "getProvinceCity", type, Method.GET_CITY, params,true);
	}
	public static void getSelectCity(Message msg,String pr_name){
		Type type = new TypeToken<SelectCityBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", pr_name);
		excuteHttpPost(msg, "getSelectCity", type, Method.SET_CITY_LIST, params,true);
	}
	public static void getUserInfo(Message msg,String userid){
		Type type = new TypeToken<UserInfoBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		excuteHttpPost(msg, "getUserInfo", type, Method.GET_USERINFO, params,true);
	}
	public static void delUser(Message msg,String userid){
		Type type = new TypeToken<UserInfoBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// Logged as "delUserInfo" and parsed as UserInfoBean, like getUserInfo.
		excuteHttpPost(msg, "delUserInfo", type, Method.DEL_USER, params,true);
	}
	/** 
	* @param msg 
	* @param type 设置类型
	* @param userid 用户ID
	* @param text 设置内容
	*/ 
	public static void setUserInfo(Message msg,String type,String userid,String text){
		// Named type1 because the String parameter type is the kind of setting; the kind is also
		// appended to the log tag, e.g. "nick" gives "setUserInfonick". The text goes under
		// "label".
		Type type1 = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("userid", userid);
		params.put("label", text);
		excuteHttpPost(msg, "setUserInfo"+type, type1, Method.SET_INFO, params,true);
	}
	/** 
	* @param msg 
	* @param userid 用户ID
	* @param queid 问题ID
	* @param ansId 答案ID
	*/ 
	public static void setUserInfoMSG(Message msg,String userid,String queid,String ansId){
		Type type1 = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("queid", queid);
		params.put("ansid", ansId);
		excuteHttpPost(msg, "setUserInfoMSG", type1, Method.SET_INFO_MSG, params,true);
	}
	/** 
	* @param msg 
	* @param userid 用户ID
	* @param suggestion 建议
	* @param contact 联系方式
	*/ 
	public static void submitSuggestion(Message msg,String userid,String suggestion,String contact){
		Type type1 = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("suggestion", suggestion);
		params.put("contact", contact);
		excuteHttpPost(msg, "addSuggestion", type1, Method.SET_USER_SUGGESTION, params,true);
	}
	/** 
	* @param msg 
	* @param type 设置名
	* @param userid 用户ID
	* @param sex 性别
	* @param age 年龄
	*/ 
	public static void setUserAge(Message msg,String type,String userid,String sex,String age){
		// Uses the same SET_INFO path as setUserInfo but sends sex and age instead of label.
		Type type1 = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("userid", userid);
		params.put("sex", sex);
		params.put("age", age);
		excuteHttpPost(msg, "setUserInfo"+type, type1, Method.SET_INFO, params,true);
	}
	public static void getUserAva(Message msg, String userid){
		Type type1 = new TypeToken<GetImgBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		excuteHttpPost(msg, "getUserAva", type1, Method.GET_USER_AVA, params,true);
	}
	public static void getIndexList(Message msg){
		Type type = new TypeToken<IndexBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		excuteHttpPost(msg, "getIndexList", type, Method.GET_INDEX_LIST, params,true);
	}
	public static void getCitySky(Message msg,String lat,String lon){
		Type type = new TypeToken<CityDetailBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lat", lat);
		// lon is sent under the field name "lng".
		params.put("lng", lon);
		excuteHttpPost(msg, "getCitySky", type, Method.GET_SKY, params,true);
	}
	public static void getCitySkyUvi(Message msg,String addr,String sunRise,String lat,String lng,String timezone){
		Type type = new TypeToken<UviBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addr", addr);
		params.put("sunRise", sunRise);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("timezone", timezone);
		excuteHttpPost(msg, "getCitySkyUvi", type, Method.GET_SKY_UVI, params,true);
	}
	public static void getHotList(Message msg){
		Type type = new TypeToken<HotBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		excuteHttpPost(msg, "getHotList", type, Method.GET_HOT_LIST, params,true);
	}
	public static void getFollowList(Message msg,String userid){
		// Parsed with the same HotBean type as getHotList.
		Type type = new TypeToken<HotBean>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		excuteHttpPost(msg, "getFollowList", type, Method.GET_FOLLOW_LIST, params,true);
	}
	/** 
	* @param msg 
	* @param labelId 要关注的话题ID
	* @param userId 当前用户唯一标示
	*/ 
	public static void setTopicFollow(Message msg,String labelId,String userId){
		Type type = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		// Following and unfollowing send the same fields and differ only in the Method path.
		params.put("labelid", labelId);
		params.put("userid", userId);
		excuteHttpPost(msg, "setTopicFollow", type, Method.SET_ADD_TOPIC, params,true);
	}
	/** 
	* @param msg 
	* @param labelId 要取消关注的话题ID
	* @param userId 当前用户唯一标示
	*/ 
	public static void delTopicFollow(Message msg,String labelId,String userId){
		Type type = new TypeToken<BaseEntity>() {}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("labelid", labelId);
		params.put("userid", userId);
		excuteHttpPost(msg, "delTopicFollow", type, Method.SET_DEL_TOPIC, params,true);
	}




}
