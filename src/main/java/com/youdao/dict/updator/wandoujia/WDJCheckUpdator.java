/*
 * Empty class with no fields or methods; it defines no behavior.
 */
package com.youdao.dict.updator.wandoujia;

public class WDJCheckUpdator {
}
