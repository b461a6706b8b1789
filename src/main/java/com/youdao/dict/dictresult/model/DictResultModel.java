/*
 * Top-level holder that Gson fills from a JSON response, binding each field to the key of the same
 * name. A section absent from the response stays null, so callers must check a getter's result
 * before descending. ec and ce share the EcCeEntity type, so both keys are parsed with the same
 * shape.
 */
package com.youdao.dict.dictresult.model;

public class DictResultModel {


	private SimpleEntity simple;
	private EcCeEntity ec;
	private EcCeEntity ce;
	private JCEntity jc;
	private CJEntity cj;
	private KCEntity kc;
	private CKEntity ck;
	private FCEntity fc;
	private CFEntity cf;

	public SimpleEntity getSimple() {
		return simple;
	}

	public void setSimple(SimpleEntity simple) {
		this.simple = simple;
	}

	public EcCeEntity getEc() {
		return ec;
	}

	public void setEc(EcCeEntity ec) {
		this.ec = ec;
	}

	public EcCeEntity getCe() {
		return ce;
	}

	public void setCe(EcCeEntity ce) {
		this.ce = ce;
	}

	public JCEntity getJc() {
		return jc;
	}

	public void setJc(JCEntity jc) {
		this.jc = jc;
	}

	public CJEntity getCj() {
		return cj;
	}

	public void setCj(CJEntity cj) {
		this.cj = cj;
	}

	public KCEntity getKc() {
		return kc;
	}

	public void setKc(KCEntity kc) {
		this.kc = kc;
	}

	public CKEntity getCk() {
		return ck;
	}

	public void setCk(CKEntity ck) {
		this.ck = ck;
	}

	public FCEntity getFc() {
		return fc;
	}

	public void setFc(FCEntity fc) {
		this.fc = fc;
	}

	public CFEntity getCf() {
		return cf;
	}

	public void setCf(CFEntity cf) {
		this.cf = cf;
	}

}
