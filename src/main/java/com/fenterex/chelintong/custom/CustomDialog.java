/*
 * Shows a dialog without a title bar or window background that displays a title, a message and one
 * or two buttons, and forwards every button click to a single listener. The constructor only
 * stores the four texts; onCreate then inflates the layout, and initControl binds the texts and
 * picks which buttons show. The caller sets the listener through setOnClickConfirm and tells the
 * buttons apart by the clicked view's id.
 */
package com.fenterex.chelintong.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenterex.chelintong.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    // 弹出框标题、内容、确定与取消
    private CharSequence dialogTitle;
    private CharSequence dialogContent;
    private CharSequence dialogCancel;
    private CharSequence dialogConfirm;
    // 监听
    private OnButtonListener onButtonListener;

    public CustomDialog(Context context, CharSequence title, CharSequence content, CharSequence cancel, CharSequence confirm) {
        super(context);
        dialogTitle = title;
        dialogContent = content;
        dialogCancel = cancel;
        dialogConfirm = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Dialog标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        // The title feature and the window background are set before setContentView, because
        // requestWindowFeature has to be called before any content is added.
        setContentView(R.layout.activity_dialog_custom);
        //初始化控件
        initControl();
    }

    private void initControl() {
        // 获取控件
        TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
        // 初始化数值
        tv_dialog_title.setText(dialogTitle);
        tv_dialog_content.setText(dialogContent);
        // 获取控件
        Button btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
        Button btn_dialog_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
        View view_dialog_partition = findViewById(R.id.view_dialog_partition);

        // A null cancel text hides the cancel button and the divider so confirm stands alone, and
        // a null confirm text does the reverse; if both are null, only this first branch runs and
        // confirm shows with no text.
        if (dialogCancel == null) {
            btn_dialog_cancel.setVisibility(View.GONE);
            view_dialog_partition.setVisibility(View.GONE);
            btn_dialog_confirm.setText(dialogConfirm);
        } else if (dialogConfirm == null) {
            btn_dialog_confirm.setVisibility(View.GONE);
            view_dialog_partition.setVisibility(View.GONE);
            btn_dialog_cancel.setText(dialogCancel);
        } else {
            btn_dialog_cancel.setText(dialogCancel);
            btn_dialog_confirm.setText(dialogConfirm);
        }
        //加入按钮事件
        btn_dialog_cancel.setOnClickListener(this);
        btn_dialog_confirm.setOnClickListener(this);
    }

    public void setOnClickConfirm(OnButtonListener listener) {
        onButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so setOnClickConfirm must be called before the dialog can
        // receive a click.
        onButtonListener.onClick(v);
    }

    public interface OnButtonListener {
        void onClick(View v);
    }
}
