package com.youdao.dict.activity.account.utils;

/** The "pc" (public key, hex) and "pci" (its id) the login server hands out for one login. */
public class RpResult {
    public String pc;
    public String pci;

    public String getPc() {
        return pc;
    }

    public String getPci() {
        return pci;
    }

    public RpResult(String pc, String pci) {
        super();
        this.pc = pc;
        this.pci = pci;
    }

}
