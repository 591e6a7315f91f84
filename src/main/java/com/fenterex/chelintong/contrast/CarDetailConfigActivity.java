/*
 * Shows a car configuration table, either for one model (bundle "type" 0) or as a side-by-side
 * comparison of several models (type 1), built from data fetched over HTTP. onCreate picks the
 * mode and checks the network, then httpGetConfigLeft downloads the parameter names into
 * canshulist and chains to httpGetConfigContent or httpGetContrastContent. Those methods build the
 * per-row value lists, the filtered "differences only" lists and contrastHM, then call
 * createTableRow to draw the header and attach or refresh ScrollAdapter. A Boolean tag on tv_title
 * selects whether the adapter reads the full lists or the filtered ones. Every row's HScrollView
 * is registered in hScrollViews so that onScrollChanged can move them together.
 */
package com.fenterex.chelintong.contrast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.ConfigRowItemAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.HScrollView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Also acts as the click listener for the title bar and the "add model" header cell, so onClick
 * dispatches on the view id.
 */
public class CarDetailConfigActivity extends Activity implements TitleView.ConfigSameListener,
		View.OnClickListener,TitleView.BackListener{
	/**
	 * Extras from the launching intent: "type" (0 or 1), "ccid" for a single model, and
	 * "contrastHM" for comparison mode.
	 */
	private Bundle bundle;
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	/**
	 * Each toast is cancelled before being replaced, so only the newest message is shown.
	 */
	private Toast toast;
	private ListView lv_config_scroll;
	
	// 上方表格中ScrollView的集合
	private ArrayList<HScrollView> hScrollViews = new ArrayList<HScrollView>();
	private TitleView tv_title;
	private ScrollAdapter mAdapter;
	
	// 上方表格中ScrollView
	public HorizontalScrollView touchView;
	
	/**
	 * Parsed "configurelist" response: one map per group, with "groupname" and a JSON string
	 * "canshulist" of parameter names.
	 */
	private ArrayList<HashMap<String, Object>> leftHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * One map per model from the content request, plus a trailing null that becomes an empty extra
	 * column and header cell.
	 */
	private ArrayList<HashMap<String, Object>> contentHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Models currently shown, as maps of "aid" and "subject", in the same order as the non-null
	 * header cells; its "aid" values are joined into the comparison request.
	 */
	private ArrayList<HashMap<String, Object>> contrastHM = new ArrayList<HashMap<String, Object>>();
	// 参数表
	private ArrayList<String> canshulist = new ArrayList<String>();
	/**
	 * Row k holds each model's value for canshulist.get(k), plus "" for the trailing null column,
	 * so it is parallel to canshulist.
	 */
	private ArrayList<ArrayList<String>>  contentlist = new ArrayList<ArrayList<String>>();
	// 参数隐藏表
	private ArrayList<String> canshuHidden = new ArrayList<String>();
	/**
	 * Parallel to canshuHidden: only the group titles and the rows whose values differ between
	 * models.
	 */
	private ArrayList<ArrayList<String>>  contentHidden = new ArrayList<ArrayList<String>>();
	
	ArrayList<Integer> firstItem = new ArrayList<Integer>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail_config);
		// 获取传递过来的Intent
		bundle = getIntent().getExtras();
		
		toast = new Toast(this);
		// 设置标题栏
		tv_title = (TitleView) findViewById(R.id.tv_title);
		tv_title.setBackListener(this);
		// The tag is the show-all switch: true means every parameter is listed, false means only
		// differing rows. ScrollAdapter casts it to boolean, so it must always hold a Boolean.
		tv_title.setTag(true);
		tv_title.setConfigSameText((boolean) tv_title.getTag());
		tv_title.setConfigSameListener(this);
		ll_unusual = (LinearLayout)findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar)findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView)findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView)findViewById(R.id.tv_unusual_text);
	
		// Any type other than 0 or 1 sets no title.
		if(bundle.getInt("type")==0){
			tv_title.setTitleTextOrSize("配置", 0);
		}else if(bundle.getInt("type")==1){
			tv_title.setTitleTextOrSize("对比", 0);
			// Comparison mode starts from the caller's list of models; it is replaced later by the
			// order in the server's response.
			contrastHM = (ArrayList<HashMap<String, Object>>) bundle.get("contrastHM");
		}
		// The loading panel stays visible until createTableRow hides it or an error path swaps the
		// progress bar for the error image.
		ll_unusual.setVisibility(View.VISIBLE);
		pb_unusual_bar.setVisibility(View.VISIBLE);
		iv_unusual_image.setVisibility(View.GONE);
		tv_unusual_text.setText("正在加载数据……\n加载时间较长，请耐心等待");
		// 没有网络点，弹出提示信息 
		if (!new ToolClass().isNetworkConnected(this)) {
			toast.cancel();
			toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
		} else {
            // 连接数据
			httpGetConfigLeft(false);
		}
	}
	
	/**
     *
     * 获取左侧参数
     * @param isRefresh 为true时刷新已有列表
     */
	private void httpGetConfigLeft(final boolean isRefresh){
		/* 用AsyncHttpClient Post方式远程请求 */
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8"); 
		AsyncHttpClient client = new AsyncHttpClient();
		// The response must be a JSON array of groups; if parsing fails, onSuccess shows the same
		// error state as a failed request.
		client.post(GlobalVariable.HttpUrlCar+"configurelist", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					leftHashMaps = JSON.parseObject(
							new String(responseBody),
							new TypeReference<ArrayList<HashMap<String, Object>>>() {
							});
					
					Log.i("JSON",leftHashMaps.toString());
					// 获取参数
					canshulist = new ArrayList<String>();
					for (HashMap<String, Object> hashMap:leftHashMaps) {
						canshulist.add(hashMap.get("groupname").toString());
						canshulist.addAll(JSON.parseObject(hashMap.get("canshulist").toString(), 
								new TypeReference<ArrayList<String>>() {}));
					}
					// The content request starts only after canshulist is built, because its row
					// loop uses canshulist.size() and the names in it.
					if(bundle.getInt("type")==0){
						// 加载右侧内容数据
						httpGetConfigContent(isRefresh);
					}else if(bundle.getInt("type")==1){
						// 加载右侧对比内容数据
						httpGetContrastContent(isRefresh);
					}
				} catch (Exception e) {
					// Catches parse errors and missing keys (a null from get(...).toString()), so
					// a malformed response shows the error image instead of an endless spinner.
					e.printStackTrace();
					// 解析失败时同请求失败一样，取消加载动画并显示错误
					tv_unusual_text.setText(GlobalVariable.NetworkError);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error){
		    	Log.e("http", "post-请求失败！");
		    	tv_unusual_text.setText(GlobalVariable.NetworkError);
				// 取消加载动画
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				toast.cancel();
				toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
				toast.show();
		    }
		});  
	}
	/**
     *
     * 获取某车型参数
     * @param isRefresh 为true时刷新已有列表
     */
	private void httpGetConfigContent(final boolean isRefresh){
		/* 用AsyncHttpClient Post方式远程请求 */
		RequestParams params = new RequestParams();
		// Requests the configuration of the single model identified by "ccid".
		params.put("ccid", bundle.get("ccid"));
		params.setContentEncoding("UTF-8"); 
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlCar+"configure", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					contentHashMaps = JSON.parseObject(
							new String(responseBody),
							new TypeReference<ArrayList<HashMap<String, Object>>>() {
							});
					// The extra null later yields an empty column in every row and a header cell
					// without a model name.
					contentHashMaps.add(null);
					// Log以便插错
					Log.i("JSON",contentHashMaps.toString());
					/**
					 * 每辆车的配置信息没有参数项，只有参数值，将每辆车的参数值进行排列组合：
					 * 把每辆车的参数值先存到hmList中，
					 * 之后把参数值按行存进contentList，每行参数值中方便比较。
					 * 最后，参数值不全相同的行及分组标题写入contentHidden，
					 * 相应参数项写入canshuHidden
					 * */
					ArrayList<ArrayList<String>>  hmList = new ArrayList<ArrayList<String>>();
					// Rebuilt from the response so that header positions, and the indexes given to
					// ImageDeleteClick, match this list.
					contrastHM = new ArrayList<HashMap<String, Object>>();
					for (HashMap<String, Object> hashMap:contentHashMaps) {
						if(hashMap!=null){
							// 添加车型ID和车型，表头
							HashMap<String, Object> chm = new HashMap<String, Object>();
							chm.put("aid", hashMap.get("aid"));
							chm.put("subject", hashMap.get("subject"));
							chm.put("start", "1");
							contrastHM.add(chm);
							ArrayList<HashMap<String, Object>> hmConfigure = 
									JSON.parseObject(hashMap.get("configure").toString(),
									new TypeReference<ArrayList<HashMap<String, Object>>>() {});
							
							// Flattened in the same group-then-parameters order as canshulist, so
							// index k of each model's list lines up with parameter k.
							ArrayList<String> configList = new ArrayList<String>();
							for (HashMap<String, Object> hm:hmConfigure) {
								configList.add(hm.get("groupname").toString());
								configList.addAll(JSON.parseObject(hm.get("canshulist").toString(), 
										new TypeReference<ArrayList<String>>() {}));
							}
							hmList.add(configList);
						}else{
							hmList.add(null);
						}
					}
					contentlist = new ArrayList<ArrayList<String>>();
					contentHidden = new ArrayList<ArrayList<String>>();
					canshuHidden = new ArrayList<String>();
					
					// 记录连续加入的分组标题个数
					int h = 0;
					
					// k为参数行
					for (int k = 0; k < canshulist.size(); k++) {
						//（初始化）
						String contentText = "";		
						// Column counter; it also advances for the null column, so only the first
						// model's value sets contentText.
						int t = 0;						
						// isDifferent becomes true as soon as any model's value differs from the first
						// column's value. The "" of the null column is never compared.
						boolean isDifferent = false;			
						// Worked example: values "auto","auto" give rowList [auto, auto, ""] and
						// no difference; "auto","manual" set isDifferent to true.
						ArrayList<String> rowList = new ArrayList<String>();
						
						// 一辆车型为t值，来自hmList内各车型配置信息
						for (ArrayList<String> rowSource:hmList) {
							if(rowSource!=null){
								// Each model's list must have at least as many entries as
								// canshulist. Otherwise get(k) throws, and the catch shows the
								// error in the loading panel.
								String text = rowSource.get(k);
								// 把每行内容存到一个list
								rowList.add(text);
								// 第一辆车中，每一行中的第一个值作为contentText
								if(t==0){						
									contentText = text;		
								}
								// 所有t不全等于contentText
								if(!contentText.equals(text)){		
									// 该值为true则写入contentHidden
									isDifferent = true;				
								}
							}else{
								rowList.add("");
							}
							t++;
						}
						
						contentlist.add(rowList);
						
						// 参数项等于第一个值时为分组标题
						boolean isTitle = false;			
						// Because the flattening puts group names at the same indexes in both
						// lists, a row whose name equals the first model's value is a group title.
						// Titles are always kept in the filtered list.
						if(canshulist.get(k).equals(contentlist.get(k).get(0))){
							isDifferent = true;
							isTitle = true;
						}
						if (isDifferent) {
							// 连续出现分组标题时，去掉前一个空分组
							if(h>=1&&isTitle){
								canshuHidden.remove(canshuHidden.size()-1);
								contentHidden.remove(contentHidden.size()-1);
							}
							canshuHidden.add(canshulist.get(k));
							contentHidden.add(rowList);
							if(isTitle){
								h++;
							}else{
								h = 0;
							}
						}
					}
					// A title left at the end has no differing rows under it, so it is removed
					// too.
					if(h>=1){
						canshuHidden.remove(canshuHidden.size()-1);
						contentHidden.remove(contentHidden.size()-1);
					}
					// 修改右侧列表（表格内容）
					createTableRow(isRefresh);
				} catch (Exception e) {
					e.printStackTrace();
					// 解析失败时同请求失败一样，取消加载动画并显示错误
					tv_unusual_text.setText(GlobalVariable.NetworkError);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
				}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error){
		    	Log.e("http", "post-请求失败！");
		    	tv_unusual_text.setText(GlobalVariable.NetworkError);
				// 取消加载动画
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				toast.cancel();
				toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
				toast.show();
		    }
		});  
	}
	/**
     *
     * 获取对比车型参数
     * @param isRefresh 为true时刷新已有列表
     */
	private void httpGetContrastContent(final boolean isRefresh){
		// Joins the ids with a trailing comma; for ids 12 and 34 the parameter is "12,34,".
		String aid = "";
		for (HashMap<String, Object> hm:contrastHM) {
			aid+=hm.get("aid")+",";
		}
		/* 用AsyncHttpClient Post方式远程请求 */
		RequestParams params = new RequestParams();
		params.put("aidtxt", aid);
		params.setContentEncoding("UTF-8"); 
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlCar+"configures", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					contentHashMaps = JSON.parseObject(
							new String(responseBody),
							new TypeReference<ArrayList<HashMap<String, Object>>>() {
							});
					// Same trailing empty column as in the single-model request.
					contentHashMaps.add(null);		
					// 在contentHashMaps中增加一个空值
					Log.i("JSON",contentHashMaps.toString());
					ArrayList<ArrayList<String>>  hmList = new ArrayList<ArrayList<String>>();
					// Replaced by the order in the server's response, so header cells and delete
					// indexes follow that order rather than the caller's.
					contrastHM = new ArrayList<HashMap<String, Object>>();
					for (HashMap<String, Object> hashMap:contentHashMaps) {
						if(hashMap!=null){
							// 添加车型ID和车型，表头
							HashMap<String, Object> chm = new HashMap<String, Object>();
							chm.put("aid", hashMap.get("aid"));
							chm.put("subject", hashMap.get("subject"));
							chm.put("start", "1");
							contrastHM.add(chm);
							ArrayList<HashMap<String, Object>> hmConfigure = 
									JSON.parseObject(hashMap.get("configure").toString(),
									new TypeReference<ArrayList<HashMap<String, Object>>>() {});
							
							ArrayList<String> configList = new ArrayList<String>();
							for (HashMap<String, Object> hm:hmConfigure) {
								configList.add(hm.get("groupname").toString());
								configList.addAll(JSON.parseObject(hm.get("canshulist").toString(), 
										new TypeReference<ArrayList<String>>() {}));
							}
							hmList.add(configList);
						}else{
							hmList.add(null);
						}
					}
					contentlist = new ArrayList<ArrayList<String>>();
					contentHidden = new ArrayList<ArrayList<String>>();
					canshuHidden = new ArrayList<String>();
					// 记录连续加入的分组标题个数
					int h = 0;
					
					// 同样的处理方式如上，重新判断
					for (int k = 0; k < canshulist.size(); k++) {	
						String contentText = "";		
						int t = 0;						
						boolean isDifferent = false;			
						ArrayList<String> rowList = new ArrayList<String>();
						
						for (ArrayList<String> rowSource:hmList) {
							if(rowSource!=null){
								String text = rowSource.get(k);
								rowList.add(text);
								if(t==0){						
									contentText = text;		
								}
								if(!contentText.equals(text)){		
									isDifferent = true;				
								}
							}else{
								rowList.add("");
							}
							t++;
						}
						
						contentlist.add(rowList);
						
						boolean isTitle = false;			
						if(canshulist.get(k).equals(contentlist.get(k).get(0))){
							isDifferent = true;
							isTitle = true;
						}
						if (isDifferent) {
							// Drops the previous title when two titles follow each other, exactly
							// as in the single-model case.
							if(h>=1&&isTitle){
								canshuHidden.remove(canshuHidden.size()-1);
								contentHidden.remove(contentHidden.size()-1);
							}
							canshuHidden.add(canshulist.get(k));
							contentHidden.add(rowList);
							if(isTitle){
								h++;
							}else{
								h = 0;
							}
						}
					}
					// Removes a trailing title that has no parameters under it.
					if(h>=1){
						canshuHidden.remove(canshuHidden.size()-1);
						contentHidden.remove(contentHidden.size()-1);
					}
					// 修改右侧列表（表格内容）
					createTableRow(isRefresh);
				} catch (Exception e) {
					e.printStackTrace();
					// 解析失败时同请求失败一样，取消加载动画并显示错误
					tv_unusual_text.setText(GlobalVariable.NetworkError);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
				}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error){
		    	Log.e("http", "post-请求失败！");
		    	tv_unusual_text.setText(GlobalVariable.NetworkError);
				// 取消加载动画
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				toast.cancel();
				toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
				toast.show();
		    }
		});  
	}
	
	/* 修改右侧列表（表格内容） */
	private void createTableRow(final boolean isRefresh) throws Exception{
		// 网格表格
		TextView tv_config_type = (TextView)findViewById(R.id.tv_config_type);
		HScrollView hsv_config_scroll = (HScrollView)findViewById(R.id.hsv_config_scroll);
		LinearLayout ll_config_content = (LinearLayout)findViewById(R.id.ll_config_content);
		lv_config_scroll = (ListView)findViewById(R.id.lv_config_scroll);
		
		// 初始化表格内容（删除表格内容）
		ll_config_content.removeAllViews();
		// 显示“车型”
		tv_config_type.setVisibility(View.VISIBLE);
		tv_config_type.setText("车型");
		// 添加一个ScrollView
		hScrollViews.add(hsv_config_scroll);
		// i记录车型的个数
		int i = 0;
		// Builds one header cell per entry of contentHashMaps; the trailing null produces the cell
		// without a model name.
		for (HashMap<String, Object> topHashMap:contentHashMaps) {
			// 生成一个表格上部布局
			View topItemView = LayoutInflater.from(this).inflate(R.layout.config_table_row_item, null);
			RelativeLayout rl_config_row_top_item = (RelativeLayout)topItemView.findViewById(R.id.rl_config_row_top_item);
			TextView tv_config_row_top_text = (TextView)topItemView.findViewById(R.id.tv_config_row_top_text);
			ImageView iv_config_row_top_delete = (ImageView)topItemView.findViewById(R.id.iv_config_row_top_delete);
			ImageView iv_config_row_top_add = (ImageView)topItemView.findViewById(R.id.iv_config_row_top_add);
			
			View v_config_row_divide = topItemView.findViewById(R.id.v_config_row_divide);
			
			v_config_row_divide.setVisibility(View.VISIBLE);
			rl_config_row_top_item.setVisibility(View.VISIBLE);
			if(topHashMap!=null){
				// 显示车型
				rl_config_row_top_item.setVisibility(View.VISIBLE);
				iv_config_row_top_delete.setVisibility(View.VISIBLE);
				iv_config_row_top_add.setVisibility(View.GONE);
				
				// 显示车型名称
				tv_config_row_top_text.setText(topHashMap.get("subject").toString());
				// i counts only non-null entries, so it equals this model's position in
				// contrastHM, which was built in the same order with the null skipped.
				iv_config_row_top_delete.setOnClickListener(new ImageDeleteClick(i));
				// i对应contrastHM中的位置
				i++;
			}else{
				// 不显示
				tv_config_row_top_text.setVisibility(View.GONE);
				iv_config_row_top_delete.setVisibility(View.GONE);
				iv_config_row_top_add.setVisibility(View.GONE);
				
				if(bundle.getInt("type")==1){
					// In comparison mode the add button appears only while fewer than 9 models are
					// shown.
					if(contrastHM.size()<9){
						iv_config_row_top_add.setVisibility(View.VISIBLE);
						iv_config_row_top_add.setOnClickListener(this);
					}
				}
			}
			ll_config_content.addView(topItemView);
		}
	
		// A refresh only notifies the existing adapter, which therefore must have been created by
		// an earlier non-refresh call; otherwise mAdapter is null, the call throws, and the
		// caller's catch shows the error.
		if(!isRefresh){
			mAdapter = new ScrollAdapter();
			lv_config_scroll.setAdapter(mAdapter);
		}else{
			// Makes the list call getCount again, which picks the full or filtered lists from the
			// current tag.
			mAdapter.notifyDataSetChanged();
		}
		
		// 不加载了加载界面消失
		ll_unusual.setVisibility(View.GONE);
	}
	/**
	 * 
	 * 同步所有HScrollView的滑动 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves every registered row to the same offset except touchView, the one being dragged.
		for (HScrollView scrollView : hScrollViews) {
			// 防止重复滑动
			if (touchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * 
	 * 保存HScrollView对象 */
	public void addHViews(final HScrollView hScrollView) {
		// A new row takes the scroll offset of the most recently registered view. getView calls
		// this on every bind, so a recycled view can be registered more than once.
		if (!hScrollViews.isEmpty()) {
			int size = hScrollViews.size();
			HScrollView scrollView = hScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// 新加入的与上一个保持相同的滑动位置
			if (scrollX != 0) {
				// Posted to the list so the scroll runs later on the main thread rather than
				// during getView.
				lv_config_scroll.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		hScrollViews.add(hScrollView);
	}
	
	/* 接收返回的结果 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
	 	// Nothing happens when no data comes back, for example when the picker closes without
	 	// setting a result.
	 	if(data != null){
	 	    // 从Intent中获取数据
	 	    Bundle bundle = data.getExtras();
	 	    switch(requestCode)
			{
	 	    	// 从请求CarNewContrastActivity
			case 0:{
				// 获取传回的车型列表contrastHM和加载框，联网后加载对比车型的所有配置
				contrastHM = (ArrayList<HashMap<String, Object>>) bundle.get("contrastHM");
				ll_unusual.setVisibility(View.VISIBLE);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……\n加载时间较长，请耐心等待");
				// 没有网络点，弹出提示信息 
				if (!new ToolClass().isNetworkConnected(getApplicationContext())) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
					toast.show();
					tv_unusual_text.setText(GlobalVariable.NotNetwork);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
				} else {
					httpGetContrastContent(true);	
				}
			}
			 break;
		 	default:
		 		break;
			}
	 	}
	}
	/* 手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 单击 返回键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key sets result 0, finishes and plays the exit animation. The method
            // returns false for every key, including back.
            Intent intent = new Intent();
		 	
	 	    // 向调用该活动的Intent中置入标识
		 	setResult(0, intent);
		 	finish();
		 	CarDetailConfigActivity.this.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);  
        }
        return false;
	}
	/* 点击监听器 */
	@Override
	public void onClick(View v) {
		// Serves the title back button, the header add button and the show-all or differences
		// toggle.
		int viewId = v.getId();
		switch (viewId) {
		/* ”标题栏的返回键监听器“ */
		case R.id.iv_title_back: {
			Intent intent = new Intent();
		 	
	 	    // 向调用该活动的Intent中置入标识
		 	setResult(0, intent);
		 	finish();
		 	CarDetailConfigActivity.this.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);  
		}
		break;
		/* 添加对比车型按钮 */
		case R.id.iv_config_row_top_add:{
			// Sends the current model list so the picker can change it; the reply arrives in
			// onActivityResult with request code 0.
			Intent intent = new Intent(getApplicationContext(), CarNewContrastActivity.class);

            // 传递到对比车型列表，为更改对比车型做准备
            intent.putExtra("contrastHM", contrastHM);
            // 响应标识为0
            startActivityForResult(intent, 0);
            CarDetailConfigActivity.this.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);  
		}
			break;
		case R.id.tv_title_config_same:{
			// Flips the show-all tag. No new download is needed because both the full and the
			// filtered lists already exist.
			if((boolean) tv_title.getTag()){
    			tv_title.setTag(false);
    		}else{
    			tv_title.setTag(true);
    		}
    		tv_title.setConfigSameText((boolean) tv_title.getTag());
    		
    		ll_unusual.setVisibility(View.VISIBLE);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……\n加载时间较长，请耐心等待");
    		
			// 延迟100毫秒后重建表格
			Handler handler = new Handler();
    		// new Handler() binds to the main thread here, so the delayed rebuild runs on it after
    		// the loading panel is shown.
    		handler.postDelayed(new Runnable(){
    			@Override
    			public void run() {
    				try {
						// With isRefresh true, this only clears and redraws the header and
						// notifies the adapter.
						createTableRow(true);
					} catch (Exception e) {
						e.printStackTrace();
						// 表格从未加载（如打开时没有网络）时无法重建，显示错误而不是一直加载
						tv_unusual_text.setText(GlobalVariable.NetworkError);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
					}
    			}
    		}, 100);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 内容自定义适配器的内容适配器 */
	private class ScrollAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// getCount, getItem and getView must read the same tag; if it changes without
			// notifyDataSetChanged, positions can run past the end of the shorter filtered list.
			int count = 0;

			// 是否显示全部参数
			if ((boolean) tv_title.getTag()) {
				// 默认是全显示
				count = canshulist.size();
			} else {
				// 不全显示
				count = canshuHidden.size();
			}
			return count;
		}
		@Override
		public Object getItem(int position) {
			String item = "";
			if ((boolean) tv_title.getTag()) {
				item = canshulist.get(position);
			} else {
				item = canshuHidden.get(position);
			}
			return item;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Picks the parameter name and its row of values from whichever pair of lists the tag
		 * selects.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String param = "";
			ArrayList<String> tempList = new ArrayList<String>();
    		if ((boolean) tv_title.getTag()) {
    			param = canshulist.get(position);
       			tempList = contentlist.get(position);
       		} else {
       			param = canshuHidden.get(position);
       			tempList = contentHidden.get(position);
       		}
			//定义一个HoldeView,用来缓存listView中的Item的控件
			final HoldeView holde;
			if(convertView==null){
				holde = new HoldeView();
				convertView = LayoutInflater.from(CarDetailConfigActivity.this).inflate(R.layout.config_table_item, null);
				
				holde.tv_config_name = (TextView)convertView.findViewById(R.id.tv_config_name);
				holde.hsv_config_scroll = (HScrollView)convertView.findViewById(R.id.hsv_config_scroll);
				holde.rl_config_row_title = (RelativeLayout)convertView.findViewById(R.id.rl_config_row_title);
				holde.tv_config_row_title_name = (TextView)convertView.findViewById(R.id.tv_config_row_title_name);
				holde.grid = (GridView)convertView.findViewById(R.id.grid);
				
				convertView.setTag(holde);
			}else{
				holde = (HoldeView)convertView.getTag();
			}
			
			// 参数值相当于title
			if(param.equals(tempList.get(0))){
				// Appends on every bind of a title row, so the same position can appear more than
				// once.
				firstItem.add(position);
				holde.tv_config_name.setVisibility(View.GONE);
				holde.hsv_config_scroll.setVisibility(View.GONE);
				holde.rl_config_row_title.setVisibility(View.VISIBLE);
				holde.tv_config_row_title_name.setText(param);
			}else{
				holde.tv_config_name.setVisibility(View.VISIBLE);
				holde.hsv_config_scroll.setVisibility(View.VISIBLE);
				holde.rl_config_row_title.setVisibility(View.GONE);
				
				holde.tv_config_name.setText(param);
				// Only value rows register a scroll view; title rows have no horizontal scroll.
				addHViews(holde.hsv_config_scroll);
				
				int size = tempList.size();
				int length = 100;
				
				// 计算出GridView的宽度
				float density = new ToolClass().getWindowDensityOrDpi(CarDetailConfigActivity.this, true);
				// Width is columns times 100.7 times the value returned by getWindowDensityOrDpi.
				// For 3 columns and a value of 2.0 this gives (int)(3 * 100.7 * 2.0) = 604.
				int gridviewWidth = (int) (size * (length +0.7) * density);
				// 设置GirdView布局参数
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				holde.grid.setLayoutParams(params);
				// 列宽不拉伸
				holde.grid.setStretchMode(GridView.NO_STRETCH);
	            // 展示参数值的个数
				holde.grid.setNumColumns(size);
	            // 显示GridView
				holde.grid.setVisibility(View.VISIBLE);
				// Each bind creates a new cell adapter for this row's values.
				ConfigRowItemAdapter criAdapter = new ConfigRowItemAdapter(getApplicationContext(), tempList);
				holde.grid.setAdapter(criAdapter);
			}
			return convertView;  
		}
		
		/**
		 * Holds both the title widgets and the value widgets, because a recycled view can switch
		 * between a title row and a value row.
		 */
		private class HoldeView {
			private TextView tv_config_name;
			private HScrollView hsv_config_scroll;
			private RelativeLayout rl_config_row_title;
			private TextView tv_config_row_title_name;
			private GridView grid;
		}
	}
	// 内容删除按钮监听器
	private class ImageDeleteClick implements View.OnClickListener{
		private int index;
		private ImageDeleteClick(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			// A comparison needs at least two models, so deleting is refused while two or fewer
			// remain.
			if(contrastHM.size()<=2){
				toast.cancel();
				toast = Toast.makeText(getApplicationContext(),"对比车型不能低于两条", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				// 删除对应车型ID
				contrastHM.remove(index);
				
				ll_unusual.setVisibility(View.VISIBLE);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……\n加载时间较长，请耐心等待");
				// 没有网络点，弹出提示信息 
				if (!new ToolClass().isNetworkConnected(getApplicationContext())) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
					toast.show();
					tv_unusual_text.setText(GlobalVariable.NotNetwork);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
				} else {
					// Downloads the comparison again for the remaining ids and refreshes the table
					// in place.
					httpGetContrastContent(true);	
				}
			}
		}
	}
}
