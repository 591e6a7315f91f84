/*
 * Binds each comment row to an avatar, a user name, a praise count, a time and the comment text,
 * and gives the praise count a local one-time bump on click. getView loads "mlogo" through Glide
 * with a default head image. Whether "cid" is empty decides how "createdate" is shown. Each bind
 * installs a fresh PraiseClickListener holding the row's count, and the TextView tag of 0 or 1
 * records whether that view has been praised since it was bound.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.RoundImageView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendCommentAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public FriendCommentAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde;
        if (convertView == null) {
            viewHolde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_comment_item, null);
            viewHolde.riv_friend_comment_head = (RoundImageView) convertView.findViewById(R.id
                    .riv_friend_comment_head);
            viewHolde.tv_friend_comment_name = (TextView) convertView.findViewById(R.id.tv_friend_comment_name);
            viewHolde.tv_friend_comment_praise = (TextView) convertView.findViewById(R.id.tv_friend_comment_praise);
            viewHolde.tv_friend_comment_time = (TextView) convertView.findViewById(R.id.tv_friend_comment_time);
            viewHolde.tv_friend_comment_content = (TextView) convertView.findViewById(R.id.tv_friend_comment_content);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> temp_data = data.get(position);

        Glide.with(context).load(temp_data.get("mlogo")).placeholder(R.mipmap.ic_user_head)
                .into(viewHolde.riv_friend_comment_head);
        viewHolde.tv_friend_comment_name.setText(temp_data.get("mname").toString());

        // Before any click, the count shown is the raw "opt1" text.
        viewHolde.tv_friend_comment_praise.setText(temp_data.get("opt1").toString());
        viewHolde.tv_friend_comment_content.setText(temp_data.get("content").toString());
        // An empty "cid" means "createdate" is shown as stored; any other value passes it through
        // ToolClass.timeStampTurnDate with a null second argument. A missing "cid" key throws
        // NullPointerException.
        if (temp_data.get("cid").equals("")) {
            viewHolde.tv_friend_comment_time.setText(temp_data.get("createdate").toString());
        } else {
            viewHolde.tv_friend_comment_time.setText(new ToolClass().timeStampTurnDate(temp_data.get("createdate")
                    .toString(), null));
        }

        // "opt1" must parse as an int, or NumberFormatException is thrown during bind. The
        // listener, tag and icon are replaced on every bind, so a recycled view starts unpraised
        // with the current row's count.
        viewHolde.tv_friend_comment_praise.setTag(0);
        viewHolde.tv_friend_comment_praise.setCompoundDrawables(null, null, null, null);
        viewHolde.tv_friend_comment_praise.setOnClickListener(new PraiseClickListener(Integer.parseInt(temp_data
                .get("opt1").toString()), viewHolde.tv_friend_comment_praise));
        return convertView;
    }

    /**
     * Raises the shown praise count by one, at most once per bind of the TextView.
     */
    private class PraiseClickListener implements View.OnClickListener {
        /**
         * The row's count captured at bind time; a click shows this plus one, not the current text
         * plus one.
         */
        private int opt1;
        private TextView textView;

        private PraiseClickListener(int opt1, TextView textView) {
            this.opt1 = opt1;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // The tag is an Integer set by getView or by this method; only the first click after a
            // bind passes this check, so the count rises by exactly one.
            if (Integer.parseInt(textView.getTag().toString()) != 1) {
                // Only the TextView changes; the row map's "opt1" stays the same, so rebinding
                // this row later shows the original count again, unpraised.
                textView.setText(String.valueOf(opt1 + 1));
                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_comment_praise_focused);
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its minimum size first; without them the icon would have empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setTag(1);
            }

        }
    }

    private class ViewHolde {
        private RoundImageView riv_friend_comment_head;
        private TextView tv_friend_comment_name;
        private TextView tv_friend_comment_praise;
        private TextView tv_friend_comment_time;
        private TextView tv_friend_comment_content;
    }
}
