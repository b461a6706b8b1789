/*
 * Image button that speaks the current query word, either online through the application or
 * through an installed offline voice dictionary. isEnable gates the touch, key, focus and click
 * paths and picks the icon. notifyBtnStateChange derives that flag from the attached notes
 * controller and the query stored by setQueryWord, so the query should be set before the state
 * check for the result to match the word.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictPronounceControlButton extends ImageView {

	private boolean isEnable = true;
	private String query;
	private DictNotesController control = null;
	
	public DictPronounceControlButton(Context context) {
		super(context);
		initListener();
	}
	
    public DictPronounceControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public DictPronounceControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }
    
    public void setControl(DictNotesController control) {
    	this.control = control;
    }

    /**
     * Enabled only with a controller, language id 0, a word present, adding to notes allowed, and
     * a query holding a Latin letter but no CJK ideograph: "apple" enables it, "苹果" or "apple 苹果"
     * do not, and a null query disables it.
     */
    public void notifyBtnStateChange() {
    	if (control == null) {
    		setBtnEnable(false);
    	} else if (DictApplication.getInstance().getLanguageId() == 0
    		&& control.hasWord()) {
    				if (this.control.hasWord()) {
    					if (control.enableAddToNotes() && 
    							!hasChineseCharacter(query) && hasCharacter(query)) {
    						setBtnEnable(true);
    					} else {
    						setBtnEnable(false);
    					}
    				}
		} else {
			setBtnEnable(false);
		}
    }
    
    public void setBtnEnable(boolean isEnable) {
    	// The image is swapped only on an actual change, so repeated calls with the same value
    	// redraw nothing.
    	if (isEnable != this.isEnable) {
    		this.isEnable = isEnable;
    		if (!isEnable) {
    			setImageResource(R.drawable.audio_disable);
    		} else {
    			setImageResource(R.drawable.audio);
    		}
    	}
    }
    
    public void setQueryWord(String word) {
    	// Trimmed so a query of only spaces counts as empty; word must not be null.
    	this.query = word.trim();
    }
	
	private void initListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While enabled, the touch listener below consumes down and up, so touches never
				// reach this listener; it pronounces only for clicks raised other ways, such as
				// performClick.
				if (isEnable && !TextUtils.isEmpty(query)) {
					doPronounce();
				}
			}
		});
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Pressed icon on down, speech and normal icon on up; returning false when
				// disabled lets the view's default handling run.
				if (event.getAction() == MotionEvent.ACTION_DOWN && isEnable) {
					setImageResource(R.drawable.audio_down);
					flag = true;
				} else if(event.getAction() == MotionEvent.ACTION_UP && isEnable){
					doPronounce();
					setImageResource(R.drawable.audio);
					flag = true;
				}
				return flag;
			}
		});
		
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A disabled button keeps its disabled icon when focus moves.
				if (!isEnable) {
					return;
				} else if (hasFocus) {
					setImageResource(R.drawable.audio_down);
				} else {
					setImageResource(R.drawable.audio);
				}
			}
		});
		
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (!isEnable) {
					return false;
				} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						setImageResource(R.drawable.audio_down);
						return true;
					}
				} else if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					switch(keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						doPronounce();
						setImageResource(R.drawable.audio);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	private boolean hasChineseCharacter(String txt) {
		if (TextUtils.isEmpty(txt)) {
			return false;
		} else {
			// Matches the CJK Unified Ideographs range U+4E00 to U+9FA5; find() needs only one
			// such character anywhere in the text.
			String regEx = "[\\u4e00-\\u9fa5]"; 
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(txt);
	        return m.find();
		}
	}
	
	private boolean hasCharacter(String word) {
		if (TextUtils.isEmpty(word)) {
			return false;
		} else {
			String regEx = "[a-zA-Z]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(word);
			return m.find();
		}
	}
	
	private void doPronounce() {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		int index = OfflineDictManager.getInstance().getVoiceDict();
		// -1 means no offline voice dictionary, pronounce online
    	if (index == -1) {
    		// The raw query is kept if UTF-8 encoding fails; normally "ice cream" is sent as
    		// "ice+cream".
    		String word = query;
    		try {
				word = URLEncoder.encode(query,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		DictApplication.getInstance().pronounceWord(word);
    	} else {
    		// The voice dictionary's type and name select which offline dictionary the query is
    		// looked up in, asynchronously.
    		int type = OfflineDictManager.getInstance().getDictType(index);
    		String name = OfflineDictManager.getInstance().getDictName(index);
    		OfflineDictManager.getInstance().asyncQuerywordInVoiceDict(query, name, type, null);
    	}
	}
}
