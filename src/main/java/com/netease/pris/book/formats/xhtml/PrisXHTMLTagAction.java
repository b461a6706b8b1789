/*
 * Base type for the per-tag handlers that the reader calls at each element's start and end. It
 * also builds an element's day and night CssStyle by layering rules onto the inline style in a
 * fixed order: id rules, then class rules, then tag rules. At each step the HTML CSS set is
 * consulted before the linked CSS set. Subclasses call parseAndsetCssStyle and store the pair on
 * paragraphs, links or rules.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.formats.html.HtmlTag;

public abstract class PrisXHTMLTagAction {
	protected abstract void doAtStart(
			PrisXHTMLReader reader,
			NEStringMap xmlattributes,
			 String tag);

	protected abstract void doAtEnd(
			PrisXHTMLReader reader);
	
	public CssStyle[] parseAndsetCssStyle(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag)
	{
		// Index 0 holds the day style and index 1 the night style. They differ only in how class
		// selectors are built.
		CssStyle []cssStyles = new CssStyle[2];
		
		cssStyles[0] = parseCssStyle(false,reader, xmlattributes, tag);
		cssStyles[1] = parseCssStyle(true,reader, xmlattributes, tag);
		
		return cssStyles;
	}
	
	public CssStyle parseCssStyle(boolean isNight, PrisXHTMLReader reader, NEStringMap xmlattributes, String tag)
	{
		CssStyle result = null;
		
		// The inline style attribute is the starting point. If it is absent, or its parse yields
		// null, an empty style for the tag's byte code is used instead.
		byte htmlTag = HtmlTag.getTagByName(tag);
		String styleValue = xmlattributes.getValue("style"); 
		if (styleValue != null)
		{
			result = CssStyle.parseStyleString(styleValue,htmlTag);
		}
		
		if (result == null)
		{
			result = new CssStyle(htmlTag);
		}
		
		String idValue = xmlattributes.getValue("id");
		CssStyle idCssStyle = null;
		if (idValue != null)
		{
			// The id becomes a selector key, so id="c1" is looked up as "#c1".
			String IdName = "#" + idValue;
			idCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(IdName);			   
			if (idCssStyle != null)
			{
				result = CssStyle.CombineStyles(result, idCssStyle);
			}
			idCssStyle = reader.myChapter.getLinkCssSet().GetCssByTagName(IdName);
			if (idCssStyle != null)
			{
				result = CssStyle.CombineStyles(result, idCssStyle);
			}
		}
		
		String classValue = xmlattributes.getValue("class");
		String []splitClassValues = null; 
		if (classValue != null && classValue.trim().length() > 0)
		{
			// Splits on single spaces, so "a  b" gives ["a", "", "b"]; the empty piece is skipped
			// in the loop.
			splitClassValues = classValue.split(" "); 
		}
		
		if (splitClassValues != null)
		{
			for (int i = 0 ; i < splitClassValues.length ;i++)
			{
				if (splitClassValues[i].trim().length() == 0) continue;
				
				//split count > 1,must deal with sub style.
				result =CombineClassStyles(isNight, reader, result, splitClassValues[i], tag);		
			}
		}

		// Tag rules are looked up by the tag string exactly as passed in, with no lower-casing
		// here.
		CssStyle tagCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(tag);		   
		if (tagCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, tagCssStyle);
		}
		tagCssStyle = reader.myChapter.getLinkCssSet().GetCssByTagName(tag);		   
		if (tagCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, tagCssStyle);
		}
		
		return result;
	}

	/**
	 * Looks up two selectors per class, tag-qualified first and then bare. For tag "span" and
	 * class "red-color", a day lookup uses "span.red-color" then ".red-color", and a night lookup
	 * uses ".nightMode span.red-color" then ".nightMode .red-color". The night prefix applies only
	 * when the class name contains "color".
	 */
	private CssStyle CombineClassStyles(boolean isNight, PrisXHTMLReader reader,
			CssStyle result, String classValue, String tag) {
		CssStyle classCssStyle;
		String styleName;
		
		
		//span.xxxx
		if (classValue.indexOf("color")!=-1 && isNight)
		{
			styleName = ".nightMode "+tag + "."+classValue;
		}
		else
		{
			styleName = tag + "."+classValue;
		}
		classCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(styleName);
		if (classCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, classCssStyle);
		}
		classCssStyle = reader.myChapter.getLinkCssSet().GetCssByTagName(styleName);
		if (classCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, classCssStyle);
		}
		

		//.xxxx
		if (classValue.indexOf("color")!=-1 && isNight)
		{
			styleName = ".nightMode ."+classValue;
		}
		else
		{
			styleName = "."+classValue;
		}
		classCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(styleName);
		if (classCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, classCssStyle);
		}
		classCssStyle = reader.myChapter.getLinkCssSet().GetCssByTagName(styleName);
		if (classCssStyle != null)
		{
			result = CssStyle.CombineStyles(result, classCssStyle);
		}

		return result;
	}
	
	/**
	 * Matches whole space-separated tokens exactly. For "img-normal big", the value "img-normal"
	 * matches but "img-normal2" does not. A null or blank classValue never matches.
	 */
	public boolean matchClassValue(String classValue,String value)
	{
		if (classValue == null || classValue.trim().length() == 0) return false;
		
		String []splitClassValues = classValue.split(" "); 
		
		for (int i = 0 ; i < splitClassValues.length ;i++)
		{
			if (splitClassValues[i].equals(value))
			{
				return true;
			}
		}
		
		return false;
	}
}
