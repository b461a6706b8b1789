/*
 * Holds web translation entries as styled text: transList and transPhraseList are public linked
 * lists, mutated directly, of value/line SpannableString pairs.
 */
package com.youdao.dict.model.revision;

import android.text.SpannableString;

import java.util.LinkedList;

public class DictWebTransSpannable {

	public LinkedList<WebTrans> transList = new LinkedList<WebTrans>();
	public LinkedList<WebTransPhrase> transPhraseList = new LinkedList<WebTransPhrase>();

	public static class  WebTrans {
		public SpannableString line, value;
		/**
		 * Takes the value before the line, the reverse of the field declaration order, so callers
		 * must pass them that way round; WebTransPhrase uses the same order.
		 */
		public WebTrans(SpannableString _value,SpannableString _line){
			this.value = _value;
			this.line = _line;
		}
	}

	public static class  WebTransPhrase {

		public SpannableString line, value;
		public WebTransPhrase(SpannableString _value,SpannableString _line){
			this.value = _value;
			this.line = _line;
		}
	}

}
