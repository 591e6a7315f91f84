/*
 * Runs the car-store tab: a pull-to-refresh scroll area holding a banner pager, a three-part
 * filter bar (brand, price, level) and a list of store entries. The filter bar exists twice, once
 * in place and once floating. The floating copy is shown after the in-place one scrolls off, both
 * copies share one click handler and are styled together, and view_store_filtrate is switched to
 * whichever copy is shown so the filter popup drops below it. Tapping a filter part tags its text
 * "1", opens a popup list and fills it from cache, network or built-in rows; picking a row stores
 * its position in index and its ccid in ccids by slot. The open filter is read back from those
 * tags, so setTextStyle must run before any data or item handler that checks them.
 */
package com.fenterex.chelintong.fragmen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarStoreAdapter;
import com.fenterex.chelintong.adapter.QuoteFiltrateAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.CarStoreDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownElasticImp;
import com.fenterex.chelintong.pulldown.PullDownScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The fragment is its own refresh, click and item-click listener: taps on both filter bars and on
 * the popup's views, and item taps on both list views, all arrive here and are told apart by view
 * id.
 */
public class TabHostCarStoreActivity extends Fragment implements PullDownScrollView.RefreshListener,View.OnClickListener,AdapterView.OnItemClickListener {
    private View nowView=null; //缓存本Fragment的view，防止多次加载view
    private PullDownScrollView pdsv_store_pull_down_scroll;
    private ScrollView sv_store_pull_down_scroll;
    private ViewPager vp_store_all_banner; //通用banner图
    private ListView lv_buy_car_list;
    private View view_store_filtrate; //筛选悬浮区域

    /**
     * Rows for the store list, each a map with the keys title, privilege and price; ShowList
     * appends to it.
     */
    private ArrayList<HashMap<String,Object>> carStores=new ArrayList<>();

    /**
     * Slot i of these arrays, of textViewTops/textViewSuspends and of index and ccids is the same
     * filter: 0 brand, 1 price, 2 level.
     */
    private RelativeLayout[] relativeLayoutTops; //原始位置的品牌、价格、等级控件
    private RelativeLayout[] relativeLayoutSuspends; //浮动位置的品牌、价格、等级控件

    private TextView[] textViewTops; //原始位置的品牌、价格、等级文本框
    private TextView[] textViewSuspends; //浮动位置的品牌、价格、等级文本框

    private PopupWindow popupWindow; //筛选弹出框

    private LinearLayout ll_quote_filtrate;
    private ListView lv_quote_filtrate_list;
    private QuoteFiltrateAdapter qfAdapter;
    private CarStoreAdapter csAdapter;
    /**
     * Pixel height of the popup panel, measured when the popup opens; hideAnimation reuses it as
     * the slide-out distance.
     */
    private int height;

    private Toast toast;

    /**
     * Set by the stay-view listener: true while the floating bar is shown.
     */
    private boolean isTop=false;

    private ArrayList<HashMap<String,Object>> brandHashMaps=new ArrayList<>();
    private ArrayList<HashMap<String,Object>> priceHashMaps=new ArrayList<>();
    private ArrayList<HashMap<String,Object>> levelHashMaps=new ArrayList<>();

    private ACache brandCache;
    /**
     * Key under which the brand list is stored in brandCache.
     */
    private String BRAND_CACHE_NAME="brandHashMaps";

    /**
     * Selected row position for each filter slot; 0 selects the leading "全部" row that every list
     * starts with.
     */
    private int[] index={0,0,0};
    /**
     * ccid of the selected row for each slot; "0" is the ccid of that leading row, so the defaults
     * here and in index agree.
     */
    private String[] ccids={"0","0","0"};

