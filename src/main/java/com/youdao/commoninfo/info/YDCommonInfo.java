/*
 * Abstract contract that supplies the device and app fields (id, keyfrom, abtest, model, mid,
 * version, vendor, product name, screen) as strings.
 */
package com.youdao.commoninfo.info;

public abstract class YDCommonInfo {

	public abstract String getIMEI();

	public abstract String getKeyfrom();
	
	public abstract String getAbtest();

	public abstract String getModel();

	public abstract String getMid();

	public abstract String getVersionName();
	
	public abstract String getVendor();
	
	public abstract String getProductName();
	
	public abstract String getScreen();
}
