/*
 * Builds the "more" tab, a list of six entries that each open another screen or feature. The
 * layout is inflated in onCreateView, and onActivityCreated attaches this fragment as the click
 * listener of every entry, so the view must exist before then. onClick dispatches on the view id:
 * the account entry branches on login state, and the phonetic game entry checks the network first.
 */
package com.youdao.dict.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictBrowserActivity;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.account.AccountInfoActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.statistics.Stats;
import com.youdao.note.utils.YNoteClient;
import com.youdao.wordbook.ui.WordListActivity;

public class MoreFragment extends Fragment implements View.OnClickListener {

  private View view;

  /**
   * Request code passed when starting login for a result.
   */
  private static final int LOGIN_REQUEST = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.tab_more, container, false);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Each of these ids must be present in tab_more, or findViewById returns null and the call
    // throws.
    view.findViewById(R.id.account).setOnClickListener(this);
    view.findViewById(R.id.ynote).setOnClickListener(this);
    view.findViewById(R.id.wordbook).setOnClickListener(this);
    view.findViewById(R.id.offline_setting).setOnClickListener(this);
    view.findViewById(R.id.global_phonetic).setOnClickListener(this);
    view.findViewById(R.id.basic_setting).setOnClickListener(this);

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.account:
        // Logged-in users go to their account info; otherwise login is started for a result using
        // LOGIN_REQUEST.
        if (User.getInstance().isLogin()) {
          Intent intent = new Intent(getActivity(), AccountInfoActivity.class);
          startActivity(intent);
        } else {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          startActivityForResult(intent, LOGIN_REQUEST);
        }
        break;

      case R.id.ynote:
        YNoteClient.create(getActivity()).openNotebookGroupInYNote();
        break;

      case R.id.wordbook:
        // This intent variable stays in scope for the later cases because the whole switch body is
        // one block, and each of those cases assigns it before use.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WordListActivity.class);
        intent.putExtra("stat_type", "tab_more");
        startActivity(intent);
        break;

      case R.id.offline_setting:
        intent = new Intent();
        intent.setClass(getActivity(), OfflineDictDownloadManageListActivity.class);
        startActivity(intent);
        break;

      case R.id.global_phonetic:
        // Without a network, only a toast is shown and nothing is launched or counted.
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
          Toast.makeText(getActivity(), R.string.bisheng_web_exception_connection_failed, Toast.LENGTH_SHORT).show();
          break;
        }

        intent = new Intent(getActivity(), DictBrowserActivity.class);
        intent.putExtra("browser_tool_bar_key", false);
        intent.putExtra("browser_support_horizontal_key", false);
        intent.putExtra("url_key", "http://cdn.example/dict/market/pronounce_game/1.04/index.html");
        startActivity(intent);
        // The click is recorded only after the browser has been started, so offline taps are never
        // counted.
        Stats.doEventStatistics("index", "dict_phonetic_game_click", "");
        break;

      case R.id.basic_setting:
        intent = new Intent();
        intent.setClass(getActivity(), DictPreferenceActivity.class);
        startActivity(intent);
        break;
    }
  }
}
