/*
 * An image button that adds the current word to the notes or removes it, driven by a
 * DictNotesController. notifyBtnStateChange asks the controller about the word and checks whether
 * the app is syncing, then passes a mode and an enabled flag to changeBtnMode. changeBtnMode turns
 * these into one of four states, and setBtnImage draws the matching image. The click and key-up
 * handlers call addToNote or removeFromNote based on mCurrentState, then update the state and
 * image. The touch, key-down and focus handlers only switch between the pressed and normal images,
 * and every handler does nothing while isEnable is false.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.notes.DictNotesController;

public class DictNoteControlButton extends ImageView {


	public final static int BTN_STATE_ADD_ENABLE = 1;
	public final static int BTN_STATE_ADD_DISABLE = 2;
	public final static int BTN_STATE_DEL_ENABLE = 3;
	public final static int BTN_STATE_DEL_DISABLE = 4;
	public final static int BTN_MODE_ADD_NOTE = 5;
	public final static int BTN_MODE_DEL_NOTE = 6;

	/**
	 * Holds a BTN_STATE_ value, or BTN_MODE_DEL_NOTE after an add; every handler treats
	 * BTN_MODE_DEL_NOTE the same as BTN_STATE_DEL_ENABLE.
	 */
	private int mCurrentState = BTN_STATE_ADD_ENABLE;
	/**
	 * Starts false, so a new button ignores all input until changeBtnMode is called with true.
	 */
	private boolean isEnable = false;
	private Context ct;

	/**
	 * May be null; notifyBtnStateChange then returns without touching the state or image.
	 */
	DictNotesController control = null;

	public DictNoteControlButton(Context context) {
		super(context);
		ct = context;
		initialListener();
	}

	public DictNoteControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct = context;
		initialListener();
	}

	public DictNoteControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ct = context;
		initialListener();
	}
	
	/**
	 * Setting the controller refreshes the state and image from it right away.
	 */
	public void setNoteController(DictNotesController control){
		this.control = control;
		notifyBtnStateChange();
	}
			

	/**
	 * Example: (BTN_MODE_DEL_NOTE, false) gives BTN_STATE_DEL_DISABLE; an unknown mode still
	 * stores isEnable but keeps and redraws the previous state.
	 */
	public void changeBtnMode(int mode, boolean isEnable){
		this.isEnable = isEnable;
		switch (mode) {
		case BTN_MODE_ADD_NOTE:
			if(isEnable){
				mCurrentState = BTN_STATE_ADD_ENABLE;

			} else {
				mCurrentState = BTN_STATE_ADD_DISABLE;

			}
			break;
		case BTN_MODE_DEL_NOTE:
			if(isEnable){
				mCurrentState = BTN_STATE_DEL_ENABLE;
			} else {
				mCurrentState = BTN_STATE_DEL_DISABLE;
			}
			break;
		default:
			break;
		}
		setBtnImage(mCurrentState);
	}

	public void notifyBtnStateChange(){
		if(control != null){
			// With no word, or while a sync runs, the button shows add-disabled whether or not the
			// word is in the notes.
			if(control.hasWord() && !DictApplication.getInstance().isSync()){
				if(control.inNotes()){
					changeBtnMode(BTN_MODE_DEL_NOTE, true);
				} else {
					if(control.enableAddToNotes()){
						changeBtnMode(BTN_MODE_ADD_NOTE, true);
					} else {
						changeBtnMode(BTN_MODE_ADD_NOTE, false);
					}
				}
			} else {
				changeBtnMode(BTN_MODE_ADD_NOTE, false);
			}
		}
	}

	/**
	 * BTN_MODE_DEL_NOTE and other unknown values leave the current image unchanged.
	 */
	void setBtnImage(int state){
		switch (state) {
		case BTN_STATE_ADD_ENABLE:
			setImageResource(R.drawable.add_note);
			break;
		case BTN_STATE_ADD_DISABLE:
			setImageResource(R.drawable.add_note_disable);
			break;
		case BTN_STATE_DEL_ENABLE:
			setImageResource(R.drawable.del_note);
			break;
		case BTN_STATE_DEL_DISABLE:
			setImageResource(R.drawable.del_note_down);
			break;
		default:
			break;
		}
	}

	/**
	 * Each constructor calls this, so all four listeners are installed before the button is shown.
	 */
	void initialListener(){
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEnable){
					// Only add-enabled and the two delete values act; a click in either disabled
					// state does nothing.
					if(mCurrentState == BTN_STATE_ADD_ENABLE){

						Log.d("NoteCtrl", "add note called");
						control.addToNote();
						Toast.makeText(ct, R.string.add_to_note_success, Toast.LENGTH_SHORT).show();
						// a freshly added note is tracked with the delete-mode value
						mCurrentState = BTN_MODE_DEL_NOTE;
						setImageResource(R.drawable.del_note);
					} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						// The state goes back to add only when the removal succeeds, and
						// enableAddToNotes decides whether add is enabled or disabled; on failure
						// the state and image stay as they were.
						if(control.removeFromNote()){
							Toast.makeText(ct, R.string.delete_from_note_success, Toast.LENGTH_SHORT).show();
							if(control.enableAddToNotes()){
								mCurrentState = BTN_STATE_ADD_ENABLE;
							} else {
								mCurrentState = BTN_STATE_ADD_DISABLE;
							}
							setBtnImage(mCurrentState);
						}
					}
				}
			}
		});

		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean consumed = false;

				if(!isEnable){
					return consumed;
				}
				// Key-down only shows the pressed image and the action runs on key-up, so Enter or
				// D-pad center consumes both events.
				if(event != null && event.getAction() == KeyEvent.ACTION_DOWN){

					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						consumed = true;
						if(mCurrentState == BTN_STATE_ADD_ENABLE){
							setImageResource(R.drawable.add_note_down);
						} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
							setImageResource(R.drawable.del_note_down);
						}
						break;
					}
				} else if(event != null && event.getAction() == KeyEvent.ACTION_UP){
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						consumed = true;
						if(mCurrentState == BTN_STATE_ADD_ENABLE){
							control.addToNote();
							Toast.makeText(ct, R.string.add_to_note_success, Toast.LENGTH_SHORT).show();
							setImageResource(R.drawable.del_note);
							mCurrentState = BTN_MODE_DEL_NOTE;
						} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
							if(control.removeFromNote()){
								Toast.makeText(ct, R.string.delete_from_note_success, Toast.LENGTH_SHORT).show();
								if(control.enableAddToNotes()){
									mCurrentState = BTN_STATE_ADD_ENABLE;
									setImageResource(R.drawable.add_note);
								} else {
									mCurrentState = BTN_STATE_ADD_DISABLE;
									setImageResource(R.drawable.add_note_disable);
								}
							} else {
								// After a failed removal this puts back the normal delete image
								// that key-down replaced with the pressed one.
								setImageResource(R.drawable.del_note);
							}
						}
						break;
					}
				}
				return consumed;
			}
		});
		
		// Returning false lets the normal click handling run after the touch, so the add or remove
		// happens in onClick while this only switches images.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(!isEnable){
					return false;
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(mCurrentState == BTN_STATE_ADD_ENABLE){
						setImageResource(R.drawable.add_note_down);
					} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						setImageResource(R.drawable.del_note_down);
					}
				} else {
					if(mCurrentState == BTN_STATE_ADD_ENABLE){
						setImageResource(R.drawable.add_note);
					} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						setImageResource(R.drawable.del_note);
					}
				}
				
				return false;
			}
		});
		
		// The pressed images also mark focus, so keyboard focus and touch-down look the same.
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!isEnable){
					return;
				}
				
				if (hasFocus) {
					if(mCurrentState == BTN_STATE_ADD_ENABLE){
						setImageResource(R.drawable.add_note_down);
					} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						setImageResource(R.drawable.del_note_down);
					}
				} else {
					if(mCurrentState == BTN_STATE_ADD_ENABLE){
						setImageResource(R.drawable.add_note);
					} else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						setImageResource(R.drawable.del_note);
					}
				}
			}
		});
	}

}
