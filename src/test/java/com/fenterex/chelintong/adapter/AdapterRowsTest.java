package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.View;

import com.fenterex.chelintong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.fenterex.chelintong.Backend.text;

@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static HashMap<String, Object> row(Object... keysAndValues) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            hashMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return hashMap;
    }

    @Test
    public void videoRowsShowSubjectAndPlays() {
        ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
        videos.add(row("aid", "1", "subject", "新车试驾", "thumb", "http://127.0.0.1/img/1.jpg", "plays", "12"));
        videos.add(row("aid", "2", "subject", "保养小知识", "thumb", "http://127.0.0.1/img/2.jpg", "plays", "3.5"));
        VideoListAdapter adapter = new VideoListAdapter(context, videos);
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, null);
        assertEquals("新车试驾", text(first, R.id.tv_video_list_title));
        assertEquals("12万播放", text(first, R.id.tv_video_list_number));

        // 复用同一个 View 绘制第二行
        View second = adapter.getView(1, first, null);
        assertSame(first, second);
        assertEquals("保养小知识", text(second, R.id.tv_video_list_title));
        assertEquals("3.5万播放", text(second, R.id.tv_video_list_number));
    }

    @Test
    public void accountRowShowsTitleAndContent() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        rows.add(row("icon", R.mipmap.ic_account_name, "title", "昵称", "content", "小林"));
        rows.add(row("icon", R.mipmap.ic_account_email, "title", "E-mail", "content", ""));
        AccountListAdapter adapter = new AccountListAdapter(context, rows);

        View view = adapter.getView(0, null, null);
        assertEquals("昵称", text(view, R.id.tv_account_list_title));
        assertEquals("小林", text(view, R.id.tv_account_list_content));
        view = adapter.getView(1, view, null);
        assertEquals("E-mail", text(view, R.id.tv_account_list_title));
        assertEquals("", text(view, R.id.tv_account_list_content));
    }

    @Test
    public void myListRowsAreCollectThenHistory() {
        MyListAdapter adapter = new MyListAdapter(context);
        assertEquals(2, adapter.getCount());
        assertEquals("我的收藏", text(adapter.getView(0, null, null), R.id.tv_my_list_item_text));
        assertEquals("浏览历史", text(adapter.getView(1, null, null), R.id.tv_my_list_item_text));
    }
}