    /**
     * On later calls the cached view is returned, so everything below, including listener setup
     * and the sample rows, runs once per fragment instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止多次重载view
        if (nowView!=null)
            return nowView;
        // Placeholder toast, so the first onFailure can call cancel on a non-null object before
        // replacing it.
        toast=new Toast(getActivity());
        View view=inflater.inflate(R.layout.activity_tabhost_car_store,container,false);
        TitleView tv_title=(TitleView) view.findViewById(R.id.tv_title);
        tv_title.setTitleTextOrSize("车商城",0); //设置标题

        pdsv_store_pull_down_scroll=(PullDownScrollView) view.findViewById(R.id.pdsv_store_pull_down_scroll); //获取下拉刷新区域
        sv_store_pull_down_scroll=(ScrollView) view.findViewById(R.id.sv_store_pull_down_scroll); //获取下拉滚动区域
        vp_store_all_banner=(ViewPager) view.findViewById(R.id.vp_store_all_banner);

        lv_buy_car_list=(ListView) view.findViewById(R.id.lv_buy_car_list);

        // Starts on the in-place bar's anchor; the stay-view listener below swaps it between the
        // two bars.
        view_store_filtrate=view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.view_store_filtrate);
        initFiltrateControl(view); //初始化筛选构件
        pdsv_store_pull_down_scroll.setRefreshListener(this); //设置下拉刷新监听时间

        pdsv_store_pull_down_scroll.setPullDownElastic(new PullDownElasticImp(getActivity())); //设置下拉刷新样式
        //监听悬浮条的状态，参数1表示，布局中显示“原悬浮条的位置”的布局，参数2表示，布局中需要滚动于布局，参数3为监听事件
        pdsv_store_pull_down_scroll.setStayView(view.findViewById(R.id.car_store_filtrate_top),sv_store_pull_down_scroll, new PullDownScrollView.StayViewListener() {
            @Override
            public void onStayViewShow() {
                // The floating bar becomes the popup anchor, so a popup opened while scrolled down
                // drops below the bar the user sees.
                view.findViewById(R.id.car_store_filtrate_suspend).setVisibility(View.VISIBLE);
                view_store_filtrate=view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.view_store_filtrate);
                isTop=true;
            }

            @Override
            public void onStayViewGone() {
                // Back at the top, the in-place bar is the anchor again.
                view.findViewById(R.id.car_store_filtrate_suspend).setVisibility(View.GONE);
                view_store_filtrate=view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.view_store_filtrate);
                isTop=false;
            }
        });

        //为所有品牌、价格、等级控件添加筛选点击监听器
        for (RelativeLayout relativeLayout:relativeLayoutTops)
            relativeLayout.setOnClickListener(this);
        // Both bars reuse the same child ids, so onClick treats a tap on either copy the same way.
        for (RelativeLayout relativeLayout:relativeLayoutSuspends)
            relativeLayout.setOnClickListener(this);

        // Runs before nowView is set; a second onCreateView returns early, so the rows are not
        // appended again.
        ShowList(); //展示车商城列表
        nowView=view;
        return view;
    }

    /*
    * 展示车商城列表数据
    * */
    private void ShowList()
    {
        // Fills 50 identical sample rows; no network data is read for this list.
        for (int i=0;i<50;i++)
        {
            HashMap<String,Object> hashMap=new HashMap<>();
            hashMap.put("title","2015款 本田锋范CVT舒适版");
            hashMap.put("privilege","直降5万，金融购车免息24期");
            hashMap.put("price","18.7");
            carStores.add(hashMap);
        }
        csAdapter=new CarStoreAdapter(getActivity(),carStores);
        lv_buy_car_list.setAdapter(csAdapter);
        // Runs after setAdapter, so the helper works on a list that already has its rows.
        ToolClass toolClass=new ToolClass();
        toolClass.setListViewHeightBasedOnChildren(lv_buy_car_list);
        lv_buy_car_list.setOnItemClickListener(this);
    }

