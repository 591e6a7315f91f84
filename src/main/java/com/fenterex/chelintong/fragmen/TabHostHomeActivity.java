/*
 * Builds the home tab as a horizontal menu of ten text items above a ViewPager of ten pages, where
 * each menu index matches the page at the same index. The view tree, menu list and page list are
 * created once per fragment instance and reused by later onCreateView calls. A page can be
 * selected by swiping, by tapping a menu item, or by tapping a "more" link on page 0. Each
 * selection restyles the menu so only that item is highlighted, and calls initViews to build that
 * page's controller the first time it is reached. A search icon opens the search screen with a
 * slide transition.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.SearchActivity;
import com.fenterex.chelintong.adapter.TabHostHomeAdapter;
import com.fenterex.chelintong.home.HomeActivityActivity;
import com.fenterex.chelintong.home.HomeAllActivity;
import com.fenterex.chelintong.home.HomeDealerActivity;
import com.fenterex.chelintong.home.HomeEvaluatingActivity;
import com.fenterex.chelintong.home.HomeGuidanceActivity;
import com.fenterex.chelintong.home.HomeInformationActivity;
import com.fenterex.chelintong.home.HomeNewCarActivity;
import com.fenterex.chelintong.home.HomeQuoteActivity;
import com.fenterex.chelintong.home.HomeUseCarActivity;
import com.fenterex.chelintong.home.HomeVideoActivity;

import java.util.ArrayList;

/**
 * 首页tab
 */
