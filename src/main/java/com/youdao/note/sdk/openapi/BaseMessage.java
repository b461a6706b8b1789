/*
 * Base for messages carried as Bundle extras. toBundle writes the message type and transaction id
 * under keys from YNoteAPIConstants, and fromBundle reads them back.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public abstract class BaseMessage {

    private int mMsgType = 0;
    protected String mTransaction;

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void toBundle(Bundle bundle) {
        // Calls getMsgType rather than reading the field, so a subclass that overrides it writes
        // its fixed type.
        bundle.putInt(YNoteAPIConstants.MESSAGE_TYPE, getMsgType());
        bundle.putString(YNoteAPIConstants.TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mTransaction = bundle.getString(YNoteAPIConstants.TRANSACTION);
        mMsgType = bundle.getInt(YNoteAPIConstants.MESSAGE_TYPE);
    }

    public void setTransaction(String transaction) {
        mTransaction = transaction;
    }

    public String getTransaction() {
        return mTransaction;
    }
}
