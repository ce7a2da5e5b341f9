/*
 * Loads today's messages from the server in pages and shows them in a pull-to-refresh list,
 * switching the fragment between loading, failed, empty and content views. A pull-down and
 * onReloadContent both reset mPageIndex to 1, and a scroll-up computes the next page from
 * messageList. Each then calls requestMessageList, which posts under REQUEST_GET_TODAY_MESSAGE.
 * onResult routes that reply to onListInfo, which replaces or extends messageList and sets
 * hasMoreData. onLoadComplete then pushes the list to the adapter and ends both refresh
 * indicators. mPageIndex, hasMoreData and messageList are the state shared between the listener,
 * the request and the reply handler.
 */
package com.telvavan.project.activity.mine.message;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFFragmentBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFMessage;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterMyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGFragmentTodayMessage extends TFFragmentBase {

    /**
     * Set up in initViews so that loading more is driven by scrolling, not by pulling past the
     * bottom.
     */
    private TFPullToRefreshListView mPullListView;
    private HGAdapterMyMessage mMessageAdapter;

    /**
     * Inflated once and reused by later onCreateView calls, so the list and its loaded data
     * survive when the view is recreated. It is also the root passed to every show*View call.
     */
    private View mMessageView;
    private Resources mResources;

    /**
     * 分页需要的参数
     */
    private boolean hasMoreData    = true;
    /**
     * One-based page number. onListInfo treats page 1 as a fresh load and clears messageList
     * before adding.
     */
    private int     mPageIndex     = 1;
    /**
     * Page size sent with each request, and also the divisor used to work out the next page
     * number.
     */
    private int     mPrepareLoad   = 10;
    /**
     * Total reported by the server in the latest reply, compared against messageList.size() to
     * stop paging.
     */
    private int     mTotalCount    = 0;
    /**
     * Every message loaded so far across all pages; onLoadComplete hands the adapter an array
     * built from it.
     */
    private List<TFMessage> messageList = new ArrayList<>();

    /**
     * Only a failed today-message request switches to the load-fail view; any other request gets
     * just the base handling.
     */
    @Override
    protected void onError(TFRequestID requestID, String error_code, String error_string) {
        super.onError(requestID, error_code, error_string);
        switch (requestID.getRequestID()) {
            case TFConstant.REQUEST_GET_TODAY_MESSAGE:
                showLoadFailView(mMessageView);
                break;
        }
    }

    /**
     * A null result from getParamsFromResp leaves the list as it is. A JSON parse failure goes to
     * the two-argument onError overload inherited from the base, not to the three-argument
     * override above.
     */
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);

        try {
            JSONObject jsonObject = getParamsFromResp(requestID, result);
            if (null != jsonObject) {
                switch (requestID.getRequestID()) {
                    case TFConstant.REQUEST_GET_TODAY_MESSAGE:
                        onListInfo(jsonObject.toString());
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    /**********************************************************************************************
     * 界面逻辑
     **********************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because initViews reads the divider height from it.
        mResources = mContext.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mMessageView) {
            mMessageView = inflater.inflate(R.layout.fragment_today_message, null);
        }

        // 缓存的mMessageView可能已经有parent，需要先从parent删除，否则会发生该View已经有parent的错误。
        ViewGroup parent = (ViewGroup) mMessageView.getParent();
        if (parent != null) {
            parent.removeView(mMessageView);
        }

        return  mMessageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Shows the loading view first, replaces the list divider with a fixed padding_30 gap, and
     * gives the adapter no data until the first reply arrives. It then stamps the update label and
     * starts a pull refresh.
     */
    private void initViews() {
        showLoadingView(mMessageView);
        mPullListView = (TFPullToRefreshListView) mMessageView.findViewById(R.id.pull_refresh_list);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setDivider(null);
        mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));

        mMessageAdapter = new HGAdapterMyMessage(mContext, null);
        TFListView1 listView = mPullListView.getRefreshableView();
        listView.setAdapter(mMessageAdapter);
        listView.setVerticalScrollBarEnabled(false);
        mPullListView.setOnRefreshListener(onRefreshListener);
        setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 2000);
    }

    /**
     * A pull-down always returns to page 1, so onListInfo discards the old pages instead of
     * appending to them.
     */
    private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {

        @Override
        public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
            mPageIndex = 1;
            requestMessageList();
        }

        @Override
        public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
            if (hasMoreData) {
                // Next page comes from how many items are held. With 20 loaded and 10 per page
                // this asks for page 3. After a partial page such as 25 items onListInfo has
                // stopped paging, so it is not fetched again.
                mPageIndex = messageList.size() / mPrepareLoad + 1;
                requestMessageList();
            }
        }
    };

    /**********************************************************************************************
     * 消息请求处理
     **********************************************************************************************/

    @Override
    protected void onReloadContent() {
        mPageIndex = 1;
        requestMessageList();
    }

    /**
     * Sends the session id, the literal "1", the page number and the page size as a GET. The
     * request id lets onResult and onError route the reply back here.
     */
    private void requestMessageList() {
        String msg = TFMessageFactory.requestMessageListMsg(TFDataEngine.getInstance(mContext).getSessionId(),
                "1",
                mPageIndex,
                mPrepareLoad);
        postMessage(TFConstant.REQUEST_GET_TODAY_MESSAGE, "GET", "0", msg);
    }

    /**
     * Page 1 replaces the list and later pages append to it. For example, with a total of 23 and
     * pages of 10, the list grows 10 then 20 with more data, and page 3 brings 3 items, making 23
     * and ending paging.
     */
    private void onListInfo(String jsonStr) throws JSONException {
        TFMessage tfMessage = new TFMessage().initFromJsonString(jsonStr);
        mTotalCount = tfMessage.getTotalCount();

        List<TFMessage> messages = tfMessage.getMessages();

        if (mPageIndex == 1) {
            messageList.clear();
        }

        messageList.addAll(messages);

        // Paging stops once the held items reach the server's total or a page comes back short.
        if (messageList.size() >= mTotalCount || messages.size() < mPrepareLoad) {
            hasMoreData = false;
        }else{
            hasMoreData = true;
        }

        onLoadComplete();
    }

    /**
     * Completes both the pull-down and pull-up indicators whichever one started the load, then
     * shows the empty view with the no-result label when nothing is held.
     */
    private void onLoadComplete() {

        mMessageAdapter.setData(messageList.toArray(new TFMessage[messageList.size()]));
        mMessageAdapter.notifyDataSetChanged();

        mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.setHasMoreData(hasMoreData);
        setLastUpdateTime();

        if (messageList.size() == 0) {
            showEmptyView(mMessageView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
        } else {
            showContentView(mMessageView);
        }
    }

    /**
     * 设置上次刷新的时间
     */
    private void setLastUpdateTime() {
        // Label is the current time formatted as month-day hour:minute.
        mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
    }
}
