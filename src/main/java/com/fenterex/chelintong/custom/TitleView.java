/*
 * A custom title bar that inflates one layout with a back icon, two collect icons, a share icon,
 * title text, a city label, a contrast badge and several text actions. Each listener setter makes
 * its control visible and stores the listener for it. The bar itself is the click listener of
 * every control and routes each click by view id to the stored listener, ignoring controls that
 * have none. Other methods change only text, badge visibility or enabled state, so the same
 * listeners keep serving a control whose label flips between modes.
 */
package com.fenterex.chelintong.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.chelintong.R;

/**
 * 自定义标题栏
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

    private Context context;
    // 左侧返回和监听
    private ImageView iv_title_back;
    private BackListener backListener;
    // 收藏及取消收藏
    private ImageView iv_title_collect_normal;
    private ImageView iv_title_collect_focused;
    // 分享和监听
    private ImageView iv_title_share;
    private ShareListener shareListener;
    private CollectNormalListener collectNormalListener;
    private CollectFocusedListener collectFocusedListener;
    // 标题文本和大小(若size==0默认)
    private TextView tv_title_text;
    // 城市选择和监听
    private TextView tv_title_city;
    private LocationCityListener locationCityListener;
    //标题栏对比图标和对比数字和点击监听
    private RelativeLayout rl_title_contrast;
    private TextView tv_title_number;
    private ContrastListener contrastListener;
    //注册和监听
    private TextView tv_title_register;
    private RegisterListener registerListener;
    //车配详情添加和监听与车系详情编辑完成,清除和监听,车系详情相同配置和点击监听
    private TextView tv_title_add_remove;
    private AddRemoveListener addRemoveListener;
    private TextView tv_title_edit_finish;
    private EditFinishListener editFinishListener;
    private TextView tv_title_config_same;
    private ConfigSameListener configSameListener;
    private TextView tv_title_clear_empty;
    private ClearEmptyListener clearEmptyListener;

    // 左侧返回和监听
    public interface BackListener {
        void onClick(View view);
    }

    // 分享和监听
    public interface ShareListener {
        void onClick(View view);
    }

    // 收藏和监听
    public interface CollectNormalListener {
        void onClick(View view);
    }

    public interface CollectFocusedListener {
        void onClick(View view);
    }

    // 城市选择和监听
    public interface LocationCityListener {
        void onClick(View view);
    }

    // 标题栏对比
    public interface ContrastListener {
        void onClick(View view);
    }

    //标题栏注册
    public interface RegisterListener {
        void onClick(View view);
    }

    //标题栏添加
    public interface AddRemoveListener {
        void onClick(View view);
    }

    //标题栏编辑完成
    public interface EditFinishListener {
        void onClick(View view);
    }

    //相同配置
    public interface ConfigSameListener {
        void onClick(View view);
    }

    //标题清除
    public interface ClearEmptyListener {
        void onClick(View view);
    }

    // 左侧返回初始化方法
    public void showBack(final Activity activity) {
        // Shows the back icon and installs a listener that finishes the given activity and then
        // calls overridePendingTransition, which must follow finish for the slide animation to
        // apply to this exit; a later setBackListener replaces it.
        iv_title_back.setVisibility(VISIBLE);
        //关闭
        backListener = new BackListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
            }
        };
    }

    /**
     * Shows the back icon with caller-supplied behavior, replacing any listener that showBack
     * installed.
     */
    public void setBackListener(BackListener listener) {
        iv_title_back.setVisibility(VISIBLE);
        backListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        iv_title_share.setVisibility(VISIBLE);
        shareListener = listener;
    }

    /**
     * The two collect icons act as one toggle: this shows the normal icon and hides the focused
     * one, and the focused setter does the reverse. Each icon keeps its own listener, and
     * switching the visible icon goes through the matching setter.
     */
    public void setCollectNormalListener(CollectNormalListener listener) {
        iv_title_collect_normal.setVisibility(VISIBLE);
        iv_title_collect_focused.setVisibility(GONE);
        collectNormalListener = listener;
    }

    public void setCollectFocusedListener(CollectFocusedListener listener) {
        iv_title_collect_focused.setVisibility(VISIBLE);
        iv_title_collect_normal.setVisibility(GONE);
        collectFocusedListener = listener;
    }

    /**
     * A size of 0 keeps the size from the layout; any other value goes to setTextSize, which reads
     * it as scaled pixels.
     */
    public void setTitleTextOrSize(CharSequence string, float size) {
        tv_title_text.setVisibility(VISIBLE);
        tv_title_text.setText(string);
        if (size != 0)
            tv_title_text.setTextSize(size);
    }

    public void setLocationCityListener(LocationCityListener listener) {
        tv_title_city.setVisibility(VISIBLE);
        locationCityListener = listener;
    }

    /**
     * Shows the contrast group; its number badge is controlled separately through
     * setContrastNumber.
     */
    public void setContrastListener(ContrastListener listener) {
        rl_title_contrast.setVisibility(VISIBLE);
        contrastListener = listener;
    }

    /**
     * A null or empty value hides the badge and clears its text; for example "3" shows the badge
     * reading 3, while "" hides it.
     */
    public void setContrastNumber(CharSequence number) {
        if (number != null && number.length() > 0) {
            tv_title_number.setText(number);
            tv_title_number.setVisibility(VISIBLE);
        } else {
            tv_title_number.setText("");
            tv_title_number.setVisibility(GONE);
        }
    }

    public void setRegisterListener(RegisterListener listener) {
        tv_title_register.setVisibility(VISIBLE);
        registerListener = listener;
    }

    /**
     * Registering also resets the label to 添加, the same text that setContrastText(true) sets.
     */
    public void setAddRemoveListener(AddRemoveListener listener) {
        tv_title_add_remove.setVisibility(VISIBLE);
        tv_title_add_remove.setText("添加");
        addRemoveListener = listener;
    }

    /**
     * Likewise resets the label to 编辑, matching setContrastText(true).
     */
    public void setEditFinishListener(EditFinishListener listener) {
        tv_title_edit_finish.setVisibility(VISIBLE);
        tv_title_edit_finish.setText("编辑");
        editFinishListener = listener;
    }

    /**
     * Only the labels change: true sets 添加 and 编辑, false sets 清除 and 完成. The same two listeners
     * stay attached in both modes, so their handlers receive the same clicks whichever labels are
     * shown.
     */
    public void setContrastText(boolean isEdit) {
        if (isEdit) {
            tv_title_add_remove.setText("添加");
            tv_title_edit_finish.setText("编辑");
        } else {
            tv_title_add_remove.setText("清除");
            tv_title_edit_finish.setText("完成");
        }
    }

    /**
     * The flag is inverted relative to setEnabled: true disables the edit/finish label and false
     * enables it.
     */
    public void setEditFinishEnabled(boolean isDisabled) {
        if (isDisabled)
            tv_title_edit_finish.setEnabled(false);
        else
            tv_title_edit_finish.setEnabled(true);
    }

    public void setConfigSameListener(ConfigSameListener listener) {
        tv_title_config_same.setVisibility(VISIBLE);
        configSameListener = listener;
    }

    /**
     * True labels the toggle 隐藏相同项 and false labels it 显示相同项; its visibility and listener are
     * untouched.
     */
    public void setConfigSameText(boolean isGone) {
        if (isGone) {
            tv_title_config_same.setText("隐藏相同项");
        } else {
            tv_title_config_same.setText("显示相同项");
        }
    }

    public void setClearEmptyListener(ClearEmptyListener listener) {
        tv_title_clear_empty.setVisibility(VISIBLE);
        clearEmptyListener = listener;
    }

    public TitleView(Context context) {
        super(context);
        sameConstructors(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sameConstructors(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sameConstructors(context);
    }

    /**
     * Shared by all three constructors: inflates title_view into this frame with attachToRoot
     * true, then finds each child and registers this view as its click listener. The lookups must
     * come after inflation, because findViewById searches only the children already attached.
     */
    private void sameConstructors(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.title_view, this, true);

        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
        iv_title_collect_normal = (ImageView) findViewById(R.id.iv_title_collect_normal);
        iv_title_collect_focused = (ImageView) findViewById(R.id.iv_title_collect_focused);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_city = (TextView) findViewById(R.id.tv_title_city);
        rl_title_contrast = (RelativeLayout) findViewById(R.id.rl_title_contrast);
        tv_title_number = (TextView) findViewById(R.id.tv_title_number);
        tv_title_register = (TextView) findViewById(R.id.tv_title_register);
        tv_title_add_remove = (TextView) findViewById(R.id.tv_title_add_remove);
        tv_title_edit_finish = (TextView) findViewById(R.id.tv_title_edit_finish);
        tv_title_config_same = (TextView) findViewById(R.id.tv_title_config_same);
        tv_title_clear_empty = (TextView) findViewById(R.id.tv_title_clear_empty);

        iv_title_back.setOnClickListener(this);
        iv_title_share.setOnClickListener(this);
        iv_title_collect_normal.setOnClickListener(this);
        iv_title_collect_focused.setOnClickListener(this);
        tv_title_city.setOnClickListener(this);
        rl_title_contrast.setOnClickListener(this);
        tv_title_register.setOnClickListener(this);
        tv_title_add_remove.setOnClickListener(this);
        tv_title_edit_finish.setOnClickListener(this);
        tv_title_config_same.setOnClickListener(this);
        tv_title_clear_empty.setOnClickListener(this);
    }

    /**
     * Routes by the clicked view's id; a control whose listener was never set ignores the click.
     * Because every control shares this handler, a new control needs both a case here and a
     * setOnClickListener call in sameConstructors.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back://返回或关闭
                if (backListener != null) backListener.onClick(view);
                break;
            case R.id.iv_title_collect_normal://收藏
                if (collectNormalListener != null) collectNormalListener.onClick(view);
                break;
            // The focused icon has its own listener, separate from the normal one, so collecting
            // and un-collecting can be handled differently.
            case R.id.iv_title_collect_focused://收藏
                if (collectFocusedListener != null) collectFocusedListener.onClick(view);
                break;
            case R.id.iv_title_share: //分享
                if (shareListener != null) shareListener.onClick(view);
                break;
            case R.id.tv_title_city: //城市
                if (locationCityListener != null) locationCityListener.onClick(view);
                break;
            case R.id.rl_title_contrast://对比
                if (contrastListener != null) contrastListener.onClick(view);
                break;
            case R.id.tv_title_register://注册
                if (registerListener != null) registerListener.onClick(view);
                break;
            case R.id.tv_title_add_remove://添加
                if (addRemoveListener != null) addRemoveListener.onClick(view);
                break;
            case R.id.tv_title_edit_finish://编辑完成
                if (editFinishListener != null) editFinishListener.onClick(view);
                break;
            case R.id.tv_title_config_same://相同配置
                if (configSameListener != null) configSameListener.onClick(view);
                break;
            case R.id.tv_title_clear_empty://清除
                if (clearEmptyListener != null) clearEmptyListener.onClick(view);
                break;
        }
    }
}
