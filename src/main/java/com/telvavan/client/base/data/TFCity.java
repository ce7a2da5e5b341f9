/*
 * Parses region JSON in two shapes. initFromProvinceJsonString flattens a province → city → region
 * tree into a province-name array, a parallel province-id array, and lookup maps keyed by names.
 * initFromCityJsonString and initFromRegionJsonString parse flat lists into child TFCity items in
 * cityList and regionList. Each method returns this, or null when an exception occurs.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFCity implements Serializable {
	private static final long serialVersionUID = -1994975156104278036L;
	private String provinceId = "";
	private String provinceName = "";
	private String cityId = "";
	private String cityName = "";
	private String regionId = "";
	private String regionName = "";
	private List<TFCity> provinceList = new ArrayList<TFCity>();
	private List<TFCity> cityList = new ArrayList<TFCity>();
	private List<TFCity> regionList = new ArrayList<TFCity>();

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public List<TFCity> getProvinceList() {
		return provinceList;
	}

	public List<TFCity> getCityList() {
		return cityList;
	}

	public List<TFCity> getRegionList() {
		return regionList;
	}
	
	/**
	 * Holds a single "" until initFromProvinceJsonString replaces it. Index i matches
	 * mProvinceIdDatas[i].
	 */
	protected String[] mProvinceDatas = new String[] {""};
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * key - 区 values - 市的ID
     */
    protected Map<String, String> mIdDatasMap = new HashMap<String, String>();
    
    /**
     * key - 省的ID values - 省
     */
    protected Map<String, String> mIdProvinceDatasMap = new HashMap<String, String>();
    
    public String[] getProvinceDatas() {
		return mProvinceDatas;
	}

	public Map<String, String[]> getCitisDatasMap() {
		return mCitisDatasMap;
	}

	public Map<String, String[]> getDistrictDatasMap() {
		return mDistrictDatasMap;
	}

	public Map<String, String> getZipcodeDatasMap() {
		return mZipcodeDatasMap;
	}

	public Map<String, String> getIdDatasMap() {
		return mIdDatasMap;
	}

	protected String[] mProvinceIdDatas = new String[] {""};

	public String[] getProvinceIdDatas() {
		return mProvinceIdDatas;
	}

	public TFCity initFromProvinceJsonString(String json)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray pArray = jobj.optJSONArray("list");
			// When "list" is missing, the method returns this with the default arrays and empty
			// maps.
			if (pArray != null) {
				mProvinceDatas = new String[pArray.length()];
				mProvinceIdDatas = new String[pArray.length()];
				for (int i = 0; i < pArray.length(); i++) {
					JSONObject obj = pArray.getJSONObject(i);
					mProvinceDatas[i] = obj.optString("province_name");
					mProvinceIdDatas[i] = obj.optString("id");
					JSONArray cArray = obj.optJSONArray("city_list");
					// A province without "city_list" makes cArray null, and length() throws. The
					// method then returns null, but the arrays and maps keep whatever earlier
					// provinces already put in them.
					String[] cityStr = new String[cArray.length()];
					for (int j = 0; j < cArray.length(); j++) {
						JSONObject cobj = cArray.getJSONObject(j);
						String areaId = cobj.optString("id");
						cityStr[j] = cobj.optString("city_name");
						String areaCode = cobj.optString("areacode");
						// The same cityStr array is put again on every j and filled in place, so
						// the entry is complete after the loop. A province with zero cities gets
						// no entry at all.
						mCitisDatasMap.put(mProvinceDatas[i], cityStr);
						JSONArray rArray = cobj.optJSONArray("region_list");
						String[] regionStr = new String[rArray.length()];
						for (int k = 0; k < rArray.length(); k++) {
							JSONObject robj = rArray.getJSONObject(k);
							// The city's areacode read above is replaced here by each region's
							// own, so only region codes reach mZipcodeDatasMap.
							areaCode = robj.optString("areacode");
							regionStr[k] = robj.optString("region_name");
							// The key is the city name cityStr[j]. Cities with the same name in
							// different provinces share one key, and the later city's regions win.
							mDistrictDatasMap.put(
									mCitisDatasMap.get(mProvinceDatas[i])[j],
									regionStr);
							// Both maps are keyed by region name alone. If two cities each have a
							// region "X", the second city's areacode and city id overwrite the
							// first's.
							mZipcodeDatasMap.put(regionStr[k], areaCode);
							mIdDatasMap.put(regionStr[k], areaId);
						}
					}
				}
				return this;
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public TFCity initFromCityJsonString(String json)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray jarray = jobj.optJSONArray("list");
			// Appends to cityList. A missing "list" makes jarray null, and length() throws, so the
			// method returns null.
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFCity city = new TFCity();
				city.cityId = obj.optString("id");
				city.cityName = obj.optString("city_name");
				cityList.add(city);
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public TFCity initFromRegionJsonString(String json)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray jarray = jobj.optJSONArray("list");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFCity city = new TFCity();
				city.regionId = obj.optString("id");
				city.regionName = obj.optString("region_name");
				regionList.add(city);
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
