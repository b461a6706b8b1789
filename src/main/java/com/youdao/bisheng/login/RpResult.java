package com.youdao.bisheng.login;

/**
 * 登录前取到的 RSA 公钥指数（pc）和它的编号（pci）
 */
public class RpResult {
	private String pc;
	private String pci;

	public RpResult() {
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public String getPci() {
		return pci;
	}

	public void setPci(String pci) {
		this.pci = pci;
	}

}
