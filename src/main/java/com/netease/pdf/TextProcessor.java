/*
 * Receives text line by line: a start call, one call per word, then an end call for each line.
 */
package com.netease.pdf;

interface TextProcessor
{
	void onStartLine();
	void onWord(TextWord word);
	void onEndLine();
}
