/*
 * Empty class with no fields or methods; it carries no behavior.
 */
package com.youdao.mdict.infoline.view;

public class BaseCard {

}
