/*
 * Builds the four filter groups shown on the car-filter screen and opens the result screen with
 * the user's choices. Although named like an activity, it is a plain click listener bound to a
 * view the caller has already inflated, and it uses the passed Activity only to start the next
 * screen. Each group is a map holding a title, an "index" of -1 and a list of options, and each
 * option pairs a display name with a ccid string. The groups are added in the order price, class,
 * displacement and gearbox. Pressing the submit row asks the adapter for its map of choices and
 * sends it, with type 1, to ChooseResultActivity.
 */
package com.fenterex.chelintong.choose;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.ChooseConditionListAdapter;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseConditionActivity implements View.OnClickListener {
    private Activity activity;
    private View view;
    private ListView lv_choose_condition_list;
    private RelativeLayout rl_choose_condition_submit;
    private ChooseConditionListAdapter cclAdapter;
    /**
     * One map per filter group, in display order, handed to the adapter as is;
     * ChooseResultActivity reads the chosen values by keys 0 to 3, so a new group or a change in
     * order must be matched there.
     */
    private ArrayList<HashMap<String,Object>> hashMaps=new ArrayList<HashMap<String,Object>>();

    /**
     * The view must already contain lv_choose_condition_list and rl_choose_condition_submit, or
     * findViewById gives null and setting the click listener on the submit row throws at once.
     */
    public ChooseConditionActivity(View view,Activity activity){
        this.view=view;
        this.activity=activity;
        lv_choose_condition_list=(ListView)view.findViewById(R.id.lv_choose_condition_list);
        rl_choose_condition_submit=(RelativeLayout)view.findViewById(R.id.rl_choose_condition_submit);
        rl_choose_condition_submit.setOnClickListener(this);

        ArrayList<HashMap<String,Object>> optionHashMap=new ArrayList<HashMap<String, Object>>();
        // name and ccid are parallel arrays: option i shows name[i] and carries ccid[i], so both
        // must keep the same length and order; the loop runs to name.length, so a shorter ccid
        // array throws ArrayIndexOutOfBoundsException.
        String name[]={"5万以下", "5万-10万", "10万-15万", "15万-20万", "20万-25万", "25万-40万","40万-80万", "80万以上"};
        String ccid[]={"379", "380", "381", "382", "1369", "1241", "1242","1243"};
        for (int i=0;i<name.length;i++){
            HashMap<String,Object> hm=new HashMap<String, Object>();
            hm.put("name",name[i]);
            hm.put("ccid",ccid[i]);
            optionHashMap.add(hm);
        }
        HashMap<String,Object> hashMap=new HashMap<String, Object>();
        hashMap.put("index",-1);
        hashMap.put("title","价格区间");
        hashMap.put("optionHashMap",optionHashMap);
        hashMaps.add(hashMap);

        ArrayList<HashMap<String,Object>> optionHashMap1=new ArrayList<HashMap<String, Object>>();
        String name1[]={"微型车", "小型车", "紧凑型车", "中型车", "中大型车", "豪华车","MPV", "SUV", "跑车", "面包车", "皮卡"};
        String ccid1[]={"365", "366", "367", "368", "369", "370", "371","372", "373", "374", "1377"};
        for (int i=0;i<name1.length;i++){
            HashMap<String,Object> hm=new HashMap<String, Object>();
            hm.put("name",name1[i]);
            hm.put("ccid",ccid1[i]);
            optionHashMap1.add(hm);
        }
        HashMap<String,Object> hashMap1=new HashMap<String, Object>();
        hashMap1.put("index",-1);
        hashMap1.put("title","级别");
        hashMap1.put("optionHashMap",optionHashMap1);
        hashMaps.add(hashMap1);

        ArrayList<HashMap<String,Object>> optionHashMap2=new ArrayList<HashMap<String, Object>>();
        String name2[]={"1.0L以下", "1.0L-1.5L", "1.5L-2.0L", "2.0L-2.5L", "2.5L-4.0L", "4.0L以上"};
        String ccid2[]={"1252","1253","1254","1255","1256","1257"};
        for (int i=0;i<name2.length;i++){
            HashMap<String,Object> hm=new HashMap<String, Object>();
            hm.put("name",name2[i]);
            hm.put("ccid",ccid2[i]);
            optionHashMap2.add(hm);
        }
        HashMap<String,Object> hashMap2=new HashMap<String, Object>();
        hashMap2.put("index",-1);
        hashMap2.put("title","排量");
        hashMap2.put("optionHashMap",optionHashMap2);
        hashMaps.add(hashMap2);

        ArrayList<HashMap<String,Object>> optionHashMap3=new ArrayList<HashMap<String, Object>>();
        // The tab inside some gearbox names separates the name from its abbreviation in the shown
        // text.
        String name3[]={"自动变速箱\t(AT)", "手动变速箱\t(MT)", "手自一体", "无级变速箱\t(CVT)", "无级变速\t(VDT)",
                "双离合变速箱\t(DCT)", "序列变速箱\t(AMT)", "机械式自动变速箱\t(AMT)",
                "固定齿比变速箱", "ISR变速箱"};
        // These ccids are not in the same order as the names (the first option carries "2", the
        // second "1"), so the pairing, not the position, decides what is sent.
        String ccid3[]={"2","1","3","4","5","6","7","8","9","10"};
        for (int i=0;i<name3.length;i++){
            HashMap<String,Object> hm=new HashMap<String, Object>();
            hm.put("name",name3[i]);
            hm.put("ccid",ccid3[i]);
            optionHashMap3.add(hm);
        }
        HashMap<String,Object> hashMap3=new HashMap<String, Object>();
        hashMap3.put("index",-1);
        hashMap3.put("title","变速箱");
        hashMap3.put("optionHashMap",optionHashMap3);
        hashMaps.add(hashMap3);

        cclAdapter=new ChooseConditionListAdapter(activity,hashMaps);
        lv_choose_condition_list.setAdapter(cclAdapter);
        new ToolClass().setListViewHeightBasedOnChildren(lv_choose_condition_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_choose_condition_submit:
                // The adapter's map goes out as a Serializable extra under "hashMap";
                // ChooseResultActivity reads its keys 0 to 3 as price, class, displacement and
                // gearbox, and "type" 1 makes it run the filter request.
                HashMap<Integer,String> hashMap=cclAdapter.getHashMap();
                Intent intent=new Intent(activity,ChooseResultActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("hashMap", hashMap);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break;
        }

    }
}
