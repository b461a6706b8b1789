/*
 * Shows a dialog where the user types a name for a new wordbook and creates it on confirm. The
 * name must pass two checks in order: the data store's checkValidTag, then
 * WordbookHelper.checkTagName, which returns an error hint or null. Only when both pass is the
 * wordbook added, the optional listener told the name, the soft keyboard hidden and the dialog
 * dismissed. A non-null hint is shown as a toast and the dialog stays open.
 */
package com.youdao.dict.common.wordbook;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.youdao.dict.R;

public class AddWordbookDialog extends AlertDialog {
    private Context mContext;
    private EditText editText;
    private Button buttonConfirm;
    private AddWordbookListener addWordbookListener;
    
    public static interface AddWordbookListener {
        public void addWordbookSuccess(String tag);
    }

    public AddWordbookDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_new_wordbook);

        // A fully transparent window background, so only the inflated layout's own visuals show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Let the dialog take focus so the soft keyboard can show for the input field
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        editText = (EditText) findViewById(R.id.enter_wordbook);
        // Focus goes to the name field at once, so the keyboard can open without a tap.
        editText.requestFocus();
        buttonConfirm = (Button) findViewById(R.id.button_positive);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // If checkValidTag fails, this dialog does nothing further and stays open.
                if (WordbookDataStore.getInstance().checkValidTag(name, mContext)) {
                    String errorHint = WordbookHelper.checkTagName(name);
                    if (errorHint == null) {
                        WordbookDataStore.getInstance().addNewWordbook(name);
                        if (addWordbookListener != null) {
                            addWordbookListener.addWordbookSuccess(name);
                        }
                        // The keyboard is hidden before dismiss, while the field still has a
                        // window token.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dismiss();
                    } else {
                        Toast.makeText(mContext, errorHint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    
    /**
     * May be left unset; the success path checks it for null.
     */
    public void setAddWordbookListener(AddWordbookListener listener) {
        addWordbookListener = listener;
    }
}
