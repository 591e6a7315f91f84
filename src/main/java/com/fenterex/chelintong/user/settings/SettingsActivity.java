/*
 * Settings screen: a list whose rows clear the cache, open push settings and open the about page,
 * plus a logout button that is shown only while user data is cached. onCreate opens three caches,
 * measures the app cache directory for the adapter and reads the stored user map into hashMap.
 * Logout and cache clearing each go through a CustomDialog whose single listener handles both
 * buttons by view id. Clearing reads the user map, initial flag and thrift value first, deletes,
 * writes them back and then shows the new size.
 */
package com.fenterex.chelintong.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.SettingsListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.CacheDelete;
import com.fenterex.chelintong.custom.CacheSize;
import com.fenterex.chelintong.custom.CustomDialog;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;

import java.io.File;
import java.util.HashMap;

/*-------------------------------------设置页面------------------------------------------*/
public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TitleView.BackListener{
    private TitleView tv_title;
    private ListView lv_settings_list;
    private Button btn_settings_exit;
    private SettingsListAdapter slAdapter;
    /**
     * Size text shown by the adapter; replaced by the measured size in onCreate and by the value
     * returned after a wipe.
     */
    private String cache="0.0Byte";
    private Toast toast;
    /**
     * In-memory copy of the logged-in user's data, null meaning no user; it is what restores the
     * user cache after a wipe, so logout must null it as well.
     */
    private HashMap<String,Object> hashMap;
    /**
     * Separate caches for user data, the initial flag and the thrift value; the last two are read
     * and put back around a cache wipe.
     */
    private ACache UserCache,initialCache, thriftCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toast=new Toast(this);

        UserCache=ACache.get(this, GlobalVariable.UserMessage);
        initialCache=ACache.get(this, GlobalVariable.IsInitial);
        thriftCache=ACache.get(this, GlobalVariable.IsThrift);

        /*------------------获取控件的引用------------------*/
        tv_title=(TitleView)findViewById(R.id.tv_title);
        lv_settings_list=(ListView)findViewById(R.id.lv_settings_list);
        btn_settings_exit=(Button)findViewById(R.id.btn_settings_exit);

        tv_title.setBackListener(this);     //自定义标题栏返回事件
        tv_title.setTitleTextOrSize("设置", 0);

        //获取缓存大小
        File file=new File(String.valueOf(getApplicationContext().getCacheDir()));
        cache=new CacheSize().getCacheFileOrFilesSize(file);
        slAdapter=new SettingsListAdapter(cache ,this);
        lv_settings_list.setAdapter(slAdapter); //为listView绑定适配器
        new ToolClass().setListViewHeightBasedOnChildren(lv_settings_list);   //重新计算ListView的高度

        btn_settings_exit.setOnClickListener(this);
        lv_settings_list.setOnItemClickListener(this);
        hashMap=(HashMap<String,Object>)UserCache.getAsObject("UserMessage");
        // No cached user means nobody is logged in, so the logout button is hidden; nothing on
        // this screen shows it again.
        if (hashMap==null)
        {
            btn_settings_exit.setVisibility(View.GONE);   //退出按钮隐藏

        }
    }

    //监听手机上的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the screen with RESULT_CANCELED and the same slide animation as the
        // title-bar back case in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=new Intent();
            setResult(RESULT_CANCELED,intent);
            this.finish();      //关闭当前页面
            //执行退场动画
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                this.finish();      //关闭当前页面
                //执行退场动画
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.btn_settings_exit: {              //退出当前账户
                //使用自定义的对话框
                final CustomDialog customDialog=new CustomDialog(this,"退出账户","确定退出当前账户？","取消","确定");
                customDialog.setOnClickConfirm(new CustomDialog.OnButtonListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_cancel:            //取消
                                customDialog.dismiss();
                                break;
                            case R.id.btn_dialog_confirm:           //确定
                                // Logging out clears the user cache and the copy held here, so
                                // "clear cache" does not put the user back. The button is hidden so
                                // it cannot be pressed again without a logged-in user.
                                UserCache.clear();                  //清空用户数据缓存
                                hashMap = null;
                                customDialog.dismiss();
                                btn_settings_exit.setVisibility(View.GONE);   //退出按钮隐藏
                                break;
                            default:
                                break;
                        }
                    }
                });
                customDialog.show();
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Rows are matched by position: 1 clears the cache, 2 opens push settings, 3 opens the
        // about page; row 0 and any other position do nothing here.
        switch (position) {
            case 1: {           //清除缓存
                //使用自定义的对话框
                final CustomDialog customDialog = new CustomDialog(this, "清除缓存", "车林通将清除您在本App中除账户信息外的所有缓存，是否确定清除", "取消", "确定");
                customDialog.setOnClickConfirm(new CustomDialog.OnButtonListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_cancel:            //取消
                                customDialog.dismiss();
                                break;
                            case R.id.btn_dialog_confirm: {         //确定
                                //将需要保留的缓存数据取出
                                String isInitial=initialCache.getAsString("isInitial");
                                String thrift=thriftCache.getAsString("thrift");
                                toast.cancel();     //取消现在正在显示的信息
                                //删除缓存并计算缓存大小信息
                                File file = new File(String.valueOf(getApplicationContext().getCacheDir()));
                                // The returned text becomes the new cache value, which the adapter
                                // receives below so the list can show the size after deletion.
                                cache = new CacheDelete().deleteCacheFileOrFilesSize(file);
                                toast = Toast.makeText(getApplicationContext(), GlobalVariable.CacheDelete, Toast.LENGTH_SHORT);
                                toast.show();
                                customDialog.dismiss();
                                // The user map is written back from the in-memory copy rather than
                                // from the cache, so a user who logged out on this screen (hashMap
                                // null) stays logged out.
                                if (hashMap!=null){
                                    UserCache.put("UserMessage",hashMap);  //重新保存用户数据缓存
                                }
                                if(isInitial!=null){
                                    initialCache.put("isInitial",isInitial);
                                }
                                if (thrift!=null){
                                    thriftCache.put("thrift",thrift);
                                }
                                // The new size appears only once notifyDataSetChanged makes the
                                // list redraw its rows.
                                slAdapter.setCache(cache);
                                slAdapter.notifyDataSetChanged();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                customDialog.show();
            }
            break;
            case 2:         //推送通知设置
                // Push settings and the about page are started without waiting for a result, with
                // the same slide-in animation.
                intent = new Intent(getApplicationContext(), SettingsPushActivity.class);
                startActivity(intent);
                //执行进场动画
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case 3:         //关于车林通
                //进入关于车林通页面
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                //执行进场动画
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            default:
                break;
        }
    }
}
