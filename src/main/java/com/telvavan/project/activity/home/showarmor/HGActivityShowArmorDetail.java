/*
 * Shows one shared picture passed in through the intent extra "armor_detail": its image, title,
 * product, store, text, poster, favourite count and a paged comment list, plus a sliding panel for
 * writing a comment. Network work goes out through postMessage with a request id, and replies come
 * back through onResult or onError, which branch on that id. Comment pages are merged into
 * mShowPicList in onListInfo, and onLoadComplete pushes the list to the adapter and decides
 * whether the footer still offers more. The comment panel moves through hidden, in-flight and
 * shown states, driven by paired fade and slide animations.
 */
package com.telvavan.project.activity.home.showarmor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlCircleImageView;
import com.telvavan.client.base.ui.multipull2refresh.ScaleImageView;
import com.telvavan.client.base.ui.multipull2refresh.utils.ImageFetcher;
import com.telvavan.client.base.ui.stickscrollview.SuperScrollView;
import com.telvavan.client.base.ui.stickscrollview.SuperScrollViewCallbacks;
import com.telvavan.client.base.ui.stickscrollview.SuperScrollViewGlobalLayoutListener;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFDeviceInfo;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.adapter.HGAdapterComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：晒Armor图片详情
 */
public class HGActivityShowArmorDetail extends TFActivityBase implements TextWatcher {
    // 页面参数
    private HGAdapterComment mAdapterComment;
    /**
     * Sized for the picture's display width: device width less two padding_30 margins, e.g. 1080 -
     * 2 * 30 = 1020 px if the dimension resolved to 30 px.
     */
    private ImageFetcher mImageFetcher;
    private Resources mResources;
    private Context mContext;
    //头部栏目
    private View mStickyView;
    /**
     * Stands in for the sticky header in the scroll content; the callbacks use it to decide where
     * the sticky view sits.
     */
    private View mPlaceholderView;
    private SuperScrollViewCallbacks mCallbacks;
    private SuperScrollView mObservableScrollView;
    // 数据集合
    private ArrayList<TFShowPic> mShowPicList;
    // 数据页数
    private int mPageIndex;
    /**
     * Page size sent with each comment request; the paging maths in onLoadComplete and mHandler
     * also divide or multiply by it.
     */
    protected int mPrepareLoad = 5;
    /**
     * Total comment count reported by the server in the latest page; compared with the held list
     * size to stop paging.
     */
    private int mTotalCount = 0;
    //是否更新数据
    private boolean hasMoreData = true;
    // 数据参数
    private TFShowPic mShowPic;
    // 分享输入view
    private View mShareContainer;
    /**
     * Dimmed backdrop behind the comment panel, faded between alpha 0 and 0.5.
     */
    private View mShareBackground;
    private View mShareContent;
    // 分享的状态
    private int mShareState;
    // 分享显示和隐藏动画
    private AlphaAnimation mShareBackShowAnimation;
    /**
     * The two alpha animations drive the backdrop and the two translate animations drive the
     * panel; each pair runs together for DURATION_SHARE_SHOW ms.
     */
    private AlphaAnimation mShareBackHideAnimation;
    private TranslateAnimation mShareShowAnimation;
    private TranslateAnimation mShareHideAnimation;

    //分样收藏控件
    private TFTextView mTextFavos;
    //评论列表相关
    private TFListView mPullListView;
    // 底部加载
    private View mFooterView;
    /**
     * Footer row that doubles as the load-more button and the status line for paging.
     */
    private View mLoadMore;
    private ProgressBar mLoadProBar;
    private TextView mLoadTip;
    // 弹出框参数
    private EditText mEdtComment;
    /**
     * Shows how many of 140 characters are left, updated in afterTextChanged.
     */
    private TextView mWordsNumber;
    /**
     * Opens the comment panel; the send and cancel buttons below act inside it.
     */
    private Button mOpenComment;
    private Button mBtnSender;
    private Button mBtnCancel;

    //分享的状态
    private static final int SHARE_STATE_SHOW = 1;
    private static final int SHARE_STATE_HIDE = 2;
    /**
     * Marks an animation in flight; showShareView and hideShareView both ignore calls in this
     * state, so taps during the transition do nothing.
     */
    private static final int SHARE_STATE_SNAPPING = 3;
    // 动画的时间
    private static final int DURATION_SHARE_SHOW = 300;

    /**
     * Starts on page 1 with an empty list and the panel hidden, before onCreate runs; the field
     * initialisers already give hasMoreData and mTotalCount these values.
     */
    public HGActivityShowArmorDetail() {
        hasMoreData = true;
        mPageIndex = 1;
        mTotalCount = 0;
        mShowPicList = new ArrayList<TFShowPic>();
        mShareState = SHARE_STATE_HIDE;
    }

