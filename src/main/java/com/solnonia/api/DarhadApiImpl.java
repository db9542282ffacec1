package com.solnonia.api;

import com.solnonia.common.Contract;
import com.solnonia.detail.AttachModel;
import com.solnonia.detail.DetailJcCarInfoModel;
import com.solnonia.detail.DetailJcInfoModel;
import com.solnonia.detail.FeedBackModel;
import com.solnonia.fragment.homepage.inhome.address.CityModel;
import com.solnonia.fragment.homepage.inhome.address.CountryModel;
import com.solnonia.fragment.inhome.classification.FirstLevelModel;
import com.solnonia.fragment.inhome.slider.SliderModel;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.mine.AppVersionModel;
import com.solnonia.mine.SystemParamsModel;
import com.solnonia.publish.PublishCarModel;
import com.solnonia.publish.PublishMsgModel;
import com.solnonia.secondlevel.JcCarInfoModel;
import com.solnonia.secondlevel.JcInfoModel;
import com.solnonia.secondlevel.SecondLevelTypeModel;
import com.solnonia.useraccount.UserInfoModel;
import com.solnonia.utils.JsonUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Each call is one HTTP request to Contract.SERVER + "api/" + the call's name, its arguments sent
 * as a form. The reply is a JSON object whose "success" tells the outcome and whose "message" is
 * the reason of a refusal. A refusal or a network failure sets Contract.ERROR_MESSAGE and gives
 * null or false.
 */
public class DarhadApiImpl implements DarhadAPI {

	private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
	private static DarhadApiImpl instance;

	private DarhadApiImpl() {
	}

	public static synchronized DarhadApiImpl getInstance() {
		if (instance == null) {
			instance = new DarhadApiImpl();
		}
		return instance;
	}

