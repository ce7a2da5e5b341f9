/*
 * Shows a paged list of shop malls for one province and lets the user switch province from a popup
 * under the title. onCreate sets up the views, then starts locating. Both the location callback
 * and the delayed pull-down refresh call requestProvinceListInfo, which fetches the province list
 * once and then requests shops. onProvinceInfo picks the province matching the located city, and
 * onListInfo merges each page into shops before onLoadComplete pushes them to the adapter. A
 * tapped shop is either returned to the caller through the shared cart or opened in the detail
 * screen, depending on the "which_activity" extra.
 */
package com.telvavan.project.activity.home.shopmall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFCity;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFLocation;
import com.telvavan.client.base.data.TFShopMall;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterShopMall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 商城列表
 */
public class HGActivityShopMall extends TFActivityBase {

    /**
     * Activity Widgets
     */
    private TFPullToRefreshListView mPullListView;
    private HGAdapterShopMall mShopMallAdapter;
    private TFTextView mTextSort;
    private PopupWindow mPopupWindow;
    private ViewGroup mPopupView;
    private View mTitleView;

    /**
     * PullList Settings
     */
    private boolean hasMoreData = true;
    /**
     * One-based page number sent with the shop request; 1 also tells onListInfo to replace the
     * list rather than append to it.
     */
    private int mPageIndex = 1;

    /**
     * Server Data
     */
    private int mPrepareLoad = 40;
    private int mTotalCount = 0;
    /**
     * Shops from all pages loaded so far, in list order, so an item-click position indexes
     * straight into it.
     */
    private List<TFShopMall> shops = new ArrayList<TFShopMall>();
    private TFLocationManager mLocationManager;
    private TFLocation mLocation;
    /**
     * Stays null until the province list is parsed; once it is set, requestProvinceListInfo skips
     * straight to the shop request.
     */
    private TFCity mCity;
    
    private static final int MSG_REMOVE_LOCATION_CALLBACK = 0;
    /**
     * Stays empty unless the starting intent carries a "which_activity" extra; it selects the
     * item-click behaviour.
     */
    private String mWhichActivity = "";
    /**
     * Province id sent with every shop request; it keeps this initial value until a listed
     * province matches the located city or is picked.
     */
    private String mProvinceId = "1";
    
    private Context mContext;
    private Resources mResources;

    /**
     * Index into the province arrays of the selected province; the popup highlights that row.
     */
    private int mCurrSort = 0;

    /**
     * Handler
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REMOVE_LOCATION_CALLBACK:
                mLocationManager.removeLocationCallback(mLocationCallback);
                mLocationManager.stopLocation();
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Locating CallBack
     */
    private TFLocationManager.LocatingCallback mLocationCallback = new TFLocationManager.LocatingCallback() {

        // Stores the fix so onProvinceInfo can match its city name, then continues to the province
        // request.
        @Override
        public void onLocationResult(TFLocation location) {
            // remove CallBack
            mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
            mLocation = location;
            // start request province List
            requestProvinceListInfo();
        }

        // mLocation is left as it was, so with no earlier fix onProvinceInfo shows the first
        // province's name instead of a city.
        @Override
        public void onLocationError(String error) {
            // remove CallBack
            mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
            // start request province List
            requestProvinceListInfo();

        }
    };

    /**
     * A reload starts again from page 1, going through the province request only if no province
     * list has been parsed yet.
     */
    @Override
    protected void onReloadContent() {
        mPageIndex = 1;
        requestProvinceListInfo();
    }

