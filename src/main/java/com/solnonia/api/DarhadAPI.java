/*
 * Declares every server operation the app needs, with no networking or implementation shown here.
 * Read calls return category trees, sliders, notices, cities and countries, paged listings and
 * detail records. Write calls such as register, login, password change, profile update, publishing
 * and feedback report success as a boolean. Listing and search calls take a page number, so
 * callers ask for further pages with the same filters.
 */
package com.solnonia.api;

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

import java.util.List;

public interface DarhadAPI {

	/**
	 * Top-level categories; their ids are what getChildTypeModels expects as parentId.
	 */
	List<FirstLevelModel> getFirstLevelList();

	/**
	 * Same model type as getFirstLevelList, kept as a separate list for the publish flow.
	 */
	List<FirstLevelModel> getfirstLevelPublishTypeList();

	/**
	 * 获取二级目录数据
	 * 
	 * @param parentId 一级目录id
	 */
	List<SecondLevelTypeModel> getChildTypeModels(String parentId);

	/**
	 * 获取轮播列表
	 */
	List<SliderModel> getSliderModels(String type, String customcity, String position);

	/**
	 * 获取关于我们的信息
	 */
	String getAboutNotice();

	/**
	 * 获取城市信息
	 */
	List<CityModel> getCityModels();

	/**
	 * Notice text as a single string, with no arguments.
	 */
	String getRegisterNotice();

	String getHelpNotice();

	/**
	 * 获取首页处理、发布信息
	 */
	List<JcInfoModel> getJcInfos(String fTypeId, String sTypeId, String cityId, String firstId,
			int page, String type);

	/**
	 * 获取国家
	 */
	List<CountryModel> getCountryMoedls(String parentId);

	/**
	 * 获取处理与发布详情
	 */
	DetailJcInfoModel getDetailJcInfoById(String id);

	/**
	 * 获取车处理与发布信息
	 */
	List<JcCarInfoModel> getJcCarInfos(String fTypeId, String sTypeId, String cityId,
			String firstChildId, int curPage, String tag);

	/**
	 * 获取车处理与发布详情
	 */
	DetailJcCarInfoModel getDetailJcCarInfoById(String id);

	/**
	 * 注册
	 */
	boolean regist(String userName, String password);

	/**
	 * Takes no arguments and returns text, like getRegisterNotice.
	 */
	String registerNotice();

	/**
	 * 登录
	 */
	boolean login(String userName, String password);

	/**
	 * 修改密码
	 */
	boolean changePassWord(String userName, String oldPassword, String newPassword);

	/**
	 * Takes no old password, unlike changePassWord, so only the user name and the new value are
	 * sent.
	 */
	boolean changeDefaultPassword(String userName, String newPassword);

	/**
	 * 获取用户信息
	 */
	UserInfoModel getUserInfo(String userId);

	/**
	 * 修改个人信息
	 */
	boolean updateUserInfo(UserInfoModel userInfoModel);

	/**
	 * 获取我的处理与发布信息
	 */
	List<SearchJcInfo> myIssueInfo(String userId, int page);

	/**
	 * 搜索 处理与发布信息
	 */
	List<SearchJcInfo> searchJcInfos(String searchContent, int page);

	/**
	 * 发布处理与发布信息
	 */
	boolean postPublishMsg(PublishMsgModel publishMsgModel);

	/**
	 * 发布二手车信息
	 */
	boolean postPublishCar(PublishCarModel publishCarModel);

	/**
	 * The images arrive as one String, not a list, so the caller packs them into a single value
	 * first.
	 */
	boolean saveFeedback(String userId, String title, String content, String imageList);

	/**
	 * Paged by curPage and returns the same SearchJcInfo type that search and myIssueInfo use.
	 */
	List<SearchJcInfo> getFeedbackList(int curPage);

	/**
	 * @return 详情
	 */
	List<FeedBackModel> getFeedBackById(String feedBackId, String tag);

	/**
	 * Text returned with no arguments.
	 */
	String getPublishNote();

	/**
	 * Returned as a list of parameter models, not as a single object.
	 */
	List<SystemParamsModel> getSystemParams();

	/**
	 * 检查更新
	 */
	public AppVersionModel update();
}