    /**
     * Starting again from page 1 makes onListInfo clear the list, so the earlier comments are
     * replaced rather than duplicated.
     */
    @Override
    protected void onReloadContent() {
        showLoadingView();
        mPageIndex = 1;
        requestCommentList();
    }

    /**
     * The base class handles the error first; here the save and favourite requests close their
     * loading dialog, and a failed list load swaps in the failure view.
     */
    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        super.onError(requestID, errorCode, errorDesc);
        switch (requestID.getRequestID()) {
            case TFConstant.REQUEST_FAVO_ADD:
                hideDialog();
                break;
            case TFConstant.REQUEST_GET_COMMENT_LIST:
                showLoadFailView();
                break;
            case TFConstant.REQUEST_SAVE_COMMENT:
                hideDialog();
                break;
            default:
                break;
        }
    }

    /**
     * getParamsFromResp yields the reply's parameters or null; on null nothing in this switch
     * runs. A JSONException, from parsing or from onListInfo, is passed on to onError as a server
     * error.
     */
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            JSONObject params = getParamsFromResp(requestID, result);
            if (params != null) {
                switch (requestID.getRequestID()) {
                    case TFConstant.REQUEST_SAVE_COMMENT:
                        // Clearing the input resets the remaining-character count. The reload from
                        // page 1 makes the new comment appear, and onLoadComplete closes the
                        // dialog opened here.
                        mEdtComment.setText("");
                        showToast(TFStrings.get(mContext, "toast_comment_success"));
                        showLoadingDialog(TFStrings.get(mContext, "label_load_comment"));
                        mPageIndex = 1;
                        requestCommentList();
                        break;
                    case TFConstant.REQUEST_FAVO_ADD:
                        showToast(TFStrings.get(mContext, "toast_favo_success"));
                        // setCompoundDrawables draws a drawable using the bounds already set on
                        // it, so the bounds are set to its natural size first.
                        Drawable drawable = getResources().getDrawable(R.drawable.img_favos_selected);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mTextFavos.setCompoundDrawables(drawable, null, null, null);
                        // The shown count adds one to the value passed in with the picture;
                        // mShowPic keeps the new flag and count, so a second tap only says so.
                        // getFavos must hold an integer string or this throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        int favos = Integer.valueOf(mShowPic.getFavos());
                        mTextFavos.setText((favos + 1) + "");
                        mShowPic.setIsfavos(1);
                        mShowPic.setFavos((favos + 1) + "");
                        hideDialog();
                        break;
                    case TFConstant.REQUEST_GET_COMMENT_LIST:
                        onListInfo(params.toString());
                        break;
                    default:
                        break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    /**
     * The share call receives the product name and text; the two trailing values are passed as
     * empty strings.
     */
    @Override
    protected void onRightBtnClicked() {
        super.onRightBtnClicked();
        showShare(mShowPic.getProductName(), mShowPic.getContents(), "", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext and mResources must be set before initActionBar and initViews, which read both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_armor_detail);
        mContext = this;
        mResources = mContext.getResources();
        Bundle bundle = getIntent().getExtras();
        // Without extras an empty TFShowPic is used, so the view setup still has an object to read
        // from.
        if (bundle != null) {
            mShowPic = (TFShowPic) bundle.get("armor_detail");
        } else {
            mShowPic = new TFShowPic();
        }
        mImageFetcher = new ImageFetcher(this, TFDeviceInfo.getDeviceWidth()
                - 2 * mResources.getDimensionPixelSize(R.dimen.padding_30));
        mImageFetcher.setLoadingImage(R.drawable.bg_edittext_white);
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
        showRightBtn(mResources.getDrawable(R.drawable.img_share));
    }

    /**
     * Keeps the loading view up until the first comment page arrives, builds the header from
     * mShowPic, and ends by requesting page 1.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        showLoadingView();
        mObservableScrollView = (SuperScrollView) findViewById(R.id.scroll_view);
        mStickyView = findViewById(R.id.sticky);
        mPlaceholderView = findViewById(R.id.placeholder);
        // The same callbacks go to the scroll view and to the global layout listener, so the
        // sticky view is placed both on scroll and after each layout pass.
        mCallbacks = new SuperScrollViewCallbacks(mStickyView, mPlaceholderView,
                mObservableScrollView);
        mObservableScrollView.setCallbacks(mCallbacks);
        ViewTreeObserver vto = mObservableScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new SuperScrollViewGlobalLayoutListener(mStickyView,
                mPlaceholderView, mObservableScrollView, mCallbacks));
        ScaleImageView armorImg = (ScaleImageView) findViewById(R.id.img_armor);
        // The stored picture size goes to the view before the image is fetched.
        armorImg.setImageWidth(mShowPic.getWidth());
        armorImg.setImageHeight(mShowPic.getHeight());
        mImageFetcher.loadImage(mShowPic.getPicBig(), armorImg);
        TFTextView title = (TFTextView) findViewById(R.id.text_share_title);
        // Each optional text field is hidden when empty instead of showing only its label.
        if (!TextUtils.isEmpty(mShowPic.getTitle())) {
            title.setText(mShowPic.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }
        TFTextView armorName = (TFTextView) findViewById(R.id.text_armor_name);
        if (!TextUtils.isEmpty(mShowPic.getProductName())) {
            armorName.setText(TFStrings.get(mContext, "lable_armor_name")
                    + mShowPic.getProductName());
        } else {
            armorName.setVisibility(View.GONE);
        }
        TFTextView storeName = (TFTextView) findViewById(R.id.text_store_name);
        if (!TextUtils.isEmpty(mShowPic.getStoreName())) {
            storeName.setText(TFStrings.get(mContext, "lable_shop_name") + mShowPic.getStoreName());
        } else {
            storeName.setVisibility(View.GONE);
        }
        TFTextView comment = (TFTextView) findViewById(R.id.text_armor_comment);
        if (!TextUtils.isEmpty(mShowPic.getContents())) {
            comment.setText(TFStrings.get(mContext, "lable_armor_comment")
                    + mShowPic.getContents());
        } else {
            comment.setVisibility(View.GONE);
        }
        TFUrlCircleImageView headIconImg = (TFUrlCircleImageView) findViewById(R.id.icon_show_headicon);
        headIconImg.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
        headIconImg.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.icon_head_default));
        headIconImg.setImageFromUrl(mShowPic.getHeadPic());
        TFTextView userName = (TFTextView) findViewById(R.id.text_user_name);
        userName.setText(mShowPic.getNickName());
        mTextFavos = (TFTextView) findViewById(R.id.text_favo);
        // Any nonzero flag counts as already favourited.
        if (mShowPic.getIsfavos() != 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.img_favos_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTextFavos.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.img_favos_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTextFavos.setCompoundDrawables(drawable, null, null, null);
        }
        // Shows the count string exactly as it came with the picture.
        mTextFavos.setText(mShowPic.getFavos());
        mTextFavos.setOnClickListener(mClickListener);
        initShareView();
        mWordsNumber = (TextView) findViewById(R.id.messageTextnumber);
        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mEdtComment.addTextChangedListener(this);
        mOpenComment = (Button) findViewById(R.id.btn_share_content);
        mOpenComment.setOnClickListener(mClickListener);
        mBtnSender = (Button) findViewById(R.id.btn_ok);
        mBtnSender.setOnClickListener(mClickListener);
        mBtnCancel = (Button) findViewById(R.id.btn_back);
        mBtnCancel.setOnClickListener(mClickListener);
        // Inflated with no parent, then attached as a list footer below.
        mFooterView = getLayoutInflater().inflate(R.layout.pull_to_load_footer, null);
        mLoadMore = mFooterView.findViewById(R.id.pull_to_load_footer_content);
        // A tap posts an empty message to mHandler from a new thread, and the handler computes the
        // next page and issues the request. mLoadProBar and mLoadTip are assigned just below; the
        // listener reads them only when clicked, after initViews has finished.
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinning progress bar marks a page on its way; a tap then asks for nothing.
                if (hasMoreData && mLoadProBar.getVisibility() != View.VISIBLE) {
                    mLoadProBar.setVisibility(View.VISIBLE);
                    mLoadTip.setText(TFStrings.get(mContext, "tip_listview_more_loading"));
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread thread = new Thread(run);
                    thread.start();
                }
            }
        });
        mLoadProBar = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_load_footer_progressbar);
        mLoadTip = (TextView) mFooterView
                .findViewById(R.id.pull_to_load_footer_hint_textview);
        mLoadTip.setText(TFStrings.get(mContext, "tip_footer_load_more"));
        mPullListView = (TFListView) findViewById(R.id.pull_refresh_list);
        // Starts with no data; onLoadComplete later supplies an array copy of mShowPicList.
        mAdapterComment = new HGAdapterComment(mContext, null);
        // The footer is added before setAdapter, which older ListView versions require.
        mPullListView.addFooterView(mFooterView);
        mPullListView.setAdapter(mAdapterComment);
        mPullListView.setDivider(getResources().getDrawable(
                R.drawable.line_gray_white));
        mPullListView.setVerticalScrollBarEnabled(false);
        requestCommentList();
    }

    /**
     * 请求评论列表
     */
    private void requestCommentList() {
        // Uses whatever mPageIndex the caller has just set, so callers must update it before
        // calling.
        String msg = TFMessageFactory.requestCommentListMsg(mShowPic.getId(), mPageIndex,
                mPrepareLoad);
        postMessage(TFConstant.REQUEST_GET_COMMENT_LIST, "GET", "0", msg);
    }

    /**
     * 保存评论
     */
    private void requestSaveComment() {
        // Without a logged-in user this opens the login screen and keeps the typed text. Otherwise
        // it closes the panel, shows a dialog and sends the trimmed text.
        if (mDataEngine.getUserInfo() == null) {
            startActivity(new Intent(mContext, HGActivityLogin.class));
        } else {
            hideShareView();
            showLoadingDialog(TFStrings.get(mContext, "tip_process_contnet"));
            String msg = TFMessageFactory.requestSaveCommentMsg(mShowPic.getId(),
                    mEdtComment.getText().toString().trim());
            postMessage(TFConstant.REQUEST_SAVE_COMMENT, "GET", "0", msg);
        }
    }

    /**
     * 收藏晒style图片
     */
    private void requestFavoLike() {
        if (mDataEngine.getUserInfo() == null) {
            startActivity(new Intent(mContext, HGActivityLogin.class));
        }
        // The request carries the session id, the picture id and the flag "1".
        String msg = TFMessageFactory.requestFavoLikeMsg(mDataEngine.getSessionId(),
                mShowPic.getId(), "1");
        postMessage(TFConstant.REQUEST_FAVO_ADD, "GET", "0", msg);
    }

    /**
     * 获取评论列表结果
     */
    private void onListInfo(String result) throws JSONException {
        // The reply is parsed into a wrapper TFShowPic holding the server total and this page's
        // items.
        TFShowPic info = new TFShowPic().initFromCommentJsonString(result);
        mTotalCount = info.getTotalCount();
        List<TFShowPic> list = info.getShowList();
        // Page 1 replaces the list and later pages append; e.g. a second page of 5 after 5 held
        // gives 10.
        if (mPageIndex == 1) {
            mShowPicList.clear();
        }
        mShowPicList.addAll(list);
        onLoadComplete();
    }

    /**
     * 数据加载完毕
     */
    private void onLoadComplete() {
        // The adapter gets a fresh array copy of the list on every load.
        mAdapterComment.setData(mShowPicList.toArray(new TFShowPic[mShowPicList.size()]));
        mAdapterComment.notifyDataSetChanged();
        mLoadProBar.setVisibility(View.GONE);
        // Paging ends when the held count reaches the server total or a page comes back short.
        if (mShowPicList.size() >= mTotalCount || mShowPicList.size() < mPageIndex * mPrepareLoad) {
            // E.g. with a total of 12 and page 3 loaded, 12 >= 12 stops paging; with page 2 loaded
            // but only 7 held, 7 < 2 * 5 stops it too.
            hasMoreData = false;
            // An empty first page gets its own message rather than the end-of-list one.
            if (mPageIndex == 1 && mShowPicList.size() == 0) {
                mLoadTip.setText(TFStrings.get(mContext, "label_no_comment"));
            } else {
                mLoadTip.setText(TFStrings.get(mContext, "tip_no_more_msg"));
            }
        } else {
            hasMoreData = true;
            mLoadTip.setText(TFStrings.get(mContext, "tip_footer_load_more"));
        }
        // Closes the dialog opened after saving a comment. The content view replaces the loading
        // view only on page 1, because later pages load under the footer.
        hideDialog();
        if (mPageIndex == 1) {
            showContentView();
        }
    }

    /**
     * Every click first checks for a logged-in user. Without one, any of these buttons, including
     * cancel, opens the login screen instead.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mDataEngine.getUserInfo() == null) {
                startActivity(new Intent(mContext, HGActivityLogin.class));
            } else {
                switch (v.getId()) {
                    case R.id.btn_share_content:
                        showShareView();
                        break;
                    case R.id.text_favo:
                        // The dialog is shown before the check. It is closed at once when the
                        // picture is already favourited; otherwise onResult or onError closes it.
                        showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
                        if (mShowPic.getIsfavos() != 0) {
                            hideDialog();
                            showToast(TFStrings.get(mContext, "toast_have_favo"));
                        } else {
                            requestFavoLike();
                        }
                        break;
                    case R.id.btn_ok:
                        // Empty or whitespace-only text is rejected here, as it is trimmed
                        // before sending.
                        if (!TextUtils.isEmpty(mEdtComment.getText().toString().trim())) {
                            requestSaveComment();
                        } else {
                            showToast(TFStrings.get(mContext, "toast_no_contnet"));
                        }
                        break;
                    case R.id.btn_back:
                        hideShareView();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created on the thread that builds the activity with no looper given, so handleMessage runs
     * on that thread's looper and the request is sent from there, not from the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Next page is derived from how many comments are already held, not from a counter:
            // with page size 5 and 12 comments loaded, 12 / 5 + 1 = 3. A partial last page ends
            // paging, so it is not requested again.
            mPageIndex = mShowPicList.size() / mPrepareLoad + 1;
            requestCommentList();
        }
    };

    /**
     * Only afterTextChanged is used; the other two watcher callbacks are empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remaining count is 140 minus the current length, e.g. 25 characters typed shows 115.
        int number = s.length();
        // 剩余可输入字数
        mWordsNumber.setText((140 - number) + "");
    }

    /**
     * Builds the four panel animations once; showShareView and hideShareView reuse them. Each end
     * listener sets the final visibility and the resting state.
     */
    private void initShareView() {
        mShareContainer = findViewById(R.id.view_share_container);
        mShareBackground = findViewById(R.id.view_share_background);
        mShareContent = findViewById(R.id.view_share);
        // setFillAfter keeps the backdrop at 0.5 alpha after the fade instead of snapping back.
        mShareBackShowAnimation = new AlphaAnimation(0f, 0.5f);
        mShareBackShowAnimation.setDuration(DURATION_SHARE_SHOW);
        mShareBackShowAnimation.setFillAfter(true);
        mShareBackShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareBackground.setVisibility(View.VISIBLE);
                mShareContent.setVisibility(View.VISIBLE);
                // Both show animations set the same end state, so whichever finishes last leaves
                // it as shown.
                mShareState = SHARE_STATE_SHOW;
            }
        });
        // Fades the backdrop from 0.5 back to fully clear.
        mShareBackHideAnimation = new AlphaAnimation(0.5f, 0f);
        mShareBackHideAnimation.setDuration(DURATION_SHARE_SHOW);
        mShareBackHideAnimation.setFillAfter(true);
        mShareBackHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only after the animation ends, so the slide-out stays
                // visible while it runs.
                mShareContainer.setVisibility(View.GONE);
                mShareBackground.setVisibility(View.GONE);
                mShareContent.setVisibility(View.GONE);
                mShareState = SHARE_STATE_HIDE;
            }
        });
        // Slides the panel from one full panel height below its place (Y from 1 to 0 of its own
        // height) up into position.
        mShareShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mShareShowAnimation.setDuration(DURATION_SHARE_SHOW);
        mShareShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareBackground.setVisibility(View.VISIBLE);
                mShareContent.setVisibility(View.VISIBLE);
                mShareState = SHARE_STATE_SHOW;
            }
        });
        // The reverse slide: from its place down by its own height.
        mShareHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        mShareHideAnimation.setDuration(DURATION_SHARE_SHOW);
        mShareHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareContainer.setVisibility(View.GONE);
                mShareBackground.setVisibility(View.GONE);
                mShareContent.setVisibility(View.GONE);
                mShareState = SHARE_STATE_HIDE;
            }
        });
    }

    /**
     * Acts only from the hidden state. The container is shown first so its children can draw; they
     * are set invisible but still drawn while their animations run, and the end listeners make
     * them visible.
     */
    private void showShareView() {
        if (SHARE_STATE_HIDE == mShareState) {
            mShareState = SHARE_STATE_SNAPPING;
            mShareContainer.setVisibility(View.VISIBLE);
            mShareBackground.setVisibility(View.INVISIBLE);
            mShareContent.setVisibility(View.INVISIBLE);
            mShareBackground.startAnimation(mShareBackShowAnimation);
            mShareContent.startAnimation(mShareShowAnimation);
        }
    }

    /**
     * Acts only from the shown state; the end listeners hide the container and set the hidden
     * state once the 300 ms animations finish.
     */
    private void hideShareView() {
        if (SHARE_STATE_SHOW == mShareState) {
            mShareState = SHARE_STATE_SNAPPING;
            mShareBackground.setVisibility(View.INVISIBLE);
            mShareContent.setVisibility(View.INVISIBLE);
            mShareBackground.startAnimation(mShareBackHideAnimation);
            mShareContent.startAnimation(mShareHideAnimation);
        }
    }

}
