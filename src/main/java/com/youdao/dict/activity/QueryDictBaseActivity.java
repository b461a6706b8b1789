/*
 * A base activity for dictionary lookup screens. A subclass sets layout_res_id, then onCreate
 * inflates it, starts a WebDictQueryServer thread, creates the notes controller and wires the
 * views in initControls. Queries come from typing, Enter, the query button, suggestion taps, links
 * in the result page, and the tab parent's latest query on resume. Most of these paths call
 * updateQuery to bring the box, notes, pronunciation button and preWord into line, then ask
 * queryServer for an asynchronous lookup whose results go to queryHandler. This class never
 * assigns queryHandler, so a subclass has to supply it. Lookups that may use the web are gated by
 * DialogWebUseNotifier, and onDestroy interrupts the server thread.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.DialogWebUseNotifier;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.parser.DictWordStemmer;
import com.youdao.dict.web.DictJavaScriptHandler;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictNoteControlButton;
import com.youdao.dict.widget.DictPronounceControlButton;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;
import com.youdao.dict.widget.SelectLanguageButton;

import java.util.ArrayList;
import java.util.LinkedList;

public class QueryDictBaseActivity extends DictBaseActivity {
  
  /**
   * The layout inflated in onCreate; setLayoutResID must run before super.onCreate, otherwise it
   * is still 0.
   */
  protected int layout_res_id;
  /**
   * The row layout for suggestions; a subclass can replace it before initControls builds the
   * adapter.
   */
  protected int suggest_res_id = R.layout.black_dropdown_1line;
  protected DictWebView resultBox;
  protected SelectLanguageButton selectLanguage;
  protected DictQueryInputView dictQueryBox;
  protected ListView suggestList;
  protected ImageButton dictQueryButton;
  /**
   * Not assigned in this class; hideResult and showResult both do nothing while it is null.
   */
  protected View resultContainer;
  protected ArrayAdapter<String> suggestAdapter;
  protected WebDictQueryServer queryServer;
  protected DictPronounceControlButton doPronunceBtn;
  protected DictNoteControlButton dictNoteCtrlBtn;
  protected Context mainContext;
  protected ImageButton btnStartOCR;
  /**
   * When true, the query methods open dialog 3 through showWaiting; isNeedShowWait sets it.
   */
  protected boolean needShowWait;
  protected WebDictQueryServer.QueryEventHandler queryHandler;
  protected DictNotesController notesController;
  protected View clearIcon;
  protected View btnControl;
  /**
   * The last word written by updateQuery; onResume compares against it so that the word already
   * shown is not looked up again.
   */
  protected String preWord;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(layout_res_id);
      queryServer = new WebDictQueryServer(this);
      queryServer.start();
      
      notesController = new DictNotesController(this);

      mainContext = this;
      needShowWait = false;

      initControls();
  }
  
  protected void setLayoutResID(int id) {
      layout_res_id = id;
  }
  
  @Override
  protected void onDestroy() {
      queryServer.interrupt();
      queryServer = null;
      super.onDestroy();
  }
  
  @Override
  protected void onResume() {
    // Text size is applied again on every resume, so a change to the setting takes effect on
    // return.
    resultBox.getSettings().setTextSize(DictSetting.getTextSize(this));
    DictDemo parent = getTabParentActivity();
    if (parent != null) {
        String latestQuery = parent.getLatestQuery();
        if (latestQuery != null) {
            latestQuery = latestQuery.trim();
        }
        // Query again only if the parent's trimmed latest query is non-empty, its type is not 4,
        // and it differs from preWord; for example, " apple " with preWord "apple" triggers
        // nothing.
        if (parent.getLatestQueryType() != 4 && !TextUtils.isEmpty(latestQuery) && !TextUtils.equals(latestQuery, preWord)) {
            setAndQueryWord(latestQuery, false); // 重设当前结果
        }
    }
    selectLanguage.setLanguage(DictApplication.getInstance().getLanguageId());

    // 更新Speecher播放声音
    DictApplication.getInstance().updateSpeecherVolume();

    // 系统设定中的用户
    final SharedPreferences settings = getSharedPreferences("DictNotesListPRE",Context.MODE_PRIVATE);
    // The stored user name under "preUser", or null when none has been saved.
    notesController.setLoginUser(settings.getString("preUser",null));

    super.onResume();
  }

  protected void initControls() {
      selectLanguage = (SelectLanguageButton) this
              .findViewById(R.id.DictTypeSelector);

      resultBox = (DictWebView) this.findViewById(R.id.DictQueryResult);

      resultBox.getSettings().setJavaScriptEnabled(true);
      resultBox.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

      // Before Android 4.2 page script reaches every public method of the bridge, getClass() too
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          DictJavaScriptHandler handler = new DictJavaScriptHandler(true,resultBox);
          resultBox.addJavascriptInterface(handler,"bridge");
      }

      WebView.enablePlatformNotifications();

      DictWebViewClient webClient = new DictWebViewClient(this);
      webClient.setDictHandler(new DictWebViewClient.QueryDictHandler() {
          // For a link word found in the local dictionary, that word is shown directly. Otherwise
          // the word is stemmed: a single form is queried, and several possible forms are offered
          // in a dialog.
          public void queryBackWord(String word) {
            if (queryServer.inLocalDict(word)) { // 本地字典存在就用它
                queryBackLinkWord(word);
            } else { // 本地字典查询不到，就进行stemmer
              //stemmer 词形
              DictWordStemmer dictStemmer = new DictWordStemmer(word);
              if(!dictStemmer.hasDup()) {
                  queryBackLinkWord(dictStemmer.toString());
              } else {
                raiseSelectDialog(dictStemmer.toString());
              }
            }
          }

          public void queryWord(String word) {
              setAndQueryWord(word,true);
          }

          @Override
          public void gotoOfflineDict() {
              OfflineDictDownloadManageListActivity.startActivity(mainContext);
          }
      });
      resultBox.setWebViewClient(webClient);

      selectLanguage = (SelectLanguageButton) this
              .findViewById(R.id.DictTypeSelector);
      selectLanguage.setLanguage(DictApplication.getInstance().getLanguageId());
      selectLanguage
              .setLanguageChangedListener(new SelectLanguageButton.LanguageChangedListener() {
                  @Override
                  public void languageChanged(int newLanguage) {
                      DictApplication.getInstance().updateLanguage(newLanguage);
                      // Looks up the current box text again in the new language; empty text does
                      // nothing, because queryWithoutSelection checks for it.
                      queryWithoutSelection(getQuery());
                  }
              });

      dictQueryButton = (ImageButton) this.findViewById(R.id.DictQueryButton);
      dictQueryButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            String query = getQuery();
            if (!TextUtils.isEmpty(query)) {
                // The hidden word still goes on to be queried as a normal word after the toast.
                if (query.equals("youdaoweb")) {
                    showCaiDan();
                }
                updateQuery(query);
                // Nothing is sent until the user confirms. For language 0 the lookup goes through
                // queryWithoutSelection and is added to history; any other language goes straight
                // to the web dictionary.
                DialogWebUseNotifier.getNotifyDlg(mainContext, new DialogWebUseNotifier.WebUseNotifierEventHandler() {
                    @Override
                    public void onOK() {
                        if (DictApplication.getInstance().getLanguageId() == 0) {
                            queryWithoutSelection(getQuery());
                        } else {
                            setAndQueryWebDict(getQuery());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
          }
      });

      clearIcon = this.findViewById(R.id.icon_clear_text);
      clearIcon.setVisibility(View.GONE);
      //清空搜索框
      this.findViewById(R.id.icon_clear_text).setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              dictQueryBox.setText("");
              showIndex();
              hideResult();
          }
      });

      dictQueryBox = (DictQueryInputView) this.findViewById(R.id.DictQueryBox);

      dictQueryBox.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
              // Only the key-down of Enter is consumed; other keys, and key-up events, return
              // false so the box still handles them.
              if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                  switch (keyCode) {
                      case KeyEvent.KEYCODE_ENTER:
                          String query = getQuery();
                          queryWithoutSelection(query);
                          return true;
                      default:
                  }
              }
              return false;
          }
      });

      dictQueryBox
              .setOnQueryChangedListener(new DictQueryInputView.OnQueryChangedListener() {
                  @Override
                  public void onQueryChanged(CharSequence query) {
                      // Non-empty text does something here only in English: it shows suggestions
                      // and the clear icon and records the parent's latest query. Other languages
                      // change nothing until a query is made.
                      if (!TextUtils.isEmpty(query)) {
                          if (DictApplication.getInstance().isEnglish()) {
                              showSuggest(query.toString());
                              clearIcon.setVisibility(View.VISIBLE);
                              if (getTabParentActivity() != null) {
                                  getTabParentActivity().setLatestQuery(query.toString(), 1);
                              }
                          }
                      } else {
                          clearSuggets();
                          hideResult();
                          clearIcon.setVisibility(View.GONE);
                      }
                  }

              });

      dictQueryBox
              .setOnQueryRequestedListener(new DictQueryInputView.OnQueryRequestedListener() {
                  @Override
                  public void onQueryRequested(CharSequence query) {
                      if (!TextUtils.isEmpty(query)) {
                          setAndQueryWord(query.toString(), false);
                      } else {
                          // This calls resultBox.showIndex directly rather than showIndex(), so
                          // the notes controller keeps its current word.
                          resultBox.showIndex();
                          btnControl.setVisibility(View.GONE);
                      }
                  }

              });

      suggestAdapter = new ArrayAdapter<String>(this, suggest_res_id,
              new LinkedList<String>());
      suggestList = (ListView) this.findViewById(R.id.DictQuerySuggest);
      suggestList.setAdapter(suggestAdapter);
      suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
              if (position >= 0) {
                  // The chosen suggestion is trimmed and runs as a full lookup, which is also
                  // added to history.
                  String query = (String) parent.getItemAtPosition(position);
                  query = query.trim();
                  queryWithoutSelection(query);
              }
          }
      });

    doPronunceBtn = (DictPronounceControlButton) this
              .findViewById(R.id.DictDoPronounce);
      doPronunceBtn.setControl(notesController);

      dictNoteCtrlBtn = (DictNoteControlButton) this
              .findViewById(R.id.dictNoteControl);
      dictNoteCtrlBtn.setNoteController(notesController);
      btnControl = this.findViewById(R.id.mainDictBtns);

      btnStartOCR = (ImageButton) this.findViewById(R.id.dict_btn_ocr);
      btnStartOCR.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          OCRFromCameraActivity.startActivity(mainContext, OCRFromCameraActivity.Source.DICT);
        }

      });
  }

  /**
   * Offers two candidates, the stem as given and the stem with "e" added; for "hop" the list is
   * "hop" and "hope". The chosen word is looked up through queryBackLinkWord.
   */
  protected void raiseSelectDialog(String originWord) {
    /**
     * 存储匹配查询结果的列表
     */
    final ArrayList<String> matchs = new ArrayList<String>();
    matchs.add(originWord);
    matchs.add(originWord+"e");

    AlertDialog dlg = (new AlertDialog.Builder(QueryDictBaseActivity.this)).setTitle(R.string.select_stemmer_result).setItems(
      matchs.toArray(new CharSequence[0]),  
      new DialogInterface.OnClickListener() {  
          public void onClick(DialogInterface dialog, int item) {
              String selWord = matchs.get(item);
              queryBackLinkWord(selWord);
          }
      }).create();
    dlg.show();
  }

  protected void showSuggest(String query) {
      // Suggestions come back asynchronously through queryHandler; this method does not fill
      // suggestAdapter itself.
      queryServer.asyncQueryLocalDictSuggest(query, queryHandler);
  }

  protected void clearSuggets() {
      suggestAdapter.clear();
  }

  /**
   * A lookup in the local dictionary only, used for words from links; it is not added to history.
   */
  protected void queryBackLinkWord(String word) {
      doPronunceBtn.setQueryWord(word);
      updateQueryAndDismissSuggests(word);
      queryServer.asyncQueryLocalDict(word, queryHandler);
  }

  /**
   * An empty query leaves the box and the suggestions as they are.
   */
  protected void updateQueryAndDismissSuggests(String query) {
      // 显示查询的词
      if (!TextUtils.isEmpty(query)) {
          updateQuery(query);
          clearSuggets();
      }
  }

  protected String getQuery() {
      String query = dictQueryBox.getText().toString().trim();
      return query;
  }

  /**
   * Brings the shared query state into line: the notes word, the pronunciation word, cleared
   * suggestions, a hidden keyboard, preWord and the box text. Callers must pass a non-null query,
   * because query.toString() runs whenever a tab parent exists.
   */
  protected void updateQuery(String query) {
      notesController.setWordToNote(query);
      doPronunceBtn.setQueryWord(query);
      clearSuggets();
      DictApplication.hideInputMethod(this, dictQueryBox);
      preWord = query;
      dictQueryBox.setQueryWithoutNotify(preWord);
      if (TextUtils.isEmpty(query)) {
          clearIcon.setVisibility(View.GONE);
      } else {
          clearIcon.setVisibility(View.VISIBLE);
      }
      if (getTabParentActivity() != null) {
          getTabParentActivity().setLatestQuery(query.toString(), 1);
      }
  }

  protected void showIndex() {
      resultBox.showIndex();
      notesController.clearWordToNote();
      dictNoteCtrlBtn.notifyBtnStateChange();
      if (btnControl != null) {
          btnControl.setVisibility(View.GONE);
      }
  }

  protected void isNeedShowWait(boolean needShow) {
      needShowWait = needShow;
  }

  void setAndQueryWebDict(String query) {
      updateQuery(query);
      if (needShowWait) {
          showWaiting();
      }
      // The query is read back from the box, which updateQuery has just set, so it is the trimmed
      // form of the argument.
      queryServer.asyncQueryWebDict(getQuery(), queryHandler);
  }

  /**
   * Checks the server's buffer first: cached HTML is shown at once without a dialog. Otherwise the
   * notifier dialog decides, and on OK isWeb picks between asyncQueryDict and a web-only lookup.
   * The notes controller gets the result either way, which is null when nothing was cached.
   */
  protected void setAndQueryWord(String query, final boolean isWeb) {
      updateQueryAndDismissSuggests(query);
      String result = queryServer.queryWordInBuffer(query);
      if (result == null) {
          final String word = query;
          DialogWebUseNotifier.getNotifyDlg(mainContext, new DialogWebUseNotifier.WebUseNotifierEventHandler() {
              @Override
              public void onOK() {
                  if (!isWeb) {
                      queryServer.asyncQueryDict(word, queryHandler);
                  } else {
                      queryServer.asyncQueryWebDict(word, queryHandler);
                  }
              }

              @Override
              public void onCancel() {

              }
          });
      } else {
          resultBox.loadHtmlContent(result);
      }
      if (btnControl != null) {
          btnControl.setVisibility(View.VISIBLE);
      }

      notesController.setWordAndTranToNote(query, result);
      doPronunceBtn.setQueryWord(query);
      dictNoteCtrlBtn.notifyBtnStateChange();
      doPronunceBtn.notifyBtnStateChange();
  }

  /**
   * The main lookup path for Enter, suggestion taps and language changes: it adds to history,
   * syncs the state, sends the async query, then opens the waiting dialog if that is enabled.
   */
  protected void queryWithoutSelection(String query) {
      if (!TextUtils.isEmpty(query)) {
          QueryWordsHistory.getInstance().addQueryToHistory(query);
          updateQuery(query);
          queryServer.asyncQueryDict(query, queryHandler);
          if (needShowWait) {
              showWaiting();
          }
      }
  }


  protected void queryInLocal(String query) {
      // An empty query returns to the index page and clears the notes word instead of running a
      // lookup.
      if(TextUtils.isEmpty(query)) {
        showIndex();
      } else {
          notesController.setWordToNote(query);
          queryServer.asyncQueryLocalDict(query, queryHandler);
      }
  }

  protected void hideResult() {
      if (resultContainer != null)
          resultContainer.setVisibility(View.GONE);
  }

  protected void showResult() {
      if  (resultContainer != null)
          resultContainer.setVisibility(View.VISIBLE);
  }

  protected void showWaiting() {
      hideResult();
      // Dialog id 3 is created through the Activity's onCreateDialog mechanism, so the activity
      // must be able to build a dialog for that id.
      showDialog(3);
  }

  protected void hideWaiting() {
      showResult();
      dismissDialog(3);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean rtn = true;
      // A first Back press while suggestions are listed only clears them; otherwise Back goes to
      // the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          if (suggestAdapter.getCount() != 0) {
              clearSuggets();
              rtn = true;
          } else {
              rtn = super.onKeyDown(keyCode, event);
          }
      } else {
          rtn = super.onKeyDown(keyCode, event);
      }
      return rtn;
  }

  /**
   * A one-shot flag: it reads "review_now" and resets it to false, so each gotoReviewPlanPressed
   * is reported true once.
   */
  protected boolean isGotoReviewPlanPressed() {

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainContext);
    boolean ret = sp.getBoolean("review_now", false);
    if(ret)
      PreferenceManager.getDefaultSharedPreferences(mainContext).edit().putBoolean("review_now", false).commit();

    return ret;
  }

  protected void gotoReviewPlanPressed() {
    PreferenceManager.getDefaultSharedPreferences(mainContext).edit().putBoolean("review_now", true).commit();
  }

  /** The hidden word "youdaoweb" shows which build this is (the application version). */
  protected void showCaiDan() {
    android.widget.Toast.makeText(mainContext, DictApplication.getInstance().getApplicationVersion(),
        android.widget.Toast.LENGTH_LONG).show();
  }

  /** The tab host activity this page runs in, or null when it runs on its own. */
  protected DictDemo getTabParentActivity() {
    return getParent() instanceof DictDemo ? (DictDemo) getParent() : null;
  }
}