    /**
     * Failures of either request replace the content with the load-failed view; other request ids
     * get only the base handling.
     */
    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        super.onError(requestID, errorCode, errorDesc);
        switch (requestID.getRequestID()) {
        case TFConstant.REQUEST_SHOP_LIST: // shop list
            // request list failed
            showLoadFailView();
            break;
        case TFConstant.REQUEST_PROVINCE: // province list
            // request list failed
            showLoadFailView();
            break;
        }
    }

    /**
     * A null params object means nothing is done here; a parse failure is reported through the
     * base class's two-argument onError with a server error code.
     */
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            JSONObject params = getParamsFromResp(requestID, result);
            if (params != null) {
                switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_SHOP_LIST: // shop list
                    onListInfo(params.toString());
                    break;
                case TFConstant.REQUEST_PROVINCE: // province list
                    onProvinceInfo(params.toString());
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    /**
     * initViews must run before onStartLocating, because it is where mLocationManager is obtained.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopmall);
        mContext = this;
        mResources = mContext.getResources();
        Bundle bundle = getIntent().getExtras();
        // Without extras, mWhichActivity keeps its empty default and taps open the shop detail
        // screen.
        if(bundle != null){
          mWhichActivity= (String)getIntent().getExtras().get("which_activity");
        }
        initActionBar();
        initViews();
        onStartLocating();
    }

    /**
     * Locating is stopped when the screen leaves the foreground; the callback removal is queued
     * through the handler like the location callbacks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TFLog.e("onPause:mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK)");
        // remove CallBack
        mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TFLog.e("onDestroy:mLocationManager.clearLocationCallback()");
        // clear Callback
        mLocationManager.clearLocationCallback();
    }

    private void initActionBar() {
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
    }

    /**
     * Shows the loading view first and builds the adapter with no data; rows appear only when
     * onLoadComplete supplies the shops.
     */
    private void initViews() {
        showLoadingView();
        mLocationManager = TFLocationManager.getInstance(this);

        mTitleView = findViewById(R.id.view_title_container);
        
        // PullList View
        mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-up loading is off and scroll loading is on, so the next page is requested through
        // onPullUpToRefresh when the list scrolls to its end.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setDivider(null);
        mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
        mShopMallAdapter = new HGAdapterShopMall(this, null);
        TFListView1 listView = mPullListView.getRefreshableView();
        listView.setAdapter(mShopMallAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        mPullListView.setOnRefreshListener(onRefreshListener);
        setLastUpdateTime();
        // Starts the pull-down refresh after 1000 ms as if the user had pulled, which loads page 1.
        mPullListView.doPullRefreshing(true, 1000);

        // The province selector stays hidden until a non-empty province list has arrived.
        mTextSort = (TFTextView) findViewById(R.id.text_sort);
        mTextSort.setVisibility(View.GONE);
    }

    /**
     * Start Locating
     */
    private void onStartLocating() {
        // add CallBack
        mLocationManager.addLocationCallback(mLocationCallback);
        mLocationManager.startLocating();
    }

    /**
     * Start GET Province List Info
     */
    private void requestProvinceListInfo() {
        if (mCity == null) {
            String msg = TFMessageFactory.requestProvinceListMsg();
            postMessage(TFConstant.REQUEST_PROVINCE, "GET", "0", msg);
        } else {
            requestShopList();
        }
    }
    
    /**
     * Start GET Shop List Info
     */
    private void requestShopList() {
        // Callers must set mPageIndex and mProvinceId before calling, since both are read here.
        String msg = TFMessageFactory.requestShopListMsg(mProvinceId, mPageIndex, mPrepareLoad);
        postMessage(TFConstant.REQUEST_SHOP_LIST, "GET", "0", msg);
    }

    /**
     * Result of GET province List
     * 
     * @param result
     * @throws JSONException
     */
    private void onProvinceInfo(String result) throws JSONException {
        // Matching uses exact string equality between province names and the located city; if
        // several match, the last wins, and if none match, mCurrSort and mProvinceId keep their
        // earlier values (0 and "1" at first). The label shows the city name even when it is not a
        // listed province.
        mCity = new TFCity().initFromProvinceJsonString(result);
        if (mCity.getProvinceDatas().length > 0) {
            // locating may have failed, then no city is known
            String city = mLocation == null ? "" : mLocation.getCity();
            mTextSort.setVisibility(View.VISIBLE);
            mTextSort.setText("".equals(city) ? mCity.getProvinceDatas()[0] : city);
            mTextSort.setOnClickListener(mClickListener);
            for(int i = 0;i<mCity.getProvinceDatas().length;i++){
                if(mCity.getProvinceDatas()[i].equals(city)){
                    mCurrSort = i;
                    mProvinceId = mCity.getProvinceIdDatas()[i];
                }
            }
            // The shop list is requested with the located province's id when it is listed, else
            // with the initial one, until a province is picked from the popup.
            requestShopList();
        } else {
            // An empty province list ends loading with the empty view, and no shop request is
            // made.
            showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
        }
    }
    
    /**
     * Only the province label is wired to this listener, and only after the province list has
     * loaded, so mCity is set whenever the popup opens.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.text_sort: {
                initPopupWindow();
                break;
            }
            default:
                break;
            }
        }
    };
    
    /**
     * In selection mode the shop is written into the shared cart and only its name is returned to
     * the caller; otherwise the detail screen is opened.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // select shop
            if(mWhichActivity.equals("select_shop_activity")){
                // The chosen store's id, address, phone and position are written into the shared
                // cart before the name is handed back as the result.
                TFDataEngine.getInstance(mContext).getShopCart().setStoreId(shops.get(position).getId());
                TFDataEngine.getInstance(mContext).getShopCart().setStoreAddress(shops.get(position).getAddress());
                TFDataEngine.getInstance(mContext).getShopCart().setStoreCall(shops.get(position).getPhone());
                TFDataEngine.getInstance(mContext).getShopCart().setLat(shops.get(position).getLat());
                TFDataEngine.getInstance(mContext).getShopCart().setLng(shops.get(position).getLng());
                Intent intent = new Intent();
                intent.putExtra("store_name", shops.get(position).getShopName());
                setResult(RESULT_OK, intent);
                finish();
            }else{
                // shop detail
                Intent intent = new Intent(mContext,HGActivityShopDetail.class);
                intent.putExtra("shop_id", shops.get(position).getId());
                intent.putExtra("lat", shops.get(position).getLat());
                intent.putExtra("lng", shops.get(position).getLng());
                // The distance text comes from the data engine's stored location, not mLocation,
                // and is left blank when the engine holds none.
                TFLocation here = TFDataEngine.getInstance(mContext).getLocation();
                intent.putExtra("locale", here == null ? "" : shops.get(position).getLocate(here.getLatLng()));
                startActivity(intent);
            }

        }

    };

    /**
     * Pull-down reloads page 1, and pull-up appends the next page only while more data is
     * expected.
     */
    private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {

        @Override
        public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
            mPageIndex = 1;
            requestProvinceListInfo();
        }

        @Override
        public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
            if (hasMoreData) {
                // Page number is derived from how many shops are already held, not incremented:
                // with 40 per page and 80 shops held, the next request is page 80 / 40 + 1 = 3. A
                // short last page (e.g. 95 shops) ends paging, so that page is not requested again.
                mPageIndex = shops.size() / mPrepareLoad + 1;
                requestShopList();
            }
        }
    };

    /**
     * Result of GET List
     * 
     * @param result
     * @throws JSONException
     */
    private void onListInfo(String result) throws JSONException {
        // Worked example with 95 shops in total: page 1 clears and adds 40 (more), page 2 gives 80
        // (more), and page 3 adds 15, which is below 40, so paging stops. Paging also stops once
        // the held count reaches the server's total, even if the last page was full.
        TFShopMall info = new TFShopMall().initFromJsonString(result);
        // count and add data to List
        mTotalCount = info.getTotalCount();
        List<TFShopMall> list = info.getShopList();
        // Only a page-1 response clears old shops, which is why a province change or refresh
        // resets mPageIndex to 1.
        if (mPageIndex == 1) {
            // first page: drop old data
            shops.clear();
        }
        shops.addAll(list);
        // judge if more data is left
        if (shops.size() >= mTotalCount || list.size() < mPrepareLoad) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }
        // refresh UI
        onLoadComplete();
    }

    /**
     * UI refresh
     */
    private void onLoadComplete() {
        // The adapter gets an array copy of the current list; both refresh indicators are closed
        // because either gesture may have started this load.
        mShopMallAdapter.setData(shops.toArray(new TFShopMall[shops.size()]));
        mShopMallAdapter.notifyDataSetChanged();
        mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.setHasMoreData(hasMoreData);
        setLastUpdateTime();
        // An empty result after loading shows the empty view instead of the list.
        if (shops.size() == 0) {
            showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
        } else {
            showContentView();
        }
    }

    /**
     * The label shows month, day, hours and minutes of the last load.
     */
    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
    }

    /**
     * A new popup is built on each tap. The label arrow points up while the popup is open and is
     * reset to down when it is dismissed. The background drawable, focus and outside-touch
     * settings together let a tap outside the popup close it.
     */
    private void initPopupWindow() {
        setSortDrawRight(R.drawable.ic_arrow_up_black);
        mPopupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_shop_sort_selection, null);
        ListView listView = (ListView) mPopupView.findViewById(R.id.list_view);
        listView.setDivider(getResources().getDrawable(R.drawable.line_gray_white));
        ShopAdapter shopAdapter = new ShopAdapter();
        listView.setAdapter(shopAdapter);
        
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setSortDrawRight(R.drawable.ic_arrow_down_black);
            }
        });

        int[] location = new int[2];
        mTitleView.getLocationOnScreen(location);
        mPopupWindow.showAsDropDown(mTitleView);
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here from
     * its minimum size.
     */
    private void setSortDrawRight(int res) {
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextSort.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Guards against a tap before any popup has been created.
     */
    private void onPopupViewDissmiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Reads mCurrSort, so it must run after the new selection is stored.
     */
    private void setSortData() {
        String[] provinceNames = mCity.getProvinceDatas();
        mTextSort.setText(provinceNames[mCurrSort]);
    }

    /**
     * Rows list the province names; the row at mCurrSort gets a pink marker and all others a white
     * one.
     */
    private class ShopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCity.getProvinceDatas().length;
        }

        @Override
        public Object getItem(int position) {
            return mCity.getProvinceDatas().length > 0 ? mCity.getProvinceDatas()[position] : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the marker colour, text, tag and click listener are set again on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_shop_sort_selection, null);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.id_spliter);
            
            if(mCurrSort == position){
                image.setBackgroundColor(mResources.getColor(R.color.pink));
            }else{
                image.setBackgroundColor(mResources.getColor(R.color.white));
            }

            TFTextView text = (TFTextView) convertView.findViewById(R.id.id_text_sort);
            text.setText(mCity.getProvinceDatas()[position]);
            convertView.setTag(mCity.getProvinceDatas()[position]);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Order matters here: store the index, close the popup, show loading, then set
                	// the id when the id array reaches this position (otherwise the previous id is
                	// kept). Page 1 makes onListInfo replace the old shops, and the label is
                	// updated last from the new index.
                	mCurrSort = position;
                    setSortDrawRight(R.drawable.ic_arrow_down_black);
                    onPopupViewDissmiss();
                    showLoadingView();
                    if(mCity.getProvinceIdDatas().length > position){
                        mProvinceId = mCity.getProvinceIdDatas()[position];
                    }
                    mPageIndex = 1;
                    requestShopList();
                    setSortData();
                }
            });

            return convertView;
        }

    }
}
