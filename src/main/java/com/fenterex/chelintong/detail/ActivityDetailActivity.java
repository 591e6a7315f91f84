/*
 * Shows an activity-detail screen filled with fixed sample values. onCreate binds the views, sets
 * up the title bar, styles three two-line statistics so the first line is large and coloured, and
 * gives a three-entry form map to a list adapter. onResume watches the parent layout and hides the
 * bottom bar when the layout shrinks by more than keyHeight, showing it again when the layout
 * grows by that much. The back key finishes the screen with a slide transition.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.ActivityDetailFormAdapter;
import com.fenterex.chelintong.custom.DrawableCenterTextView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.HashMap;

/**
 * The title bar calls back into this activity because it is registered as the share listener in
 * onCreate.
 */
public class ActivityDetailActivity extends Activity implements TitleView.ShareListener{
    private LinearLayout ll_activity_detail_father_view;//父布局View
    private TitleView tv_title;//标题栏
    private ImageView iv_activity_detail_image;//活动图片
    private TextView tv_activity_detail_name;//活动名称
    private TextView tv_activity_detail_explain;//活动说明
    private TextView tv_activity_detail_number;//报名人数
    private TextView tv_activity_detail_over;//报名时间
    private TextView tv_activity_detail_brand;//品牌
    private DrawableCenterTextView dctv_activity_detail_consult;//咨询
    private View tv_activity_detail_apply;//立即申请
    private ListView lv_activity_detail_form;//表单列表
    private LinearLayout ll_activity_detail_buttom;//底部

    private double screenHeight = 0;//屏高
    /**
     * Set to one third of screenHeight in onCreate, and used as the threshold in the layout
     * listener. For example, a height of 1920 gives a threshold of 640.
     */
    private double keyHeight = 0;//键盘的高度
    private ActivityDetailFormAdapter adfAdapter;
    /**
     * Each value is a two-element String array holding a label and an empty string. HashMap does
     * not keep the order in which the keys were put.
     */
    private HashMap<String,Object> formHashMap = new HashMap<String,Object>();
    private ToolClass tool = new ToolClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        screenHeight = tool.getWindowWidthOrHeigh(this,false);//屏高
        keyHeight = screenHeight/3;//键盘的高度

        ll_activity_detail_father_view = (LinearLayout)findViewById(R.id.ll_activity_detail_father_view);//父布局View
        tv_title = (TitleView)findViewById(R.id.tv_title);//标题栏
        iv_activity_detail_image = (ImageView)findViewById(R.id.iv_activity_detail_image);//活动图片
        tv_activity_detail_name = (TextView)findViewById(R.id.tv_activity_detail_name);//活动名称
        tv_activity_detail_explain = (TextView)findViewById(R.id.tv_activity_detail_explain);//活动说明
        tv_activity_detail_number = (TextView)findViewById(R.id.tv_activity_detail_number);//报名人数
        tv_activity_detail_over = (TextView)findViewById(R.id.tv_activity_detail_over);//报名时间
        tv_activity_detail_brand = (TextView)findViewById(R.id.tv_activity_detail_brand);//品牌
        dctv_activity_detail_consult = (DrawableCenterTextView)findViewById(R.id.dctv_activity_detail_consult);//咨询
        tv_activity_detail_apply = findViewById(R.id.tv_activity_detail_apply);//立即申请

        lv_activity_detail_form = (ListView)findViewById(R.id.lv_activity_detail_form);//表单列表
        ll_activity_detail_buttom = (LinearLayout)findViewById(R.id.ll_activity_detail_buttom);//底部

        tv_title.showBack(this);//设置标题栏返回按钮
        tv_title.setShareListener(this);//设置标题栏分享点击事件
        tv_title.setTitleTextOrSize("活动详情",0);//设置标题

        double w = tool.getWindowWidthOrHeigh(this,true);
        tool.setDynamicImage(iv_activity_detail_image,0,w,655,328);//设置图片
        tv_activity_detail_name.setText("千人团购会限时开抢！");//设置活动名称
        tv_activity_detail_explain.setText("限时开抢限时开抢限时开抢限时开抢限时开抢");//设置活动说明
        String number = "已报名人数";
        String over = "距离报名结束";
        String brand = "品牌";
        // substring(0) gives a string with the same characters, so nText equals number. indexOf
        // below then finds where the label starts after the newline.
        String nText = number.substring(0);
        String oText = over.substring(0);
        String bText = brand.substring(0);
        String tNumber = "23932人"+"\n"+number;
        String tOver = "22天"+"\n"+over;
        String tBrand = "不限"+"\n"+brand;
        SpannableString nSpan = new SpannableString(tNumber);//已报名人数
        // For "23932人\n已报名人数" the label starts at index 7, so both spans cover indexes 0 to 6.
        // That is the six characters "23932人" plus the newline. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside the span.
        nSpan.setSpan(new AbsoluteSizeSpan(18,true),0,tNumber.indexOf(nText),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
        nSpan.setSpan(new ForegroundColorSpan(0xFFDB0922), 0, tNumber.indexOf(nText), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体颜色
        tv_activity_detail_number.setText(nSpan);//设置报名人数
        SpannableString oSpan = new SpannableString(tOver);//距离报名结束
        oSpan.setSpan(new AbsoluteSizeSpan(18,true),0,tOver.indexOf(oText),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
        oSpan.setSpan(new ForegroundColorSpan(0xFF529FF2), 0, tOver.indexOf(oText), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体颜色
        tv_activity_detail_over.setText(oSpan);//设置报名时间
        SpannableString bSpan = new SpannableString(tBrand);//品牌
        bSpan.setSpan(new AbsoluteSizeSpan(18,true),0,tBrand.indexOf(bText),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
        bSpan.setSpan(new ForegroundColorSpan(0xFFFFAA00), 0, tBrand.indexOf(bText), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体颜色
        tv_activity_detail_brand.setText(bSpan);//品牌

        // The keys are distinct, so the map ends with three entries.
        formHashMap.put("name",new String[]{"您的姓名",""});
        formHashMap.put("phone",new String[]{"您的电话",""});
        formHashMap.put("city",new String[]{"所在城市",""});
        adfAdapter = new ActivityDetailFormAdapter(this,formHashMap);//表单适配器
        lv_activity_detail_form.setAdapter(adfAdapter);//表单填充

        tool.setListViewHeightBasedOnChildren(lv_activity_detail_form);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Zero bottoms are skipped so that the first layout, when there is no earlier size, does
        // not count as a jump. For example, with screen height 1920 and keyHeight 640, a bottom
        // that drops from 1800 to 1000 changes by 800. That is more than 640, so the bottom bar is
        // hidden. Changes of 640 or less leave its visibility as it is.
        ll_activity_detail_father_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                //软键盘弹起时隐藏底部，收起时显示
                if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
                    ll_activity_detail_buttom.setVisibility(View.GONE);
                }else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
                    // Needs the same size of jump in the opposite direction. This is the layout
                    // growing back after it shrank.
                    ll_activity_detail_buttom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // overridePendingTransition comes right after finish so that the slide animations apply to
        // this screen's exit.
        if (keyCode == KeyEvent.KEYCODE_BACK){//返回键
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
        }
        // Returns false for every key, the back key included.
        return false;
    }

    @Override
    public void onClick(View v){
        // The branches are chosen by the id of the clicked title-bar view, one id for the left
        // button and one for the right.
        switch (v.getId()){
            case R.id.tv_title_bleft://返回
                break;
            case R.id.tv_title_bright://分享
                break;
        }
    }
}
