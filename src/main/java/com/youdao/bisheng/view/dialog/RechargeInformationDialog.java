/*
 * Shows a recharge summary inside the base in-window dialog, with the amount, the balance and an
 * optional phone-number entry row. The base constructor calls the overridden setView before this
 * constructor's body runs, so the lookups below find widgets from the recharge layout. Callers
 * fill in the coin values, show or hide the phone row, then read back the typed number.
 */
package com.youdao.bisheng.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bisheng.view.dialog.base.BishengDialog;
import com.youdao.dict.R;

public class RechargeInformationDialog extends BishengDialog{
    private TextView rechargeAmount;
    private TextView accountBalance;
    private LinearLayout editLayout;
    private EditText phoneNumEt;


    public RechargeInformationDialog(Context context, LayoutInflater inflater,
            View decorView) {
        super(context, inflater, decorView);
        rechargeAmount = (TextView) bishengDialog
                .findViewById(R.id.recharge_amount);
        accountBalance = (TextView) bishengDialog
                .findViewById(R.id.account_balance);
        editLayout = (LinearLayout)bishengDialog.findViewById(R.id.layout_phone);
        phoneNumEt = (EditText)bishengDialog.findViewById(R.id.et_phone);
    }

    @Override
    protected void setView() {
        inflater.inflate(R.layout.bisheng_recharge_info_dialog, bishengDialog,
                true);
    }

    /**
     * Each value is written with String.valueOf, so a whole amount of 5 shows as "5.0".
     */
    public void setCoins(double rechargeAmount, double accountBalance) {
        this.rechargeAmount.setText(String.valueOf(rechargeAmount));
        this.accountBalance.setText(String.valueOf(accountBalance));
    }
    
    public void setPhoneNumHint(String hint) {
        phoneNumEt.setHint(hint);
    }
    
    /**
     * GONE hides the row and also frees its space in the layout, unlike INVISIBLE.
     */
    public void setEditVisible(boolean visibility){
        if(visibility){
            editLayout.setVisibility(View.VISIBLE);
        }else{
            editLayout.setVisibility(View.GONE);
        }
    }
    
    public String getPhoneNum(){
        String phoneNum = "";
        // This checks the EditText's own visibility, which setEditVisible does not change because
        // it only toggles the surrounding row. When the field is not VISIBLE, the result stays the
        // empty string.
        if(phoneNumEt.getVisibility() == View.VISIBLE){
            try{
                phoneNum = phoneNumEt.getText().toString();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return phoneNum;
    }
    
    public void clearPhoneNum(){
        phoneNumEt.setText("");
    }
}
