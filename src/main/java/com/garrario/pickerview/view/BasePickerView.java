package com.garrario.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garrario.pickerview.R;
import com.garrario.pickerview.listener.OnDismissListener;
import com.garrario.pickerview.utils.PickerViewAnimateUtil;

/**
 * 选择器底座：一个铺在 Activity 内容区上的遮罩，内容容器从底部滑入、滑出。
 * context 必须是 Activity。
 */
public class BasePickerView {
    protected Context context;
    protected ViewGroup contentContainer;   //子类把自己的布局放进这里
    private ViewGroup decorView;            //Activity 的内容区（android.R.id.content）
    private ViewGroup rootView;             //遮罩
    private Animation inAnim, outAnim;
    private OnDismissListener onDismissListener;
    private boolean isDismissing;

    public BasePickerView(Context context) {
        this.context = context;
        decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pickerview_base, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.pickerview_content_container);
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画回调里不能直接改 View 树，放到下一轮再移除
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                        isDismissing = false;
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(BasePickerView.this);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    protected View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    /**
     * 显示；已经显示（或正在退出）时什么也不做
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * 滑出后从内容区移除，并通知 OnDismissListener
     */
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        contentContainer.startAnimation(outAnim);
    }

    /**
     * true：点击遮罩（内容容器以外）即关闭
     */
    public void setCancelable(boolean isCancelable) {
        rootView.setOnClickListener(isCancelable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
