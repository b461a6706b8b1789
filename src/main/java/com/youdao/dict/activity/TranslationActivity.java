/*
 * Runs a translation tab. A spinner picks the direction, and the text in the input box (typed,
 * voice-recognized, or copied from the parent DictDemo's latest query on resume) is sent through a
 * WebDictQueryServer thread started in onCreate and interrupted in onDestroy. DictEventHandler
 * writes the cleaned result into the output box. Voice recognition is offered only when some
 * activity handles the speech intent, and its results fill the input box. Each request also
 * reports whether recognized text was sent unchanged, edited or not used, and that tracking is
 * reset after every query.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.config.Config;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictWebView;

import java.util.ArrayList;
import java.util.List;

public class TranslationActivity extends Activity {
	/**
	 * Values match spinner positions; a position outside 1 to 8 matches no case and leaves the
	 * type null.
	 */
	private static final int TRANS_TYPE_EN_2_CN = 1;
	private static final int TRANS_TYPE_CN_2_EN = 2;
	private static final int TRANS_TYPE_JA_2_CN = 3;
	private static final int TRANS_TYPE_CN_2_JA = 4;
	private static final int TRANS_TYPE_KR_2_CN = 5;
	private static final int TRANS_TYPE_CN_2_KR = 6;
	private static final int TRANS_TYPE_FR_2_CN = 7;
	private static final int TRANS_TYPE_CN_2_FR = 8;
	private Spinner translationSelector;
	private EditText translationInputBox;
	private EditText translationOutputBox;
	private WebDictQueryServer queryServer;
	private DictEventHandler queryHandler;
	
	private boolean isVoiceRecognizeAvaliable;
	/**
	 * True from the moment a recognition result fills the input box until the next queryTran
	 * consumes it.
	 */
	private boolean isVoiceRecognizeUsed;
	private String currentRecognizedWord;
	/**
	 * Holds one of the VOICE_RECOGNIZE_USED_TYPE values, turned into a text tag when a query is
	 * sent.
	 */
	private int iVoiceRecognizeResultUsage;
	
	private static final int VOICE_RECOGNIZE_USED_TYPE_NONE = 0;
	private static final int VOICE_RECOGNIZE_USED_TYPE_UNUSED = 1;
	private static final int VOICE_RECOGNIZE_USED_TYPE_DELETED = 2;
	private static final int VOICE_RECOGNIZE_USED_TYPE_PARTIAL = 3;
	private static final int VOICE_RECOGNIZE_USED_TYPE_FULL = 4;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;
    private static final int DLG_MATCHS_LIST = 0;

    /**
     * Latest recognizer candidates; the selection dialog reads them by index when an item is
     * clicked.
     */
    private ArrayList<String> matchs = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.translation);

		
		// The query thread lives as long as the activity and is interrupted in onDestroy.
		queryServer = new WebDictQueryServer(this);
		queryServer.start();
		queryHandler = new DictEventHandler();
		
		initializeTranControls();
		
		DictActivityManager.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		queryServer.interrupt();
		queryServer = null;
		
		DictActivityManager.getInstance().popActivity(this);
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(Config.needShowQuitTip) {
			// When Config.needShowQuitTip is set, key presses go to the parent activity instead
			// of this one.
			return getParent().onKeyDown(keyCode, event);
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		DictDemo parent = getTabParentActivity();
		if (parent != null) {
			String latestQuery = parent.getLatestQuery();
			// Only a type-4 query that differs from the current input is taken over, so returning
			// to the tab does not translate the same text again.
			if (parent.getLatestQueryType() == 4
					&& !TextUtils.isEmpty(latestQuery)
					&& !latestQuery.equals(translationInputBox.getText().toString())) {
				translationInputBox.setText(latestQuery);
				queryTran();
			}
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Let the user pick one of the phrases the recognizer returned
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {    
        	if (matchs != null) {
        		matchs.clear();
        	}
        	matchs = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        	// Several candidates open a choice dialog, exactly one is used directly, and an empty
        	// list changes nothing.
        	if (matchs.size() > 1) {
	        	new AlertDialog.Builder(this)
		            .setTitle(R.string.voice_recog_result)
		            .setItems(matchs.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int item) {
		            		String selWord = matchs.get(item);
		            		translationInputBox.setText(selWord);
		            		isVoiceRecognizeUsed = true;
		            		currentRecognizedWord = selWord;
		                }
		            })
		            .create()
		            .show();
        	} else if (matchs.size() == 1) {
        		translationInputBox.setText(matchs.get(0));
        		isVoiceRecognizeUsed = true;
        		currentRecognizedWord = matchs.get(0);
        	}
        }
          
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	
	/**
	 * 初始化翻译面板的各控件，并完成相应的事件处理器
	 */
	private void initializeTranControls(){
		// 翻译方向
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.translation_styles, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		translationSelector = (Spinner)findViewById(R.id.TranQuerySelector); 
		translationSelector.setAdapter(adapter);

		// 输入框、输出框
		translationInputBox = (EditText)findViewById(R.id.TranInputBox);
		translationOutputBox = (EditText)findViewById(R.id.TranOutputBox);
		
		// 开始翻译
		findViewById(R.id.TranQueryButton).setOnClickListener(
				new View.OnClickListener() {	
					public void onClick(View v) {
						queryTran();
					}
		        }
		);
		
		//语音识别
		isVoiceRecognizeAvaliable = isVoiceRecognizeAvaliable();
		// Without a recognizer the button is hidden and usage stays NONE, so every request reports
		// "none".
		if (!isVoiceRecognizeAvaliable) {
			findViewById(R.id.VoiceRecognizeButton).setVisibility(View.GONE);
			iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_NONE;
		} else {
			iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_UNUSED;
			findViewById(R.id.VoiceRecognizeButton).setOnClickListener (
					new View.OnClickListener() {	
						public void onClick(View v) {
							startVoiceRecognize();
						}
			        }
			);
		}
	}

	/**
	 * 发起翻译请求
	 */
	private void queryTran() {
		String type = null;
		CharSequence input = translationInputBox.getText();
		// Empty input clears the output and sends nothing, leaving the voice-usage state unchanged
		// for the next real query.
		if(TextUtils.isEmpty(input)) {
			translationOutputBox.setText("");
			return;
		}
		
		switch(translationSelector.getSelectedItemPosition()){
			case TRANS_TYPE_EN_2_CN: type = "EN2ZH_CN"; break;
			case TRANS_TYPE_CN_2_EN: type = "ZH_CN2EN"; break;
			case TRANS_TYPE_JA_2_CN: type = "JA2ZH_CN"; break;
			case TRANS_TYPE_CN_2_JA: type = "ZH_CN2JA"; break;
			case TRANS_TYPE_KR_2_CN: type = "KR2ZH_CN"; break;
			case TRANS_TYPE_CN_2_KR: type = "ZH_CN2KR"; break;
			case TRANS_TYPE_FR_2_CN: type = "FR2ZH_CN"; break;
			case TRANS_TYPE_CN_2_FR: type = "ZH_CN2FR"; break;
		}
		
		//处理语音识别结果被使用问题
		if (isVoiceRecognizeUsed) {
			isVoiceRecognizeUsed = false;
			if (currentRecognizedWord != null) {
				if (currentRecognizedWord.equals(input.toString())) {
					iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_FULL;
				} else {
					iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_PARTIAL;
				}
				currentRecognizedWord = null;
			} else {
				iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_DELETED;
			}
		}
		
		String speech = null;
		switch (iVoiceRecognizeResultUsage) {
		case VOICE_RECOGNIZE_USED_TYPE_NONE:
			speech = "none";
			break;
		case VOICE_RECOGNIZE_USED_TYPE_UNUSED:
			speech = "unused";
			break;
		case VOICE_RECOGNIZE_USED_TYPE_DELETED:
			speech = "deleted";
			break;
		case VOICE_RECOGNIZE_USED_TYPE_PARTIAL:
			speech = "partial";
			break;
		case VOICE_RECOGNIZE_USED_TYPE_FULL:
			speech = "full";
			break;
		default:
			break;
		}
		
		// Usage goes back to unused (or none without a recognizer) after every query, so a
		// recognition result is reported on only one request.
		if (isVoiceRecognizeAvaliable) {
			iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_UNUSED;
		} else {
			iVoiceRecognizeResultUsage = VOICE_RECOGNIZE_USED_TYPE_NONE;
		}
			
		// Runs asynchronously, and results come back through queryHandler callbacks.
		queryServer.asyncQueryWebTran(input, type, speech, queryHandler);
		DictApplication.hideInputMethod(this, translationInputBox);
	}
	
	public class DictEventHandler implements WebDictQueryServer.QueryEventHandler {
		
		@Override
		public void beforeLoading(int state) {
			switch(state) {
			case 4:
				// While state 4 loads, the output shows a placeholder and is disabled until
				// endLoading enables it again.
				translationOutputBox.setText(R.string.trans_on_translating);
				translationOutputBox.setEnabled(false);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void endLoading(int state) {
			switch(state) {
			case 4:
				translationOutputBox.setEnabled(true);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void gotRenderEvent(int event, Object result) {
			switch(event) {
			case 4:
				// When the result or its output is missing, the input is echoed back and a
				// connection-failure notice is shown.
				if (result != null && ((YDWebTranslationEntity)result).output!= null) {
					String[] trans = ((YDWebTranslationEntity)result).output.trim().split("\n");
					StringBuilder sb = new StringBuilder();
					// strip leading ideographic spaces from each line
					for(int i=0;i<trans.length;i++){
						for(int j=0;j<=trans[i].length();j++){
							if(j == trans[i].length() || trans[i].charAt(j) != '\u3000' ){
								sb.append(trans[i].substring(j)).append("\n");
								break;
							}
						}
					}
					translationOutputBox.setText(sb.toString());
				} else {
					translationOutputBox.setText(translationInputBox.getText());
					DictWebView.notifyConnectFailed(TranslationActivity.this);
				}
				break;
			default:
				break;
			}
		}
	}
	
    private boolean isVoiceRecognizeAvaliable() {
    	PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True when at least one installed activity resolves the speech-recognition intent.
        if (activities.size() == 0) {
        	return false;
        }
        return true;
    }
	/**
	 * 启动语音识别Activity
	 */
	private void startVoiceRecognize() {
        // Fire an intent to start the voice recognition activity.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Uses the free-form language model, and a failure to launch is caught, so the button
        // press simply has no effect.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (Exception e) {
        }
	}
    
    private DictDemo getTabParentActivity() {
		if (getParent() != null || getParent() instanceof DictDemo) {
			return (DictDemo) getParent();
		}
		
		return null;
	}
}