public class TabHostHomeActivity extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Scrolled by onPageSelected so the highlighted menu item stays in view; only two fixed
     * offsets are ever used.
     */
    private HorizontalScrollView hsv_home_scroll;
    private ViewPager vp_home_pager;

    /**
     * Clickable "more" links found inside page 0; each one jumps straight to a later page, as in
     * the tv_home_*_more cases of onClick.
     */
    private TextView[] moreTextViews;
    /**
     * Menu items in display order. Index i here must be page i in views and case i in initViews,
     * since every lookup goes by that shared index.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Page roots handed to the adapter; filled once, so its ten entries stay fixed for the
     * fragment instance's life.
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Kept per fragment instance, as its listeners call back into this instance. Once set, a later
     * onCreateView of this instance returns this same view tree and skips the inflate-and-wire
     * block below.
     */
    private View nowView = null;
    /**
     * One controller per page, null until that page is first selected; a non-null field tells
     * initViews not to build it again. Page 0 is the exception and is built in onCreateView.
     */
    private HomeAllActivity homeAllActivity = null;
    private HomeInformationActivity homeInformationActivity = null;
    private HomeVideoActivity homeVideoActivity = null;
    private HomeActivityActivity homeActivityActivity = null;
    private HomeGuidanceActivity homeGuidanceActivity = null;
    private HomeEvaluatingActivity homeEvaluatingActivity = null;
    private HomeNewCarActivity homeNewCarActivity = null;
    private HomeUseCarActivity homeUseCarActivity = null;
    private HomeDealerActivity homeDealerActivity = null;
    private HomeQuoteActivity homeQuoteActivity = null;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (nowView != null) {
            view = nowView;
        } else {
            // Reached only on this instance's first call, so the lists below are appended to once
            // and never hold duplicates.
            view = inflater.inflate(R.layout.activity_tabhost_home, container, false);
            hsv_home_scroll = (HorizontalScrollView) view.findViewById(R.id.hsv_home_scroll);
            vp_home_pager = (ViewPager) view.findViewById(R.id.vp_home_pager);

            // 导航菜单栏
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_all));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_information));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_video));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_activity));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_guidance));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_evaluating));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_new_car));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_use_car));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_dealer));
            textViews.add((TextView) view.findViewById(R.id.tv_home_menu_quote));

            // 每一项的导航页
            LayoutInflater mainInflater = LayoutInflater.from(getContext());
            // Inflated with no parent, so attaching each page to the pager is left to the adapter.
            views.add(mainInflater.inflate(R.layout.activity_home_all, null));
            views.add(mainInflater.inflate(R.layout.activity_home_information, null));
            views.add(mainInflater.inflate(R.layout.activity_home_video, null));
            views.add(mainInflater.inflate(R.layout.activity_home_activity, null));
            views.add(mainInflater.inflate(R.layout.activity_home_guidance, null));
            views.add(mainInflater.inflate(R.layout.activity_home_evaluating, null));
            views.add(mainInflater.inflate(R.layout.activity_home_new_car, null));
            views.add(mainInflater.inflate(R.layout.activity_home_use_car, null));
            views.add(mainInflater.inflate(R.layout.activity_home_dealer, null));
            views.add(mainInflater.inflate(R.layout.activity_home_quote, null));
            // Built eagerly because the page-change listener is registered below only after the
            // adapter is set, so no onPageSelected call runs initViews(0) for the first page
            // shown.
            homeAllActivity = new HomeAllActivity(views.get(0), getActivity());
            moreTextViews = homeAllActivity.getMoreOption(views.get(0)); // 获取更多的文本

            ImageView iv_home_search = (ImageView) view.findViewById(R.id.iv_home_search);

            iv_home_search.setOnClickListener(this);
            for (TextView moreTextView : moreTextViews) {
                moreTextView.setOnClickListener(this);
            }
            // One listener serves the search icon, every menu item and every "more" link; onClick
            // tells them apart by view id.
            for (TextView textView : textViews) {
                textView.setOnClickListener(this);
            }

            TabHostHomeAdapter thhAdapter = new TabHostHomeAdapter(views);
            vp_home_pager.setAdapter(thhAdapter);

            vp_home_pager.addOnPageChangeListener(this);

            // The selected item is 18sp in the focused
            // colour, the others stay as laid out. Item 0 is marked by hand for the same reason
            // page 0 is built eagerly.
            textViews.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViews.get(0).setTextColor(getResources().getColor(R.color.home_menu_text_focused));

            // Stored only after all wiring is done, so a cached view returned later is fully set
            // up.
            nowView = view;
        }

        return view;
    }

    /**
     * 根据分页，初始化相关页面,保证了只进行初始化一次，减少冗余
     *
     * @param position 哪一页
     */
    private void initViews(int position) {
        // Builds the controller for the given page the first time that page is reached, and does
        // nothing on later calls or for a position outside 0 to 9. Each controller gets the page
        // root at the same index and the hosting activity. Case 0 only does work if
        // homeAllActivity is null, since onCreateView normally builds it first; when it does run,
        // the "more" links are fetched again from page 0 and wired to onClick.
        switch (position) {
            case 0:
                if (homeAllActivity == null) {
                    homeAllActivity = new HomeAllActivity(views.get(0), getActivity());
                    moreTextViews = homeAllActivity.getMoreOption(views.get(0)); // 获取更多的文本
                    // 批量设置更多options
                    for (TextView moreTextView : moreTextViews) {
                        moreTextView.setOnClickListener(this);
                    }
                }
                break;
            case 1:
                if (homeInformationActivity == null) {
                    homeInformationActivity = new HomeInformationActivity(views.get(1), getActivity());
                }
                break;
            case 2:
                if (homeVideoActivity == null) {
                    homeVideoActivity = new HomeVideoActivity(views.get(2), getActivity());
                }
                break;
            case 3:
                if (homeActivityActivity == null) {
                    homeActivityActivity = new HomeActivityActivity(views.get(3), getActivity());
                }
                break;
            case 4:
                if (homeGuidanceActivity == null) {
                    homeGuidanceActivity = new HomeGuidanceActivity(views.get(4), getActivity());
                }
                break;
            case 5:
                if (homeEvaluatingActivity == null) {
                    homeEvaluatingActivity = new HomeEvaluatingActivity(views.get(5), getActivity());
                }
                break;
            case 6:
                if (homeNewCarActivity == null) {
                    homeNewCarActivity = new HomeNewCarActivity(views.get(6), getActivity());
                }
                break;
            case 7:
                if (homeUseCarActivity == null) {
                    homeUseCarActivity = new HomeUseCarActivity(views.get(7), getActivity());
                }
                break;
            case 8:
                if (homeDealerActivity == null) {
                    homeDealerActivity = new HomeDealerActivity(views.get(8), getActivity());
                }
                break;
            case 9:
                if (homeQuoteActivity == null) {
                    homeQuoteActivity = new HomeQuoteActivity(views.get(9), getActivity());
                }
                break;
        }
    }

    /**
     * Resets every menu item to 15sp in the normal colour, then raises the chosen one to 18sp in
     * the focused colour, so exactly one item ends up highlighted. For example, setTextStyle(7)
     * leaves items 0 to 6, 8 and 9 at 15sp and item 7 at 18sp. The position must be 0 to 9, or the
     * get on textViews throws IndexOutOfBoundsException.
     */
    private void setTextStyle(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textViews.get(i).setTextColor(getResources().getColor(R.color.home_menu_text_normal));
        }
        textViews.get(position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViews.get(position).setTextColor(getResources().getColor(R.color.home_menu_text_focused));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs for swipes and for setCurrentItem calls that change the page, so both paths restyle the
     * menu and build the page.
     */
    @Override
    public void onPageSelected(int position) {
        // Pages 5 to 9 move the strip to a 900 pixel offset, and pages 0 to 4 move it back to the
        // start. Selecting page 6 calls scrollTo(900, 0) and selecting page 3 calls scrollTo(0,
        // 0). The two conditions cover every position without overlap.
        if (position >= 5)
            hsv_home_scroll.scrollTo(900, 0);
        if (position <= 4) {
            hsv_home_scroll.scrollTo(0, 0);
        }
        setTextStyle(position);
        initViews(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each menu or "more" case calls setTextStyle, setCurrentItem and initViews directly. When the
     * page actually changes, onPageSelected runs the same styling and building again. This is
     * harmless, because restyling one position gives the same result each time and initViews skips
     * pages already built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 设置打开更多，设置导航的页面并初始化相应的页面
            case R.id.iv_home_search:
                // Starts search with no extras and expects no result; the override applies the
                // slide animations to this transition.
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
                break;
            case R.id.tv_home_menu_all:
                setTextStyle(0);
                vp_home_pager.setCurrentItem(0);
                initViews(0);
                break;
            case R.id.tv_home_menu_information:
                setTextStyle(1);
                vp_home_pager.setCurrentItem(1);
                initViews(1);
                break;
            case R.id.tv_home_menu_video:
                setTextStyle(2);
                vp_home_pager.setCurrentItem(2);
                initViews(2);
                break;
            case R.id.tv_home_menu_activity:
                setTextStyle(3);
                vp_home_pager.setCurrentItem(3);
                break;
            case R.id.tv_home_menu_guidance:
                setTextStyle(4);
                vp_home_pager.setCurrentItem(4);
                initViews(4);
                break;
            case R.id.tv_home_menu_evaluating:
                setTextStyle(5);
                vp_home_pager.setCurrentItem(5);
                initViews(5);
                break;
            case R.id.tv_home_menu_new_car:
                setTextStyle(6);
                vp_home_pager.setCurrentItem(6);
                initViews(6);
                break;
            case R.id.tv_home_menu_use_car:
                setTextStyle(7);
                vp_home_pager.setCurrentItem(7);
                initViews(7);
                break;
            case R.id.tv_home_menu_dealer:
                setTextStyle(8);
                vp_home_pager.setCurrentItem(8);
                initViews(8);
                break;
            case R.id.tv_home_menu_quote:
                setTextStyle(9);
                vp_home_pager.setCurrentItem(9);
                initViews(9);
                break;

            // 更多
            case R.id.tv_home_new_car_more:
                setTextStyle(6);
                vp_home_pager.setCurrentItem(6, false);
                initViews(6);
                break;
            case R.id.tv_home_dealer_more:
                setTextStyle(8);
                vp_home_pager.setCurrentItem(8, false);
                initViews(8);
                break;
            case R.id.tv_home_quote_more:
                setTextStyle(9);
                vp_home_pager.setCurrentItem(9, false);
                initViews(9);
                break;
        }
    }
}
