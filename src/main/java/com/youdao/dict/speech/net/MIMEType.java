package com.youdao.dict.speech.net;

/** The content type of a file part of a multipart post; toString gives the header value. */
public enum MIMEType {
	WAV("audio/wav"),
	AMR("audio/amr");

	private final String value;

	MIMEType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