	/**
	 * Posts bytes to the server and returns its reply when it succeeded, else null.
	 */
	private JSONObject send(String path, String contentType, byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Contract.SERVER + path)
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();
			JSONObject reply = new JSONObject(new String(readAll(connection.getInputStream()),
					"UTF-8"));
			connection.disconnect();
			if (reply.optBoolean("success")) {
				return reply;
			}
			Contract.ERROR_MESSAGE = reply.optString("message");
		} catch (Exception e) {
			Contract.ERROR_MESSAGE = NETWORK_ERROR;
		}
		return null;
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		is.close();
		return bytes.toByteArray();
	}

	/**
	 * One call with its arguments as name, value pairs; a null value is sent as "".
	 */
	private JSONObject call(String name, Object... params) {
		StringBuilder form = new StringBuilder();
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i] == null) {
					continue;
				}
				Object value = params[i + 1] == null ? "" : params[i + 1];
				form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
			return send("api/" + name, "application/x-www-form-urlencoded",
					form.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A call whose reply holds a model or a list of models under key, built by JsonUtil.
	 */
	private Object model(String key, String name, Object... params) {
		JSONObject reply = call(name, params);
		if (reply == null) {
			return null;
		}
		Object model = JsonUtil.objectFromJson(reply.opt(key), key);
		if (model == null) {
			Contract.ERROR_MESSAGE = NETWORK_ERROR;
		}
		return model;
	}

	/**
	 * The fields of a model as name, value pairs, to send it as a form.
	 */
	private static Object[] fieldsOf(Object model) {
		Field[] fields = model.getClass().getDeclaredFields();
		Object[] params = new Object[fields.length * 2];
		try {
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isStatic(fields[i].getModifiers())) {
					fields[i].setAccessible(true);
					params[i * 2] = fields[i].getName();
					params[i * 2 + 1] = fields[i].get(model);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}

	private String url(String name) {
		JSONObject reply = call(name);
		return reply == null ? null : reply.optString("url");
	}

	private boolean ok(String name, Object... params) {
		return call(name, params) != null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<FirstLevelModel> getFirstLevelList() {
		return (List<FirstLevelModel>) model("FirstLevelModel", "firstLevelList");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<FirstLevelModel> getfirstLevelPublishTypeList() {
		return (List<FirstLevelModel>) model("FirstLevelModel", "firstLevelPublishTypeList");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SecondLevelTypeModel> getChildTypeModels(String parentId) {
		return (List<SecondLevelTypeModel>) model("childtype", "childTypes", "parentId", parentId);
	}

	/**
	 * @param type "0" for the home slider, "1" for a category's
	 * @param customcity the area code, "" for every area
	 * @param position the category id of a category's slider
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SliderModel> getSliderModels(String type, String customcity, String position) {
		return (List<SliderModel>) model("slider", "sliders", "type", type, "area", customcity,
				"category", position);
	}

	@Override
	public String getAboutNotice() {
		return url("aboutNotice");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CityModel> getCityModels() {
		return (List<CityModel>) model("city", "cities");
	}

	@Override
	public String getRegisterNotice() {
		return url("registerNotice");
	}

	@Override
	public String getHelpNotice() {
		return url("helpNotice");
	}

	/**
	 * Its caller passes the category id, the page counted from 1, the area code, the type code,
	 * the sort (0 smart, 1 newest, 2 most viewed) and a keyword.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<JcInfoModel> getJcInfos(String categoryId, String page, String areaCode,
			String typeCode, int sort, String keyword) {
		return (List<JcInfoModel>) model("JcInfo", "jcInfos", "category", categoryId, "page",
				Integer.parseInt(page) - 1, "area", areaCode, "typeCode", typeCode, "sort", sort,
				"keyword", keyword);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CountryModel> getCountryMoedls(String parentId) {
		return (List<CountryModel>) model("country", "countries", "cityId", parentId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DetailJcInfoModel getDetailJcInfoById(String id) {
		JSONObject reply = call("detailJcInfo", "id", id);
		if (reply == null) {
			return null;
		}
		DetailJcInfoModel detail = new DetailJcInfoModel();
		detail.setJcInfoModel((JcInfoModel) JsonUtil.objectFromJson(reply.opt("JcInfo"), "JcInfo"));
		detail.setAttachModels((List<AttachModel>) JsonUtil.objectFromJson(
				reply.opt("AttachModel"), "AttachModel"));
		return detail;
	}

	/**
	 * Takes the same arguments as getJcInfos.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<JcCarInfoModel> getJcCarInfos(String categoryId, String page, String areaCode,
			String typeCode, int sort, String keyword) {
		return (List<JcCarInfoModel>) model("JcCarInfo", "jcCarInfos", "category", categoryId,
				"page", Integer.parseInt(page) - 1, "area", areaCode, "typeCode", typeCode, "sort",
				sort, "keyword", keyword);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DetailJcCarInfoModel getDetailJcCarInfoById(String id) {
		JSONObject reply = call("detailJcCarInfo", "id", id);
		if (reply == null) {
			return null;
		}
		DetailJcCarInfoModel detail = new DetailJcCarInfoModel();
		detail.setJcCarInfoModel((JcCarInfoModel) JsonUtil.objectFromJson(reply.opt("JcCarInfo"),
				"JcCarInfo"));
		detail.setAttachModels((List<AttachModel>) JsonUtil.objectFromJson(
				reply.opt("AttachModel"), "AttachModel"));
		return detail;
	}

	@Override
	public boolean regist(String userName, String password) {
		return ok("regist", "phone", userName, "password", password);
	}

	@Override
	public String registerNotice() {
		return getRegisterNotice();
	}

	@Override
	public boolean login(String userName, String password) {
		return ok("login", "phone", userName, "password", password);
	}

	@Override
	public boolean changePassWord(String userName, String oldPassword, String newPassword) {
		return ok("changePassword", "phone", userName, "oldPassword", oldPassword, "newPassword",
				newPassword);
	}

	@Override
	public boolean changeDefaultPassword(String userName, String newPassword) {
		return ok("resetPassword", "phone", userName, "newPassword", newPassword);
	}

	@Override
	public UserInfoModel getUserInfo(String userId) {
		return (UserInfoModel) model("UserInfoModel", "userInfo", "phone", userId);
	}

	@Override
	public boolean updateUserInfo(UserInfoModel userInfoModel) {
		return ok("updateUserInfo", fieldsOf(userInfoModel));
	}

	/**
	 * Pages count from 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SearchJcInfo> myIssueInfo(String userId, int page) {
		return (List<SearchJcInfo>) model("myInfoList", "myInfos", "phone", userId, "page", page);
	}

	/**
	 * Pages count from 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SearchJcInfo> searchJcInfos(String searchContent, int page) {
		return (List<SearchJcInfo>) model("searchInfoList", "search", "keyword", searchContent,
				"page", page);
	}

	@Override
	public boolean postPublishMsg(PublishMsgModel publishMsgModel) {
		return ok("publishMsg", fieldsOf(publishMsgModel));
	}

	@Override
	public boolean postPublishCar(PublishCarModel publishCarModel) {
		return ok("publishCar", fieldsOf(publishCarModel));
	}

	/**
	 * Its caller passes the reply type ("1" message, "2" car), the post id, the text and the
	 * user's phone.
	 */
	@Override
	public boolean saveFeedback(String replyType, String postId, String content, String phone) {
		return ok("saveFeedback", "type", replyType, "postId", postId, "content", content,
				"phone", phone);
	}

	/**
	 * The posts that have replies; pages count from 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SearchJcInfo> getFeedbackList(int curPage) {
		return (List<SearchJcInfo>) model("infoList", "feedbackList", "page", curPage);
	}

	/**
	 * Its caller passes the reply type ("1" message, "2" car) and the post id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<FeedBackModel> getFeedBackById(String replyType, String postId) {
		return (List<FeedBackModel>) model("FeedBackModel", "feedbacks", "type", replyType,
				"postId", postId);
	}

	@Override
	public String getPublishNote() {
		return url("publishNote");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SystemParamsModel> getSystemParams() {
		return (List<SystemParamsModel>) model("SystemParamsModel", "systemParams");
	}

	@Override
	public AppVersionModel update() {
		return (AppVersionModel) model("AppVersionModel", "version");
	}

	/**
	 * Uploads each picture file and returns the names the server keeps them under, joined by
	 * commas; files that don't exist are left out. Null when an upload fails.
	 */
	public String postImg(List<File> files) {
		StringBuilder names = new StringBuilder();
		for (File file : files) {
			if (file == null || !file.isFile()) {
				continue;
			}
			try {
				FileInputStream is = new FileInputStream(file);
				JSONObject reply = send("api/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"),
						"application/octet-stream", readAll(is));
				if (reply == null) {
					return null;
				}
				names.append(names.length() == 0 ? "" : ",").append(reply.optString("fileName"));
			} catch (java.io.IOException e) {
				Contract.ERROR_MESSAGE = e.getMessage();
				return null;
			}
		}
		return names.toString();
	}
}
