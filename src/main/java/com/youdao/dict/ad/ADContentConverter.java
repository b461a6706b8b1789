/*
 * Declares an empty class with no fields or methods.
 */
package com.youdao.dict.ad;

public class ADContentConverter {
}
