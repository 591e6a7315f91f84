/*
 * Runs the choose-car tab: a two-page ViewPager (brand and condition), a matching pair of menu
 * texts and a search button. Tapping a menu text and swiping to a page both end in setTextStyle,
 * which enlarges and colours the active text, and in initViews, which builds that page's
 * controller once. The brand controller is built when the view is created; the condition
 * controller waits until its page is first shown. The search button opens a separate search screen
 * with a slide transition.
 */
package com.fenterex.chelintong.fragmen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.TabHostChooseAdapter;
import com.fenterex.chelintong.choose.ChooseBrandActivity;
import com.fenterex.chelintong.choose.ChooseConditionActivity;
import com.fenterex.chelintong.choose.ChooseSearchActivity;

import java.util.ArrayList;

public class TabHostChooseCarActivity extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
    /**
     * The view is built only once per fragment instance. Later onCreateView calls of this instance
     * return the same view.
     */
    private View nowView=null; //缓存本Fragment的view，防止多次加载view

    private ViewPager vp_choose_pager;
    /**
     * textViews and views share positions, 0 brand and 1 condition, and these match the pager's
     * page numbers.
     */
    private ArrayList<TextView> textViews=new ArrayList<>();
    private ArrayList<View> views=new ArrayList<>();
    private ImageView iv_choose_search; //车指南搜索按钮

    private ChooseBrandActivity chooseBrandActivity; //品牌界面
    private ChooseConditionActivity chooseConditionActivity; //条件界面

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止多次重载view
        if (nowView!=null)
            return nowView;
        View view=inflater.inflate(R.layout.activity_tabhost_choose_car,container,false);
        textViews.add((TextView) view.findViewById(R.id.tv_choose_menu_brand));
        textViews.add((TextView) view.findViewById(R.id.tv_choose_menu_condition));

        iv_choose_search=(ImageView) view.findViewById(R.id.iv_choose_search);
        vp_choose_pager=(ViewPager) view.findViewById(R.id.vp_choose_pager);

        LayoutInflater layoutInflater=LayoutInflater.from(getContext());
        // Inflated without a parent, because the pages are handed to TabHostChooseAdapter instead
        // of being attached here.
        views.add(layoutInflater.inflate(R.layout.activity_choose_brand,null));
        views.add(layoutInflater.inflate(R.layout.activity_choose_condition,null));

        //初始化品牌
        chooseBrandActivity=new ChooseBrandActivity(views.get(0),getActivity());

        TabHostChooseAdapter thcAdapter=new TabHostChooseAdapter(views);
        vp_choose_pager.setAdapter(thcAdapter);

        for (TextView textView:textViews)
        {
            textView.setOnClickListener(this);
        }
        iv_choose_search.setOnClickListener(this);
        // Tab 0 is highlighted by hand because the pager opens on page 0 and no onPageSelected
        // call arrives for that first page.
        textViews.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        textViews.get(0).setTextColor(getResources().getColor(R.color.home_menu_text_focused));
        vp_choose_pager.addOnPageChangeListener(this);
        nowView=view;
        return view;
    }

    //设置菜单文本框的样式
    private void setTextStyle(int index)
    {
        // Resets both texts to 15sp in the normal colour, then sets the chosen one to 18sp in the
        // focused colour; an index outside 0..1 makes textViews.get throw.
        for (int i=0;i<textViews.size();i++)
        {
            textViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            textViews.get(i).setTextColor(getResources().getColor(R.color.home_menu_text_normal));
        }
        //找到特定的位置上的菜单文本，将其置为选中状态颜色
        textViews.get(index).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        textViews.get(index).setTextColor(getResources().getColor(R.color.home_menu_text_focused));
    }

    //初始化控件（注意检查Views是否为空）
    private void initViews(int index)
    {
        switch (index)
        {
            case 0:
                // The null checks mean each controller is built at most once, however often its
                // page is shown.
                if (chooseBrandActivity==null)
                    chooseBrandActivity=new ChooseBrandActivity(views.get(0),getActivity());
                break;
            case 1:
                if (chooseConditionActivity==null)
                    chooseConditionActivity=new ChooseConditionActivity(views.get(1),getActivity());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // setCurrentItem also fires onPageSelected when the page changes, so setTextStyle and
            // initViews may run twice; a repeat gives the same result.
            case R.id.tv_choose_menu_brand:setTextStyle(0);vp_choose_pager.setCurrentItem(0);initViews(0);break; //品牌
            case R.id.tv_choose_menu_condition:setTextStyle(1);vp_choose_pager.setCurrentItem(1);initViews(1);break; //条件
            case R.id.iv_choose_search:
                Intent intent=new Intent(getContext(), ChooseSearchActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break; //车指南搜索按钮
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the menu highlight and the page controller in step when the user swipes instead of
        // tapping.
        setTextStyle(position);
        initViews(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
