/*
 * Builds model objects from org.json values by reflection, choosing the model class from a string
 * key registered in clsMap. objectFromJson walks a JSONObject's keys and turns each key into a
 * setter name. It calls that setter when the class declares a field of the same name, recursing
 * into nested objects and arrays with the JSON field name as the new key. getClassTypeValue
 * converts scalar text into the field's primitive type, and arrays become lists of converted
 * elements.
 */
package com.solnonia.utils;

import com.solnonia.detail.AttachModel;
import com.solnonia.detail.FeedBackModel;
import com.solnonia.fragment.homepage.inhome.address.CityModel;
import com.solnonia.fragment.homepage.inhome.address.CountryModel;
import com.solnonia.fragment.inhome.classification.FirstLevelModel;
import com.solnonia.fragment.inhome.slider.SliderModel;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.mine.AppVersionModel;
import com.solnonia.mine.SystemParamsModel;
import com.solnonia.secondlevel.JcCarInfoModel;
import com.solnonia.secondlevel.JcInfoModel;
import com.solnonia.secondlevel.SecondLevelTypeModel;
import com.solnonia.secondlevel.ThirdLevelModel;
import com.solnonia.useraccount.UserInfoModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static final String TAG = JsonUtil.class.getSimpleName();

	/**
	 * Keys are JSON field names or labels passed by callers. A nested object or array is converted
	 * only when its field name appears here, so a new model needs its key registered. Three keys
	 * map to SearchJcInfo.
	 */
	private static Map<String, Class> clsMap = new HashMap<String, Class>();

	static {
		clsMap.put("FirstLevelModel", FirstLevelModel.class);
		clsMap.put("slider", SliderModel.class);
		clsMap.put("city", CityModel.class);
		clsMap.put("country", CountryModel.class);
		clsMap.put("childtype", SecondLevelTypeModel.class);
		clsMap.put("JcInfo", JcInfoModel.class);
		clsMap.put("JcCarInfo", JcCarInfoModel.class);
		clsMap.put("UserInfoModel", UserInfoModel.class);
		clsMap.put("searchInfoList", SearchJcInfo.class);
		clsMap.put("infoList", SearchJcInfo.class);
		clsMap.put("FeedBackModel", FeedBackModel.class);
		clsMap.put("AttachModel", AttachModel.class);
		clsMap.put("myInfoList", SearchJcInfo.class);
		clsMap.put("AppVersionModel", AppVersionModel.class);
		clsMap.put("SystemParamsModel", SystemParamsModel.class);
		clsMap.put("thirdLevelModels", ThirdLevelModel.class);
	}

	/**
	 * Returns a model for a JSONObject, a List for a JSONArray, and null for null input, any other
	 * value, or an unregistered key. It also returns null after an access, instantiation,
	 * argument, setter-invocation or JSON exception, which discards the partly filled result.
	 */
	public static Object objectFromJson(Object obj, final String key) {

		if (obj == null)
			return null;
		try {
			// 判断json对象类型
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;

				Class<?> cls = clsMap.get(key);

				if (cls == null) {
					return null;
				} else {
					// The model class needs an accessible no-argument constructor, otherwise the
					// instantiation error makes the call return null.
					obj = cls.newInstance();

					Iterator<String> iterator = jsonObj.keys();
					while (iterator.hasNext()) {
						final String fieldName = iterator.next();
						// For the JSON key "price" the setter looked up is "setPrice". An empty
						// key makes substring throw, and that exception is not caught in this
						// method.
						String methodName = "set"
								+ fieldName.substring(0, 1).toUpperCase(Locale.ROOT)
								+ fieldName.substring(1);
						Object fieldObj = jsonObj.get(fieldName);


						if (fieldObj == null) {
							continue;
						}
						// 判断类型是否是json对象
						if (fieldObj instanceof JSONObject
								|| fieldObj instanceof JSONArray) {
							// Recursion uses the field name as the key, so {"city": {...}} becomes
							// a CityModel. An unregistered name yields null and the field stays
							// unset.
							Object re = objectFromJson(fieldObj, fieldName);
							if (re == null) {
								continue;
							}

							// 获取该实例的所有属性
							try {
								// Only fields declared directly on the class are matched, not
								// inherited ones. The setter must be public and take exactly the
								// field's type.
								Field[] fields = obj.getClass()
										.getDeclaredFields();
								for (Field field : fields) {
									if (fieldName.equals(field.getName())) {

										// 获取该属性的set方法
										Method me = cls.getMethod(methodName,
												field.getType());

										me.invoke(obj, re);
										break;
									}
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						} else {
							try {
								Field[] fields = obj.getClass()
										.getDeclaredFields();
								for (Field field : fields) {
									if (fieldName.equals(field.getName())) {

										// 获取该属性的set方法
										Method me = cls.getMethod(methodName,
												field.getType());
										// Scalars are read as text through optString and converted
										// to the field's type before the setter is invoked.
										me.invoke(obj,
												getClassTypeValue(field.getType(),
														jsonObj.optString(fieldName)));
										break;
									}
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								// 没有对应的set方法时跳过该属性
							}

						}
					}

				}

			} else if (obj instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) obj;

				List<Object> re = new ArrayList<Object>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is converted with the same key and null results are dropped, so
					// the list can be shorter than the array.
					Object object = objectFromJson(jsonArray.get(i), key);
					if (object != null) {
						re.add(object);
					}
				}
				return re;
			} else {
				return null;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			return null;
		}
		return obj;
	}

	/**
	 * After StringUtils.trimToEmpty, empty text becomes zero or false for the primitive types, and
	 * other text is parsed. A NumberFormatException is an IllegalArgumentException, so
	 * objectFromJson then returns null. Any other type goes through clazz.cast, which accepts the
	 * text only when the field type can hold a String.
	 */
	private static Object getClassTypeValue(Class<?> clazz, String temp) {
		temp = StringUtils.trimToEmpty(temp);
		if (clazz == int.class) {
			return temp.equals("") ? 0 : Integer.parseInt(temp);
		}
		if (clazz == short.class) {
			return temp.equals("") ? (short) 0 : Short.parseShort(temp);
		}
		if (clazz == byte.class) {
			return temp.equals("") ? (byte) 0 : Byte.parseByte(temp);
		}
		if (clazz == double.class) {
			return temp.equals("") ? (Object) 0 : Double.parseDouble(temp);
		}
		if (clazz == boolean.class) {
			return temp.equals("") ? false : Boolean.parseBoolean(temp);
		}
		if (clazz == float.class) {
			return temp.equals("") ? (Object) 0 : Float.parseFloat(temp);
		}
		if (clazz == long.class) {
			return temp.equals("") ? (Object) 0 : Long.parseLong(temp);
		}

		return clazz.cast(temp);
	}

}
