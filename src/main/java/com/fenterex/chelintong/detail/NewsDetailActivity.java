/*
 * Shows one news article or video in a WebView and lets the user comment on it, bookmark it and
 * share it, then records it in viewing history. onCreate reads the extras bundle ("isVideo",
 * "aid", "hashMap"), shows a loading placeholder and calls httpGetNewsDetail or
 * httpGetVideoDetail. On the first page the reply supplies the "h5" URL for the WebView; a
 * progress callback then reveals the related lists and enables sharing. Bookmarks and history are
 * lists of maps kept in ACache under "news" or "video" and matched by "aid". The shared fields
 * page, isData and isLoading gate comment paging, which onTouch starts when the user releases the
 * scroll view at its bottom.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.FriendCommentAdapter;
import com.fenterex.chelintong.adapter.QuoteHomeListAdapter;
import com.fenterex.chelintong.adapter.ShareGridAdapter;
import com.fenterex.chelintong.adapter.VideoListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.user.login.UserRegisterActivity;
import com.fenterex.chelintong.wxapi.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends Activity implements TitleView.ShareListener,
        TitleView.CollectNormalListener, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, TitleView.CollectFocusedListener, TitleView.BackListener {
    /**
     * Reused for every message; each place that shows a toast cancels the previous one first so
     * only one is on screen.
     */
    private Toast toast;
    private ACache collectCache;
    private ACache historyCache;
    private ACache UserCache;
    /**
     * Intent extras: "isVideo" picks the video or news path, "aid" is sent to the server and
     * "hashMap" is the list item stored in bookmarks and history.
     */
    private Bundle bundle;
    private TitleView tv_title;
    private ScrollView sv_news_detail_scroll;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private WebView wv_news_detail_content;
    private ListView lv_news_detail_video;
    private ListView lv_news_detail_comment;
    private ListView lv_news_detail_correlation;
    private TextView tv_news_detail_publish_comment;
    private TextView tv_news_detail_comment_number;
    private LinearLayout ll_news_detail_correlation;
    private LinearLayout ll_news_detail_video;
    private LinearLayout ll_news_detail_comment;
    private TextView tv_news_detail_no_comment;
    private VideoListAdapter vlAdapter;
    private QuoteHomeListAdapter qlAdapter;
    /**
     * Related videos from httpGetVideoDetail; appended on every successful video reply and indexed
     * by position in onItemClick.
     */
    private ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
    /**
     * Related models, filled only from the first news page, indexed by position when a row opens
     * CarSeriesDetailActivity.
     */
    private ArrayList<HashMap<String, Object>> quotes = new ArrayList<>();
    /**
     * Comments from all loaded pages in order; a newly posted comment replaces this list with a
     * copy that has the new entry first.
     */
    private ArrayList<HashMap<String, Object>> comments = new ArrayList<>();
    /**
     * Bookmark list for the current type, with the newest first; onCreate may already place the
     * current item at the front in memory, but it reaches the cache only when a bookmark click
     * persists it.
     */
    private ArrayList<HashMap<String, Object>> collectHashMaps;
    /**
     * History list for the current type; the current item is prepended only when it is not already
     * present (see isCache).
     */
    private ArrayList<HashMap<String, Object>> historyHashMaps;
    /**
     * Draft comment text, kept when the comment popup is cancelled so reopening it restores the
     * draft.
     */
    private String commentContent = "";
    private EditText et_publish_comment_edit;
    private FriendCommentAdapter fcAdapter;
    private PopupWindow sharePopupWindow;
    private PopupWindow commentPopupWindow;
    private LinearLayout ll_share_type;
    /**
     * Measured height of the share panel, used as the slide distance for both the show and the
     * hide animation.
     */
    private float heightShare;
    /**
     * True while more comment pages may exist; set false when a page is empty on the first
     * request, shorter than 10 items, fails to parse, or the item is a video.
     */
    private boolean isData = true;
    /**
     * Set by onTouch before a page request and cleared in onFinish, so a second touch cannot start
     * another request while one is in flight.
     */
    private boolean isLoading = false;// 正在加载下一页，防止重复请求
    private View loadView;
    private LoadView loadViews;
    private ToolClass toolClass;
    /**
     * Next comments page to request, starting at 1; incremented only after a page that contains
     * comments, so page == 1 also means "first successful load".
     */
    private int page = 1;
    private HashMap<String, Object> userMsgs;
    /**
     * Cleared when the user leaves by the back button or key, so a WebView progress callback that
     * fires afterwards does not write history.
     */
    private boolean isClose = true;
    private View v_news_detail_divide;
    /**
     * False when the item's "aid" is already in the history list, which stops it from being added
     * a second time.
     */
    private boolean isCache = true;
    /**
     * Page URL taken from the "h5" field of the detail reply; loaded into the WebView and used as
     * the share link and summary.
     */
    private String h5;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI iwxapi;
    private Tencent tencent;
    /**
     * Comment count shown after a local post, derived from the count label text plus one.
     */
    private String commentsCount = "0";


    @Override
    protected void onPause() {
        // WebView.onPause exists only from API level 11 (Honeycomb), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_news_detail_content.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wv_news_detail_content.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes away.
        wv_news_detail_content.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Every later read of "isVideo", "aid" and "hashMap" goes through this bundle, so the
        // activity must be started with these extras.
        bundle = this.getIntent().getExtras();
        //初始化数据。
        toast = new Toast(this);
        toolClass = new ToolClass();
        iwxapi = GlobalVariable.regToWx(this);
        tencent = GlobalVariable.initTencent(this);
        UserCache = ACache.get(this, GlobalVariable.UserMessage);
        loadViews = new LoadView();
        loadView = loadViews.InitView(this);
        //布局。
        tv_title = (TitleView) findViewById(R.id.tv_title);
        sv_news_detail_scroll = (ScrollView) findViewById(R.id.sv_news_detail_scroll);
        wv_news_detail_content = (WebView) findViewById(R.id.wv_news_detail_content);
        v_news_detail_divide = findViewById(R.id.v_news_detail_divide);
        ll_news_detail_video = (LinearLayout) findViewById(R.id.ll_news_detail_video);
        lv_news_detail_video = (ListView) findViewById(R.id.lv_news_detail_video);
        ll_news_detail_correlation = (LinearLayout) findViewById(R.id.ll_news_detail_correlation);
        lv_news_detail_correlation = (ListView) findViewById(R.id.lv_news_detail_correlation);
        ll_news_detail_comment = (LinearLayout) findViewById(R.id.ll_news_detail_comment);
        lv_news_detail_comment = (ListView) findViewById(R.id.lv_news_detail_comment);
        tv_news_detail_publish_comment = (TextView) findViewById(R.id.tv_news_detail_publish_comment);
        tv_news_detail_comment_number = (TextView) findViewById(R.id.tv_news_detail_comment_number);
        tv_news_detail_no_comment = (TextView) findViewById(R.id.tv_news_detail_no_comment);
        //获取说明缺省页的布局。
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
        //加载缺省页
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        // Disabled while loading so a tap cannot start a second request; the error paths enable
        // it, and onClick then treats a tap as a retry.
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");
        //设置标题参数。
        tv_title.setBackListener(NewsDetailActivity.this);
        tv_title.setTitleTextOrSize("", 0);
        //完成视图参数设置。
        tv_news_detail_publish_comment.setOnClickListener(NewsDetailActivity.this);
        sv_news_detail_scroll.setOnTouchListener(NewsDetailActivity.this);
        WebSettings webSettings = wv_news_detail_content.getSettings();
        // The loaded "h5" page may need JavaScript to render.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //初始化历史记录缓存数据。
        final HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("hashMap");
        historyCache = ACache.get(getApplicationContext(), GlobalVariable.HistoryCache);
        //初始化收藏缓存数据。
        collectCache = ACache.get(getApplicationContext(), GlobalVariable.CollectCache);
        //加载评论数据
        fcAdapter = new FriendCommentAdapter(this, comments);
        lv_news_detail_comment.setAdapter(fcAdapter);
        //初始化评论布局高度。
        toolClass.setListViewHeightBasedOnChildren(lv_news_detail_comment);
        //判断当前是否有网络
        if (!toolClass.isNetworkConnected(this)) {
            toast.cancel();
            toast = Toast.makeText(NewsDetailActivity.this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
        } else {
            // Videos show related videos and no related models; news shows related models and
            // comments.
            if (bundle.getBoolean("isVideo")) {
                ll_news_detail_correlation.setVisibility(View.GONE);
                //获取视频推荐数据。
                vlAdapter = new VideoListAdapter(NewsDetailActivity.this, videos);
                lv_news_detail_video.setAdapter(vlAdapter);
                //初始化视频布局的高度。
                toolClass.setListViewHeightBasedOnChildren(lv_news_detail_video);
                lv_news_detail_video.setOnItemClickListener(NewsDetailActivity.this);
                //加载视频详细数据。
                httpGetVideoDetail();
                historyHashMaps = (ArrayList<HashMap<String, Object>>) historyCache.getAsObject("video");
                collectHashMaps = (ArrayList<HashMap<String, Object>>) collectCache.getAsObject("video");
                // Ends true when no cached bookmark has the same "aid", which decides whether the
                // title bar shows the bookmarked or the not-bookmarked state.
                boolean notCollected = true;
                if (collectHashMaps != null && collectHashMaps.size() > 0) {
                    for (HashMap<String, Object> map : collectHashMaps) {
                        if (map.get("aid").equals(hashMap.get("aid"))) {
                            tv_title.setCollectFocusedListener(NewsDetailActivity.this);
                            notCollected = false;
                        }
                    }
                } else {
                    collectHashMaps = new ArrayList<>();
                }
                // Not bookmarked yet: the current item is placed first in memory only, so a later
                // bookmark click just writes this list; the contains check in onClick then finds
                // it and does not add it twice.
                if (notCollected) {
                    tv_title.setCollectNormalListener(NewsDetailActivity.this);
                    ArrayList<HashMap<String, Object>> collects = collectHashMaps;
                    collectHashMaps = new ArrayList<>();
                    collectHashMaps.add(hashMap);
                    collectHashMaps.addAll(collects);
                }
            } else {
                // News path: the same bookmark check as the video path, but using the "news" cache
                // key.
                qlAdapter = new QuoteHomeListAdapter(this, quotes);
                lv_news_detail_correlation.setAdapter(qlAdapter);
                //初始化相关车型布局的高度。
                toolClass.setListViewHeightBasedOnChildren(lv_news_detail_correlation);
                lv_news_detail_correlation.setOnItemClickListener(NewsDetailActivity.this);
                //加载资讯详情。
                httpGetNewsDetail();
                historyHashMaps = (ArrayList<HashMap<String, Object>>) historyCache.getAsObject("news");
                collectHashMaps = (ArrayList<HashMap<String, Object>>) collectCache.getAsObject("news");
                boolean notCollected = true;
                if (collectHashMaps != null && collectHashMaps.size() > 0) {
                    for (HashMap<String, Object> map : collectHashMaps) {
                        if (map.get("aid").equals(hashMap.get("aid"))) {
                            tv_title.setCollectFocusedListener(NewsDetailActivity.this);
                            notCollected = false;
                        }
                    }
                } else {
                    collectHashMaps = new ArrayList<>();
                }
                if (notCollected) {
                    tv_title.setCollectNormalListener(NewsDetailActivity.this);
                    ArrayList<HashMap<String, Object>> collects = collectHashMaps;
                    collectHashMaps = new ArrayList<>();
                    collectHashMaps.add(hashMap);
                    collectHashMaps.addAll(collects);
                }
            }
        }
    }

    /**
     * Posts the article "aid" and the current page number and appends the returned comments. On
     * page 1 it also takes the related models and "h5" URL and sets up the WebView. Called from
     * onCreate, from a retry tap on the placeholder, and from onTouch for later pages; onFinish
     * clears isLoading whatever the outcome.
     */
    private void httpGetNewsDetail() {
        // 发布post请求
        RequestParams params = new RequestParams();
        params.put("aid", bundle.getString("aid"));
        params.put("comments_page", page);
        params.setContentEncoding("UTF-8");
        //定义AsyncHttpClient对象 client
        AsyncHttpClient client = new AsyncHttpClient();
        // The request goes to GlobalVariable.HttpUrlInfo with "aid" appended to the path.
        client.post(GlobalVariable.HttpUrlInfo + "aid", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            // The body is decoded with the platform default charset; any parse
                            // error or missing field throws and is handled by the catch below.
                            JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                            Log.i("JSON", jsonObject.toString());
                            ArrayList<HashMap<String, Object>> quoteHashMaps = JSON.parseObject(jsonObject.getString("relatedModels"), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                            ArrayList<HashMap<String, Object>> commentHashMaps = JSON.parseObject(jsonObject.getString("comments"), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                            //相关车型只在第一页加入。
                            if (page == 1) {
                                quotes.addAll(quoteHashMaps);
                            }
                            comments.addAll(commentHashMaps);
                            if (page == 1) {
                                final HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("hashMap");
                                // Finds out whether this item is already in history; if so,
                                // isCache is set false and the progress callback skips the history
                                // write.
                                if (historyHashMaps != null && historyHashMaps.size() > 0) {
                                    for (HashMap<String, Object> map : historyHashMaps) {
                                        if (map.get("aid").equals(hashMap.get("aid"))) {
                                            isCache = false;
                                        }
                                    }
                                } else {
                                    historyHashMaps = new ArrayList<>();
                                }
                                //一秒后隐藏缺省页。
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        // remove it with time is over.remove the view
                                        ll_unusual.setVisibility(View.GONE);
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                                // A one-element array because the anonymous WebChromeClient can
                                // only capture final locals but must flip this flag; it makes the
                                // block below run once even though progress is reported many
                                // times.
                                final boolean[] isOver = {true};
                                h5 = jsonObject.getString("h5");
                                wv_news_detail_content.loadUrl(h5);
                                wv_news_detail_content.setWebChromeClient(new WebChromeClient() {

                                    @Override
                                    public void onProgressChanged(WebView view, int newProgress) {
                                        super.onProgressChanged(view, newProgress);
                                        Log.d("progress", newProgress + "");
                                        // At half progress the page is visible enough to show the
                                        // related models and comments under it, for example at
                                        // reported values 10, 50, 80, 100 only the 50 call does
                                        // the work.
                                        if (newProgress >= 50 && isOver[0]) {
                                            isOver[0] = false;
                                            v_news_detail_divide.setVisibility(View.VISIBLE);
                                            ll_news_detail_comment.setVisibility(View.VISIBLE);
                                            // The related-models section is hidden when the first
                                            // page returned none.
                                            if (quotes.size() <= 0) {
                                                ll_news_detail_correlation.setVisibility(View.GONE);
                                            } else {
                                                qlAdapter.setData(quotes);
                                                qlAdapter.notifyDataSetChanged();
                                                ll_news_detail_correlation.setVisibility(View.VISIBLE);
                                                toolClass.setListViewHeightBasedOnChildren(lv_news_detail_correlation);
                                            }
                                            // Sharing is enabled only once a page has loaded,
                                            // because executeShare needs h5 to be set.
                                            tv_title.setShareListener(NewsDetailActivity.this);
                                            // History is written only when the item was not
                                            // already there and the user has not already left, and
                                            // the item goes to the front.
                                            if (isCache && isClose) {
                                                ArrayList<HashMap<String, Object>> history = historyHashMaps;
                                                historyHashMaps = new ArrayList<>();
                                                historyHashMaps.add(hashMap);
                                                historyHashMaps.addAll(history);
                                                historyCache.put("news", historyHashMaps);
                                            }
                                        }
                                    }
                                });
                            }
                            // This local shadows the field; the label becomes the count followed
                            // by "评", with the digits coloured. For "12" the span covers
                            // characters 0 to 1 and the text reads "12评".
                            String commentsCount = jsonObject.get("commentsCount").toString().trim();
                            String number = commentsCount + "评";
                            SpannableString spanNumber = new SpannableString(number);
                            spanNumber.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(R.color.comment_friend_name)), 0,
                                    commentsCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_news_detail_comment_number.setText(spanNumber);
                            // An empty first page means no comments at all: the "no comment" text
                            // is shown and paging stops.
                            if (commentHashMaps.size() <= 0 && page == 1) {
                                tv_news_detail_no_comment.setVisibility(View.VISIBLE);
                                lv_news_detail_comment.setVisibility(View.GONE);
                                isData = false;
                            } else if (commentHashMaps.size() > 0) {
                                if (page == 1) {
                                    lv_news_detail_comment.setVisibility(View.VISIBLE);
                                    tv_news_detail_no_comment.setVisibility(View.GONE);
                                    // The loading footer is added only once, on the first page
                                    // that has comments.
                                    lv_news_detail_comment.addFooterView(loadView);
                                }
                                loadViews.PullUp();
                                fcAdapter.setData(comments);
                                fcAdapter.notifyDataSetChanged();
                                //初始化评论布局高度。
                                toolClass.setListViewHeightBasedOnChildren(lv_news_detail_comment);
                                // Advances only after a non-empty page, so a failed or empty
                                // request retries the same page number.
                                page++;
                            }
                            //跳转底部消失动画。
                            if (commentHashMaps.size() < 10 && commentHashMaps.size() > 0) {
                                loadViews.Loaded();
                                isData = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A first-page failure turns the placeholder into a tappable error
                            // screen; a later-page failure only stops paging and keeps what is
                            // already shown.
                            if (page == 1) {
                                tv_unusual_text.setText(GlobalVariable.NetworkError);
                                pb_unusual_bar.setVisibility(View.GONE);
                                iv_unusual_image.setVisibility(View.VISIBLE);
                                ll_unusual.setEnabled(true);
                            } else {
                                loadViews.Loaded();
                                isData = false;
                            }
                            toast.cancel();
                            toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // 输出失败信息
                        Log.e("http", "post-请求失败！");
                        // A transport failure shows the error placeholder and enables it for a
                        // retry tap, whatever page was requested.
                        tv_unusual_text.setText(GlobalVariable.NetworkError);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        ll_unusual.setEnabled(true);
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so a new page request is allowed
                        // again either way.
                        isLoading = false;
                    }
                });
    }

    /**
     * Same request flow as httpGetNewsDetail, but against GlobalVariable.HttpUrlVideo; it reads
     * "relatedVideos" instead of models and comments. The comment area is hidden and isData is set
     * false, so onTouch never asks for further pages of a video.
     */
    private void httpGetVideoDetail() {
        // 发布post请求
        RequestParams params = new RequestParams();
        params.put("aid", bundle.getString("aid"));
        params.put("comments_page", page);
        params.setContentEncoding("UTF-8");
        //定义AsyncHttpClient对象 client
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlVideo + "aid", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                            Log.i("JSON", jsonObject.toString());
                            ArrayList<HashMap<String, Object>> videoHashMaps = JSON.parseObject(jsonObject.getString("relatedVideos"), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                            // Appended on every success; after the first success isData is false,
                            // so only a retry after a failure can call this again.
                            videos.addAll(videoHashMaps);
                            if (page == 1) {
                                final HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("hashMap");
                                if (historyHashMaps != null && historyHashMaps.size() > 0) {
                                    for (HashMap<String, Object> map : historyHashMaps) {
                                        if (map.get("aid").equals(hashMap.get("aid"))) {
                                            isCache = false;
                                        }
                                    }
                                } else {
                                    historyHashMaps = new ArrayList<>();
                                }
                                //一秒后隐藏缺省页。
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        // remove it with time is over.remove the view
                                        ll_unusual.setVisibility(View.GONE);
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                                final boolean[] isOver = {true};
                                h5 = jsonObject.getString("h5");
                                wv_news_detail_content.loadUrl(h5);
                                wv_news_detail_content.setWebChromeClient(new WebChromeClient() {

                                    @Override
                                    public void onProgressChanged(WebView view, int newProgress) {
                                        super.onProgressChanged(view, newProgress);
                                        // Same run-once reveal at 50% progress as the news path,
                                        // but it fills the related-videos list and writes history
                                        // under the "video" key.
                                        if (newProgress >= 50 && isOver[0]) {
                                            isOver[0] = false;
                                            v_news_detail_divide.setVisibility(View.VISIBLE);
                                            if (videos.size() <= 0) {
                                                ll_news_detail_video.setVisibility(View.GONE);
                                            } else {
                                                vlAdapter.setData(videos);
                                                vlAdapter.notifyDataSetChanged();
                                                ll_news_detail_video.setVisibility(View.VISIBLE);
                                                toolClass.setListViewHeightBasedOnChildren(lv_news_detail_video);
                                            }
                                            tv_title.setShareListener(NewsDetailActivity.this);
                                            if (isCache && isClose) {
                                                ArrayList<HashMap<String, Object>> history = historyHashMaps;
                                                historyHashMaps = new ArrayList<>();
                                                historyHashMaps.add(hashMap);
                                                historyHashMaps.addAll(history);
                                                historyCache.put("video", historyHashMaps);
                                            }
                                        }
                                    }
                                });
                            }
                            // Videos have no comments: the comment divider, bottom comment bar and
                            // comment section are hidden on every successful reply.
                            findViewById(R.id.v_comment_divide).setVisibility(View.GONE);
                            findViewById(R.id.ll_bottom_comment).setVisibility(View.GONE);
                            ll_news_detail_comment.setVisibility(View.GONE);
                            // Stops onTouch from ever requesting further pages for a video.
                            isData = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (page == 1) {
                                tv_unusual_text.setText(GlobalVariable.NetworkError);
                                pb_unusual_bar.setVisibility(View.GONE);
                                iv_unusual_image.setVisibility(View.VISIBLE);
                                ll_unusual.setEnabled(true);
                            } else {
                                loadViews.Loaded();
                                isData = false;
                            }
                            toast.cancel();
                            toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // 输出失败信息
                        Log.e("http", "post-请求失败！");
                        tv_unusual_text.setText(GlobalVariable.NetworkError);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        ll_unusual.setEnabled(true);
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                    }
                });
    }

    /**
     * Fetches the h5 page with Jsoup on a background thread (10 second timeout), blanks every img
     * src, and loads the resulting HTML into the WebView on the main thread. When progress reaches
     * 100 it enables sharing and writes news history under the same isCache and isClose
     * conditions. Fetch and parse errors are only printed.
     */
    private void loadHtml(final HashMap<String, Object> hashMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network access must stay off the main thread, which is why this runs in a
                    // new Thread and posts the result back with runOnUiThread.
                    Document doc = Jsoup.parse(new URL(h5), 10000);
                    //过滤图片源。
                    Elements elements = doc.select("img");
                    for (Element element : elements) {
                        String imgUrl = element.attr("src");
                        Log.d("html", imgUrl);
                        element.attr("src", "");
                    }
                    final String html = doc.toString();
                    Log.d("html", html);
                    // WebView and view changes must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭加载框。
                            ll_unusual.setVisibility(View.GONE);
                            wv_news_detail_content.loadDataWithBaseURL(null, html, "text/html", "UFT-8", null);
                            wv_news_detail_content.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    super.onProgressChanged(view, newProgress);
                                    Log.d("progress", newProgress + "");
                                    if (newProgress == 100) {
                                        tv_title.setShareListener(NewsDetailActivity.this);
                                        if (isCache && isClose) {
                                            ArrayList<HashMap<String, Object>> history = historyHashMaps;
                                            historyHashMaps = new ArrayList<>();
                                            historyHashMaps.add(hashMap);
                                            historyHashMaps.addAll(history);
                                            historyCache.put("news", historyHashMaps);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Slides the share panel down by its own height over GlobalVariable.TIME_KEYBOARD, then
     * dismisses the popup after the same delay. The panel's exit is therefore visible before the
     * window disappears.
     */
    private void hideShareAnimation() {
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, (int) heightShare);
        // Keeps the panel at its end position until the dismiss runs, so it does not jump back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(GlobalVariable.TIME_KEYBOARD);
        ll_share_type.startAnimation(translateAnimation);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // remove it with time is over.remove the view
                sharePopupWindow.dismiss();
            }
        };
        // Uses the same delay as the animation duration so dismissal happens just as the slide
        // finishes.
        handler.postDelayed(runnable, GlobalVariable.TIME_KEYBOARD);
    }

    /**
     * Opens a full-screen comment editor popup whose cancel and submit buttons route to this
     * activity's onClick. It restores the draft with the cursor at the end and brings up the soft
     * keyboard. Called only after onClick has found a logged-in user in UserCache, so userMsgs is
     * set when the comment is submitted.
     */
    private void showCommentPopup() {
        View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_edit_comment, null);
        TextView tv_publish_comment_cancel = (TextView) popView.findViewById(R.id.tv_publish_comment_cancel);
        TextView tv_publish_comment_submit = (TextView) popView.findViewById(R.id.tv_publish_comment_submit);
        et_publish_comment_edit = (EditText) popView.findViewById(R.id.et_publish_comment_edit);
        tv_publish_comment_cancel.setOnClickListener(this);
        tv_publish_comment_submit.setOnClickListener(this);
        et_publish_comment_edit.setText(commentContent);
        Editable editable = et_publish_comment_edit.getText();
        // Places the cursor after the restored draft so typing continues at its end.
        Selection.setSelection(editable, editable.length());
        //弹出键盘。
        InputMethodManager imm = (InputMethodManager) et_publish_comment_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // ADJUST_RESIZE with INPUT_METHOD_NEEDED lets the popup shrink above the keyboard, which
        // keeps the submit button visible.
        commentPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        commentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //需要一个布局，来显示出来。
        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, null);
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        commentPopupWindow.setFocusable(true);
        commentPopupWindow.update();
    }

    /**
     * Shows the share chooser as a full-screen popup with a grid holding one column per share type
     * from GlobalVariable.getShareType. The panel slides up from below. It also starts a
     * background download of the item's "thumb" image into bp, which executeShare uses as the
     * WeChat thumbnail if it has arrived by then.
     */
    private void showSharePopup() {
        final HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("hashMap");
        getBitMBitmap(hashMap.get("thumb").toString());
        iwxapi = GlobalVariable.regToWx(this);
        tencent = GlobalVariable.initTencent(this);
        View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_share, null);
        GridView gv_share_grid = (GridView) popView.findViewById(R.id.gv_share_grid);
        Button btn_share_cancel = (Button) popView.findViewById(R.id.btn_share_cancel);
        View v_share_lucency = popView.findViewById(R.id.v_share_lucency);
        ll_share_type = (LinearLayout) popView.findViewById(R.id.ll_share_type);
        v_share_lucency.setOnClickListener(this);
        btn_share_cancel.setOnClickListener(this);
        ArrayList<HashMap<String, Object>> hashMaps = GlobalVariable.getShareType();
        // The grid spans the full window width so the columns share it evenly.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) toolClass.getWindowWidthOrHeigh(this, true), LinearLayout.LayoutParams.WRAP_CONTENT);
        gv_share_grid.setLayoutParams(linearParams);
        gv_share_grid.setNumColumns(hashMaps.size());
        ShareGridAdapter sgAdpater = new ShareGridAdapter(this, hashMaps);
        gv_share_grid.setAdapter(sgAdpater);
        gv_share_grid.setOnItemClickListener(NewsDetailActivity.this);
        sharePopupWindow = new PopupWindow(popView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        //需要一个布局，来显示出来。
        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, null);
        //--把新的popWindow显示出来。--
        sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);//--设置要显示的位置。--
        //--注意：如果要让popWindow可以点击，那么就必须添加以下一行代码。--
        sharePopupWindow.setFocusable(true);//--setFocusable(true)设置使这个popWindow可以点击。--
        sharePopupWindow.update();//--更新显示，也就是说，你对这个popWindow做的改变。--
        // Measured after the popup is shown and updated, so the panel has a size; the value is
        // both the start offset here and the end offset in hideShareAnimation.
        heightShare = toolClass.getControlWidthOrHeigh(ll_share_type, false);
        Animation translateAnimation = new TranslateAnimation(0, 0, heightShare, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(GlobalVariable.TIME_KEYBOARD);
        ll_share_type.startAnimation(translateAnimation);
    }

    //Title布局接口方法。
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_title_back:
                // Cleared before finishing so a late WebView progress callback skips the history
                // write.
                isClose = false;
                finish();
                //左-》右左右滑入和滑出，动画。
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.iv_title_collect_normal:
                // Switches the title icon to the bookmarked state before the list is saved.
                tv_title.setCollectFocusedListener(this);
                //取消收藏后再次收藏时，把当前条目重新放到收藏列表最前面。
                if (!collectHashMaps.contains(bundle.get("hashMap"))) {
                    collectHashMaps.add(0, (HashMap<String, Object>) bundle.get("hashMap"));
                }
                // The list is saved under the same key it was read from, "video" or "news".
                if (bundle.getBoolean("isVideo")) {
                    collectCache.put("video",collectHashMaps);
                }else{
                    collectCache.put("news",collectHashMaps);
                }
                break;
            case R.id.iv_title_collect_focused:
                tv_title.setCollectNormalListener(this);
                //按 aid 移除，缓存里的条目其它字段可能与传入的不同。
                for (int i = collectHashMaps.size() - 1; i >= 0; i--) {
                    // Matches on "aid" only, so a cached copy whose other fields differ from the
                    // passed map is still removed.
                    if (collectHashMaps.get(i).get("aid").equals(((HashMap<String, Object>) bundle.get("hashMap")).get("aid"))) {
                        collectHashMaps.remove(i);
                    }
                }
                if (bundle.getBoolean("isVideo")) {
                    collectCache.put("video", collectHashMaps);
                }else{
                    collectCache.put("news",collectHashMaps);
                }
                break;
            case R.id.iv_title_share:
                showSharePopup();
                break;
            case R.id.tv_news_detail_publish_comment:
                // A null user record means nobody is logged in, so the user is sent to
                // registration instead of the comment editor.
                userMsgs = (HashMap<String, Object>) UserCache.getAsObject("UserMessage");
                if (userMsgs == null) {
                    intent = new Intent(this, UserRegisterActivity.class);
                    startActivity(intent);
                    //左-》右左右滑入和滑出，动画。
                    overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                } else {
                    showCommentPopup();
                }
                break;
            // Retry tap on the placeholder; it is reachable only after an error path has enabled
            // the view.
            case R.id.ll_unusual:
                //判断当前是否有网络
                if (new ToolClass().isNetworkConnected(this)) {
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    iv_unusual_image.setVisibility(View.GONE);
                    tv_unusual_text.setText("正在加载数据……");
                    if (bundle.getBoolean("isVideo")) {
                        httpGetVideoDetail();
                    } else {
                        httpGetNewsDetail();
                    }
                } else {
                    toast.cancel();
                    toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_publish_comment_cancel:
                // Saves the trimmed text as the draft so it reappears when the popup is opened
                // again.
                commentContent = et_publish_comment_edit.getText().toString().trim();
                commentPopupWindow.dismiss();
                break;
            case R.id.tv_publish_comment_submit:
                commentContent = et_publish_comment_edit.getText().toString().trim();
                // Empty or whitespace-only text is ignored and the popup stays open.
                if (commentContent.length() > 0) {
                    // The server post runs asynchronously; the comment is shown locally at once
                    // and the local list is not changed whatever the server replies.
                    httpGetComment(commentContent);
                    ArrayList<HashMap<String, Object>> cHashMap = new ArrayList<>();
                    HashMap<String, Object> hashMap = new HashMap();
                    hashMap.put("mname", userMsgs.get("mname").toString());
                    hashMap.put("opt1", "0");
                    hashMap.put("mid", userMsgs.get("mid").toString());
                    hashMap.put("cid", "");
                    hashMap.put("createdate", "1秒前");
                    hashMap.put("content", commentContent);
                    // A fixed default avatar is shown for the local entry.
                    hashMap.put("mlogo", "http://www.autonews.example/template/default/newscommon/images/user.gif");
                    cHashMap.add(hashMap);
                    cHashMap.addAll(comments);
                    // A new list with the new comment first replaces the old one; later pages from
                    // httpGetNewsDetail are appended to this new list.
                    comments = cHashMap;
                    fcAdapter.setData(comments);
                    fcAdapter.notifyDataSetChanged();
                    //初始化评论布局高度。
                    toolClass.setListViewHeightBasedOnChildren(lv_news_detail_comment);
                    commentContent = "";
                    commentPopupWindow.dismiss();
                    tv_news_detail_no_comment.setVisibility(View.GONE);
                    lv_news_detail_comment.setVisibility(View.VISIBLE);
                    String text = tv_news_detail_comment_number.getText().toString();
                    // Drops the trailing "评" and adds one: a label of "12评" gives "12", so
                    // commentsCount becomes "13".
                    commentsCount = String.valueOf(Integer.parseInt(text.substring(0, text.length() - 1)) + 1);
                    String number = commentsCount + "评";
                    SpannableString spanNumber = new SpannableString(number);
                    spanNumber.setSpan(new ForegroundColorSpan(getResources().
                                    getColor(R.color.comment_friend_name)), 0,
                            commentsCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_news_detail_comment_number.setText(spanNumber);
                }
                break;
            case R.id.v_share_lucency:
                hideShareAnimation();
                // The downloaded thumbnail is recycled when the chooser closes, so each opening of
                // the popup downloads it again.
                if (bp != null) {
                    bp.recycle();
                    bp = null;
                }
                break;
            case R.id.btn_share_cancel:
                hideShareAnimation();
                if (bp != null) {
                    bp.recycle();
                    bp = null;
                }
                break;
            default:
                break;
        }
    }

    //返回键监听接口方法。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animation and clears isClose so no history is written
        // afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isClose = false;
                finish();
                //左-》右左右滑入和滑出，动画。
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
        }
        // Returns false for every key, including back after finishing.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int scrollY = v.getScrollY();
        int height = v.getHeight();
        int scrollViewMeasuredHeight = sv_news_detail_scroll.getChildAt(0).getMeasuredHeight();
        if (event.getAction() == MotionEvent.ACTION_UP
                && scrollY + height == scrollViewMeasuredHeight && isData && !isLoading) {
            Log.e("e", scrollY + height + "a" + scrollViewMeasuredHeight);
            if (!toolClass.isNetworkConnected(this)) {
                toast.cancel();
                toast = Toast.makeText(NewsDetailActivity.this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                loadViews.Loading();
                // Set before the request starts; onFinish in the request handler clears it.
                isLoading = true;
                //加载该页数据。
                if (bundle.getBoolean("isVideo")) {
                    httpGetVideoDetail();
                } else {
                    httpGetNewsDetail();
                }
            }
        }
        // Returns false so the ScrollView still handles the touch and keeps scrolling.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (parent.getId()) {
            case R.id.lv_news_detail_video:
                // A related video opens a new instance of this activity on the video path, passing
                // the row's "aid" and the row map as the bookmark/history item.
                intent = new Intent(this, NewsDetailActivity.class);
                intent.putExtra("isVideo", true);
                intent.putExtra("aid", videos.get(position).get("aid").toString());
                intent.putExtra("hashMap", videos.get(position));
                startActivity(intent);
                //左-》右左右滑入和滑出，动画。
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.lv_news_detail_correlation:
                // A related model opens the car series detail screen with only the row map.
                intent = new Intent(this, CarSeriesDetailActivity.class);
                intent.putExtra("hashMap", quotes.get(position));
                startActivity(intent);
                //左-》右左右滑入和滑出，动画。
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.gv_share_grid:
                try {
                    // Share errors are printed and do not close the activity.
                    executeShare(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Sends the item to a share target chosen by grid position. Positions 0 and 1 send a WeChat
     * web page message to a chat or to the timeline. Positions 2 and 3 use QQ share, and position
     * 3 also sets the flag that opens QQ zone automatically. All of them use the item's "subject"
     * as title and h5 as link, so h5 must be set, which the share listener only allows after a
     * page has loaded.
     */
    private void executeShare(int position) throws Exception {
        final HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("hashMap");
        switch (position) {
            case 0:
                WXWebpageObject webpageSession = new WXWebpageObject();
                webpageSession.webpageUrl = h5;
                WXMediaMessage msgSession = new WXMediaMessage(webpageSession);
                msgSession.title = hashMap.get("subject").toString();
                msgSession.description = "分享内容：" + h5;
                // bp is filled by a background download started when the popup opened; if it has
                // not finished, the app logo is used instead. A downloaded image is scaled to 120
                // by 120 before conversion.
                if (bp != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bp, 120, 120, true);
                    msgSession.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
                } else {
                    msgSession.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon_chelintong_logo), true);  // 设置缩略图
                }
                SendMessageToWX.Req reqSession = new SendMessageToWX.Req();
                // A unique transaction string lets the WeChat reply be matched to this request.
                reqSession.transaction = buildTransaction("webpage");
                reqSession.message = msgSession;
                // WXSceneSession sends to a chat; position 1 uses WXSceneTimeline instead.
                reqSession.scene = SendMessageToWX.Req.WXSceneSession;
                iwxapi.sendReq(reqSession);
                break;
            case 1:

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = h5;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = hashMap.get("subject").toString();
                msg.description = "分享内容：" + h5;

                if (bp != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bp, 120, 120, true);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
                } else {
                    msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon_chelintong_logo), true);  // 设置缩略图
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                iwxapi.sendReq(req);
                break;
            case 2:
                final Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE,hashMap.get("subject").toString());
                // QQ is given the thumbnail URL directly instead of the downloaded bitmap.
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, hashMap.get("thumb").toString());
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "分享内容：" + h5);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, h5);
                // The result comes back through onActivityResult, which hands it on to a new
                // ShareUiListener.
                tencent.shareToQQ(NewsDetailActivity.this, params, new ShareUiListener());
                break;
            case 3:
                //通过QQ分享并自动打开QQ空间。
                Bundle params1 = new Bundle();
                params1.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params1.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                params1.putString(QQShare.SHARE_TO_QQ_TITLE, hashMap.get("subject").toString());
                params1.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, hashMap.get("thumb").toString());
                params1.putString(QQShare.SHARE_TO_QQ_SUMMARY, "分享内容：" + h5);
                params1.putString(QQShare.SHARE_TO_QQ_TARGET_URL, h5);
                tencent.shareToQQ(this, params1, new ShareUiListener());
                break;
        }

    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "webpage" followed by the
        // millisecond digits; a null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Written by the download thread and read on the UI thread, so it is volatile; null until a
     * download finishes or after the share popup recycles it.
     */
    volatile Bitmap bp = null;

    /**
     * Downloads the image at urlpath on a new thread and decodes it into bp. The stream is closed
     * in finally even if decoding fails; an IOException is only printed and leaves bp unchanged.
     */
    public void getBitMBitmap(final String urlpath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlpath);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream in;
                    in = conn.getInputStream();
                    try {
                        bp = BitmapFactory.decodeStream(in);
                        //bp就是获取到的bitmap了
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results arrive here; when data is present they are handed to the Tencent SDK,
        // which calls the listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareUiListener());
        }
    }

    /**
     * Reports the outcome of a QQ share as a toast for completion, error or cancel.
     */
    private class ShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            com.fenterex.chelintong.tencent.Util.toastMessage(NewsDetailActivity.this, "成功", o.toString());
        }

        @Override
        public void onError(UiError uiError) {
            com.fenterex.chelintong.tencent.Util.toastMessage(NewsDetailActivity.this, "失败", "e");
        }

        @Override
        public void onCancel() {
            com.fenterex.chelintong.tencent.Util.toastMessage(NewsDetailActivity.this, "用户取消");

        }
    }

    /**
     * Posts a new comment for the current "aid" with the logged-in user's "mname" and "mid";
     * "tocid" is "0". A reply whose "state" is 1 shows success and any other state shows failure.
     * Parse errors and transport failures show the network error toast. Requires userMsgs to be
     * set, which the submit path ensures.
     */
    private void httpGetComment(String commentContent) {
        // 发布post请求
        RequestParams params = new RequestParams();
        params.put("aid", bundle.getString("aid"));
        params.put("mname", userMsgs.get("mname").toString());
        params.put("mid", userMsgs.get("mid").toString());
        params.put("content", commentContent);
        params.put("tocid", "0");
        params.setContentEncoding("UTF-8");
        //定义AsyncHttpClient对象 client
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlMember + "comment", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                            Log.i("JSON", jsonObject.toString());
                            // A missing or non-integer "state" throws here and falls into the
                            // catch, which shows the network error toast.
                            int state = (int) jsonObject.get("state");
                            if (state == 1) {
                                toast.cancel();
                                toast = Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                toast.cancel();
                                toast = Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast.cancel();
                            toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // 输出失败信息
                        Log.e("http", "post-请求失败！");
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
    }
}