    /*
    * 初始化筛选组件
    * */
    private void initFiltrateControl(View view)
    {
        // Both bars come from the same included layout, so each lookup first narrows to the bar's
        // container and then finds the shared child id.
        RelativeLayout rv_store_filtrate_top_brand=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.rv_store_filtrate_brand);
        RelativeLayout rv_store_filtrate_top_price=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.rv_store_filtrate_price);
        RelativeLayout rv_store_filtrate_top_level=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.rv_store_filtrate_level);

        RelativeLayout rv_store_filtrate_suspend_brand=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.rv_store_filtrate_brand);
        RelativeLayout rv_store_filtrate_suspend_price=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.rv_store_filtrate_price);
        RelativeLayout rv_store_filtrate_suspend_level=(RelativeLayout) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.rv_store_filtrate_level);

        TextView tv_store_filtrate_top_brand=(TextView) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.tv_store_filtrate_brand);
        TextView tv_store_filtrate_top_price=(TextView) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.tv_store_filtrate_price);
        TextView tv_store_filtrate_top_level=(TextView) view.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.tv_store_filtrate_level);

        TextView tv_store_filtrate_suspend_brand=(TextView) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.tv_store_filtrate_brand);
        TextView tv_store_filtrate_suspend_price=(TextView) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.tv_store_filtrate_price);
        TextView tv_store_filtrate_suspend_level=(TextView) view.findViewById(R.id.car_store_filtrate_suspend).findViewById(R.id.tv_store_filtrate_level);

        // The arrays are built in brand, price, level order, which fixes the slot numbers used
        // everywhere else.
        relativeLayoutTops=new RelativeLayout[]{rv_store_filtrate_top_brand,rv_store_filtrate_top_price,rv_store_filtrate_top_level};
        relativeLayoutSuspends=new RelativeLayout[]{rv_store_filtrate_suspend_brand,rv_store_filtrate_suspend_price,rv_store_filtrate_suspend_level};

        textViewTops=new TextView[]{tv_store_filtrate_top_brand,tv_store_filtrate_top_price,tv_store_filtrate_top_level};
        textViewSuspends=new TextView[]{tv_store_filtrate_suspend_brand,tv_store_filtrate_suspend_price,tv_store_filtrate_suspend_level};
    }

    /*
    * 设置筛选文本的颜色
    * @position 待筛选的文本位置
    * */
    private void setTextStyle(int position)
    {
        //将原悬浮位置区域中的所有筛选文本着以默认颜色，普通文本的tag标签默认选择“0”
        for (TextView textView:textViewTops) {
            // The tags are the state record read by onClick, onItemClick and httpGetBrand: "1"
            // marks the slot whose popup is open, "0" the rest.
            textView.setTextColor(getResources().getColor(R.color.quote_filtrate_text));
            textView.setTag("0");
        }
        //找到特定的原悬浮位置上的筛选文本，将其置为focused状态颜色
        if (position>=0&&position<textViewTops.length)
        {
            // Any position outside 0..2, such as the -1 used on close, skips this and the matching
            // branch below, so every text stays at tag "0".
            textViewTops[position].setTextColor(getResources().getColor(R.color.quote_filtrate_focused));
            textViewTops[position].setTag("1");
        }
        //将浮动位置区域中的所有筛选文本着以默认颜色，普通文本的tag标签默认选择“0”
        for (TextView textView:textViewSuspends) {
            textView.setTextColor(getResources().getColor(R.color.quote_filtrate_text));
            textView.setTag("0");
        }
        //找到特定的浮动位置上的筛选文本，将其置为focused状态颜色
        if (position>=0&&position<textViewSuspends.length)
        {
            // Both bars end with identical tags, so the handlers can read textViewTops alone.
            textViewSuspends[position].setTextColor(getResources().getColor(R.color.quote_filtrate_focused));
            textViewSuspends[position].setTag("1");
        }
    }

    /*
    * 筛选弹出框
    * @position 表示待筛选品牌、价格、等级位置（0、1、2）
    * */
    private void showFiltratePopup(int position)
    {
        // A new popup view and adapter are built on every call, and the popupWindow field is
        // pointed at the new window.
        LayoutInflater layoutInflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.popup_quote_filtrate,null);
        ll_quote_filtrate=(LinearLayout) view.findViewById(R.id.ll_quote_filtrate);
        lv_quote_filtrate_list=(ListView) view.findViewById(R.id.lv_quote_filtrate_list);
        View v_quote_filtrate_lucency=view.findViewById(R.id.v_quote_filtrate_lucency);
        // The popup's own brand, price and level strips also report to onClick, so the user can
        // switch lists or close without leaving the popup.
        View[] views={view.findViewById(R.id.v_quote_filtrate_brand),view.findViewById(R.id.v_quote_filtrate_price),view.findViewById(R.id.v_quote_filtrate_level)};
        for (View filtrateView:views)
            filtrateView.setOnClickListener(this);
        // Starts empty; the data method chosen below supplies the rows and the saved position for
        // the slot.
        qfAdapter=new QuoteFiltrateAdapter(getActivity(),new ArrayList<HashMap<String,Object>>(),index[0]);
        lv_quote_filtrate_list.setAdapter(qfAdapter);
        v_quote_filtrate_lucency.setOnClickListener(this);
        lv_quote_filtrate_list.setOnItemClickListener(this);

        // A position other than 0..2 loads no data and leaves the list empty.
        switch (position)
        {
            case 0:brandData();break; //品牌数据
            case 1:priceData();break; //价格数据
            case 2:levelData();break; //等级数据
        }

        // Fills the width and height below the anchor bar; taps on v_quote_filtrate_lucency reach
        // onClick and close it.
        popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAsDropDown(view_store_filtrate);
        // Focusability is set after showing, and update() applies the change to the window already
        // on screen.
        popupWindow.setFocusable(true);
        popupWindow.update();

        //进入动画效果
        ToolClass toolClass=new ToolClass();
        // The entry slide starts one panel height above its final place. height is kept so
        // hideAnimation slides out by the same distance.
        height=toolClass.getControlWidthOrHeigh(ll_quote_filtrate,false);
        Animation animation=new TranslateAnimation(0,0,-height,0);
        animation.setFillAfter(true);
        animation.setDuration(GlobalVariable.TIME_KEYBOARD);
        lv_quote_filtrate_list.startAnimation(animation);
    }

    /*
    * 消失动画
    * */
    private void hideAnimation()
    {
        // Mirrors the entry slide, from 0 to -height over the same duration; fillAfter keeps the
        // list at the end position until the window goes.
        Animation animation=new TranslateAnimation(0,0,0,-height);
        animation.setFillAfter(true);
        animation.setDuration(GlobalVariable.TIME_KEYBOARD);
        lv_quote_filtrate_list.startAnimation(animation);

        // The dismiss waits for the animation duration so the window closes when the slide ends;
        // the Handler posts to the thread that calls this, the UI thread when called from onClick.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        },GlobalVariable.TIME_KEYBOARD);
    }

    /*
    * 异步调用，网络获取品牌信息
    * */
    private void httpGetBrand()
    {
        // Empty POST body; only the endpoint name selects the data.
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlFind + "getppallaz", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //请求成功
                try {
                    // The reply is an object whose "all" field holds the brand rows; that field is
                    // parsed again as a list of maps, with TypeReference keeping the generic type.
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    ArrayList<HashMap<String, Object>> json = JSON.parseObject(jsonObject.getString("all"), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                    });
                    // A "全部" row with ccid "0" goes first, so list position 0 always matches the
                    // default in index and ccids. The server rows follow, taken from the "all"
                    // field. The list is emptied first, so a second reply (the tab opened again
                    // before the first one came) replaces the rows instead of adding them again.
                    HashMap<String,Object> hm=new HashMap<>();
                    hm.put("title","全部");
                    hm.put("ccid","0");
                    brandHashMaps.clear();
                    brandHashMaps.add(hm);
                    brandHashMaps.addAll(json);
                    Log.i("JSON",brandHashMaps.toString());
                    // The list is cached, so later brandData calls read the cache and skip the
                    // network. A parse error is only printed, and the popup keeps its empty list.
                    // The popup shows the rows only while its brand tab is still the open one.
                    brandCache.put(BRAND_CACHE_NAME,brandHashMaps);
                    if (textViewTops[0].getTag().equals("1"))
                    {
                        qfAdapter.setDataIndex(brandHashMaps,index[0]);
                        qfAdapter.notifyDataSetChanged();
                        lv_quote_filtrate_list.setSelection(index[0]);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //请求失败。
                Log.e("http","post-请求失败！");
                // The previous toast is cancelled first, so repeated failures show one message
                // instead of queueing several.
                toast.cancel();
                toast=Toast.makeText(getActivity(), GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /*
    * 品牌数据
    * */
    private void brandData()
    {
        // brandCache is assigned here, before httpGetBrand, because its onSuccess writes the
        // fetched list into this cache.
        brandCache = ACache.get(getActivity(), GlobalVariable.FiltrateBrand);
        brandHashMaps=(ArrayList<HashMap<String,Object>>)brandCache.getAsObject(BRAND_CACHE_NAME);
        // An empty cache entry counts the same as a missing one. The list is reset to empty before
        // the asynchronous fill, and onSuccess fills it.
        if (brandHashMaps==null||brandHashMaps.size()<=0)
        {
            brandHashMaps=new ArrayList<>();
            //异步调用，网络获取品牌信息
            httpGetBrand();
        }
        else
        {
            // Cached rows are shown at once, with the slot's saved position selected.
            qfAdapter.setDataIndex(brandHashMaps,index[0]);
            qfAdapter.notifyDataSetChanged();
            lv_quote_filtrate_list.setSelection(index[0]);
        }
    }

    /*
    * 价格测试数据
    * */
    private void priceData()
    {
        // Built once: after the first call the list is non-empty and later calls only rebind it.
        // name and ccid are parallel arrays, so row i pairs name[i] with ccid[i]; the row
        // "10万-15万" at position 3 gets ccid "381".
        if (priceHashMaps==null||priceHashMaps.size()<=0)
        {
            String[] name={"全部","5万以下","5万-10万","10万-15万","15万-20万","20万-25万","25万-40万","40万-80万","80万以上"};
            String[] ccid={"0","379","380","381","382","1369","1241","1242","1243"};
            for (int i=0;i<name.length;i++)
            {
                HashMap<String,Object> hm=new HashMap<>();
                hm.put("title",name[i]);
                hm.put("ccid",ccid[i]);
                priceHashMaps.add(hm);
            }
        }
        qfAdapter.setDataIndex(priceHashMaps,index[1]);
        qfAdapter.notifyDataSetChanged();
        lv_quote_filtrate_list.setSelection(index[1]);
    }

    /*
    * 等级测试数据
    * */
    private void levelData()
    {
        // Same one-time build as priceData; position 4, "中型车", gets ccid "368".
        if (levelHashMaps==null||levelHashMaps.size()<=0)
        {
            String[] name={"全部","微型车","小型车","紧凑型车","中型车","中大型车","豪华车","MPV","SUV","跑车","面包车","皮卡"};
            String[] ccid={"0","365","366","367","368","369","370","371","372","373","374","1377"};
            for (int i=0;i<name.length;i++)
            {
                HashMap<String,Object> hm=new HashMap<>();
                hm.put("title",name[i]);
                hm.put("ccid",ccid[i]);
                levelHashMaps.add(hm);
            }
        }
        qfAdapter.setDataIndex(levelHashMaps,index[2]);
        qfAdapter.notifyDataSetChanged();
        lv_quote_filtrate_list.setSelection(index[2]);
    }

    /*
    * PullDown代理实现的方法，具体如下所示
    * */
    @Override
    public void onRefresh(PullDownScrollView view) {
        Log.i("pull","刷新中...");
        // After 10000 ms the refresh header is finished, but only if isRefreshOver reports true at
        // that moment; nothing is reloaded in between.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pdsv_store_pull_down_scroll.isRefreshOver())
                    pdsv_store_pull_down_scroll.finishRefresh();
            }
        },10000);
    }

    /*
    * 点击筛选的时间（点击监听器）
    * */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // A filter bar tap sets the tag first and then opens the popup, so the data methods
            // and httpGetBrand see the right open slot.
            case R.id.rv_store_filtrate_brand:setTextStyle(0);showFiltratePopup(0);break; //品牌
            case R.id.rv_store_filtrate_price:setTextStyle(1);showFiltratePopup(1);break; //价格
            case R.id.rv_store_filtrate_level:setTextStyle(2);showFiltratePopup(2);break; //等级
            // A tap outside the list clears every tag and slides the popup out.
            case R.id.v_quote_filtrate_lucency:setTextStyle(-1);hideAnimation();break; //空黑颜色区域
            case R.id.v_quote_filtrate_brand:
                // Inside the popup, tag "0" means another list is showing, so the brand list
                // replaces it in the same popup; tag "1" means the brand list is already showing,
                // so the tap closes the popup.
                if (textViewTops[0].getTag().equals("0"))
                {
                    setTextStyle(0);
                    brandData();
                }
                else if(textViewTops[0].getTag().equals("1"))
                {
                    hideAnimation();
                    setTextStyle(-1);
                }
                ;break; //点击品牌悬浮区域
            case R.id.v_quote_filtrate_price:
                // Same toggle as the brand case, for slot 1.
                if (textViewTops[1].getTag().equals("0"))
                {
                    setTextStyle(1);
                    priceData();
                }
                else if(textViewTops[1].getTag().equals("1"))
                {
                    hideAnimation();
                    setTextStyle(-1);
                }
                ;break; //点击价格悬浮区域
            case R.id.v_quote_filtrate_level:
                // Same toggle as the brand case, for slot 2.
                if (textViewTops[2].getTag().equals("0"))
                {
                    setTextStyle(2);
                    levelData();
                }
                else if(textViewTops[2].getTag().equals("1"))
                {
                    hideAnimation();
                    setTextStyle(-1);
                };break; //点击等级悬浮区域
        }
    }

    /*
    * listView点击时间（item选择监听器）
    * */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId())
        {
            case R.id.lv_quote_filtrate_list:
                //记录当前选中筛选项的位置和ccid
                for (int i=0;i<textViewTops.length;i++)
                    if (textViewTops[i].getTag().equals("1"))
                    {
                        // Only the slot tagged "1" is updated, since setTextStyle leaves at most
                        // one. Example: with the level popup open, tapping row 4 sets index[2]=4
                        // and ccids[2]="368".
                        index[i]=position;
                        switch (i)
                        {
                            // position indexes the list of the open slot, the same list the
                            // adapter was last given for that slot.
                            case 0:ccids[i]=(String) brandHashMaps.get(position).get("ccid");break;
                            case 1:ccids[i]=(String) priceHashMaps.get(position).get("ccid");break;
                            case 2:ccids[i]=(String) levelHashMaps.get(position).get("ccid");break;
                        }
                    }
                // The tags are cleared before closing, so the next bar tap starts with no slot
                // open.
                setTextStyle(-1);
                // The popup is dismissed at once here, without hideAnimation's slide-out.
                popupWindow.dismiss();
                break;
            // Every store row opens the same detail screen; the Intent carries no row data.
            case R.id.lv_buy_car_list:
                //点击车商城
                Intent intent=new Intent(getActivity(), CarStoreDetailActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break;
        }
    }
}
