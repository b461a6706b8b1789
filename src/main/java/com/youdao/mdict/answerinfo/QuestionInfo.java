/*
 * Mutable data holder for one question, with public fields for its text content, its author, its
 * answers and several long values.
 */
package com.youdao.mdict.answerinfo;

import java.util.List;

public class QuestionInfo {
		
    	public String content;    	        	
        public UserInfo user;       
        public List<AnswerInfo> answers;     
        public long follow;     
        public long answer;
        public long updatetime;
        public long createtime;
        public long title;
        public long id;
}
