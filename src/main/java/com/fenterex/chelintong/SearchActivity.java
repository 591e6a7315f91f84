/*
 * Lets the user enter a search keyword and keeps past keywords in an ACache store, saved as one
 * list under the key "historyHashMaps". onCreate binds the views, focuses the input and shows the
 * soft keyboard after a delay, then loads the stored list into a SearchHistoryAdapter. Pressing
 * Enter with non-blank text puts a new keyword at the head of the history, saves the list, and
 * opens SearchResultActivity with the keyword as the "keyword" extra. Tapping a history row opens
 * the same screen with that row's keyword. Each history entry is a map holding its keyword under
 * "name".
 */
package com.fenterex.chelintong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.chelintong.adapter.SearchHistoryAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SearchActivity extends Activity
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private EditText et_search_keyword;
  private TextView tv_search_cancel;
  private TextView tv_search_empty;
  private LinearLayout ll_search_history;
  private ListView lv_search_history_list;
  private SearchHistoryAdapter hAdapter;
  /**
   * Shared by the adapter, the cache writes and item clicks; each map carries its keyword under
   * "name", and newest entries come first.
   */
  private ArrayList<HashMap<String, Object>> historyHashMaps = new ArrayList();
  private ACache historyCache;
  /**
   * Cache key under which the whole history list is written and read back.
   */
  private String historyCacheName = "historyHashMaps";

  /**
   * Loads the saved history before the adapter is built, so the list shows at once; a missing or
   * empty store hides the history block.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    this.et_search_keyword = ((EditText)findViewById(R.id.et_search_keyword));
    this.tv_search_cancel = ((TextView)findViewById(R.id.tv_search_cancel));
    this.ll_search_history = ((LinearLayout)findViewById(R.id.ll_search_history));
    this.tv_search_empty = ((TextView)findViewById(R.id.tv_search_empty));
    this.lv_search_history_list = ((ListView)findViewById(R.id.lv_search_history_list));
    this.tv_search_cancel.setOnClickListener(this);
    this.tv_search_empty.setOnClickListener(this);
    this.et_search_keyword.setFocusable(true);
    this.et_search_keyword.setFocusableInTouchMode(true);
    this.et_search_keyword.requestFocus();
    // The keyboard is shown after GlobalVariable.TIME_KEYBOARD milliseconds rather than at once,
    // giving the focused field time to be attached before showSoftInput runs.
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        ((InputMethodManager)SearchActivity.this.et_search_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(SearchActivity.this.et_search_keyword, 0);
      }
    }
    , GlobalVariable.TIME_KEYBOARD);
    this.historyCache = ACache.get(this, GlobalVariable.SearchHistory);
    // A missing or empty entry falls through to the else branch, which swaps in an empty list so
    // later iteration never meets null.
    this.historyHashMaps = ((ArrayList)this.historyCache.getAsObject(this.historyCacheName));
    if ((this.historyHashMaps != null) && (this.historyHashMaps.size() > 0))
    {
      this.ll_search_history.setVisibility(View.VISIBLE);
    }
    else
    {
      this.ll_search_history.setVisibility(View.GONE);
      this.historyHashMaps = new ArrayList();
    }
    this.hAdapter = new SearchHistoryAdapter(this, this.historyHashMaps, false);
    this.lv_search_history_list.setAdapter(this.hAdapter);
    this.lv_search_history_list.setOnItemClickListener(this);
  }

  /**
   * Replaces the history with the given list and writes it to the cache; null or an empty list
   * hides the block and stores an empty list instead.
   */
  public void setHistoryCache(ArrayList<HashMap<String, Object>> historyHashMaps)
  {
    if ((historyHashMaps != null) && (historyHashMaps.size() > 0))
    {
      this.ll_search_history.setVisibility(View.VISIBLE);
      this.historyHashMaps = historyHashMaps;
    }
    else
    {
      this.ll_search_history.setVisibility(View.GONE);
      this.historyHashMaps = new ArrayList();
    }
    // Written even when empty, so an older saved list is overwritten.
    this.historyCache.put(this.historyCacheName, this.historyHashMaps);
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.tv_search_cancel:
      finish();
      overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
      return;
    // Hides the block, clears the cache and starts a new empty list, so the next keyword entered
    // is saved on its own.
    case R.id.tv_search_empty:
      this.ll_search_history.setVisibility(View.GONE);
      this.historyCache.clear();
      this.historyHashMaps = new ArrayList();
      return;
    default:
      return;
    }
  }

  /**
   * Back finishes with the same slide animation used elsewhere; returning false leaves the event
   * unconsumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
    }
    return false;
  }

  /**
   * Enter is acted on for every action except ACTION_UP, so one press opens one result screen. For
   * example "  bmw " trims to "bmw"; with history [audi] it becomes [bmw, audi]. Blank text
   * returns false without passing the event on, and every other key goes to super.
   */
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean isNew = true;
    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() != KeyEvent.ACTION_UP))
    {
      String keyword = this.et_search_keyword.getText().toString().trim();
      if (keyword.length() > 0)
      {
        // isNew stays true only when the keyword is not in the history yet
        Iterator iterator = this.historyHashMaps.iterator();
        // Matching uses exact, case-sensitive equals; a repeated keyword keeps its old position
        // rather than moving to the top.
        while (iterator.hasNext())
          if (((HashMap)iterator.next()).get("name").equals(keyword))
            isNew = false;
        if (isNew)
        {
          // Builds a fresh list with the new keyword first, followed by the old entries in their
          // order.
          ArrayList hashMaps = new ArrayList();
          HashMap hashMap = new HashMap();
          hashMap.put("name", keyword);
          hashMaps.add(hashMap);
          hashMaps.addAll(this.historyHashMaps);
          this.historyHashMaps = hashMaps;
          this.historyCache.put(this.historyCacheName, this.historyHashMaps);
          // The adapter must be handed the new list because the field now points to a different
          // object from the one the adapter holds.
          this.hAdapter.setData(this.historyHashMaps);
          this.hAdapter.notifyDataSetChanged();
        }
        // Reveals the block in case it was hidden because the history had been empty.
        if (this.ll_search_history.getVisibility() == View.GONE)
          this.ll_search_history.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        return true;
      }
      return false;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Position indexes straight into historyHashMaps, since the list view has no header rows.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent intent = new Intent(this, SearchResultActivity.class);
    intent.putExtra("keyword", this.historyHashMaps.get(position).get("name").toString());
    startActivity(intent);
    overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
  }
}
