/*
 * Static helpers that decode dictionary data from a DataInput or a byte array: tab-terminated
 * strings, length-prefixed UTF-8 strings and unsigned integers. The byte-array integer readers are
 * big-endian and the DataInput ones are little-endian. The class also declares plain index holder
 * classes and a text file writer.
 */
package com.youdao.dict.offlinedict;

import org.apache.commons.io.IOUtils;

import java.io.DataInput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DictFileReader {
	static private final char SEPERATOR = '\t';
	static private String ENCODING = "utf-8";
	
	//读到分隔符为止
	static public String  readStringBySeperator(DataInput in) throws IOException{
		StringBuilder word = new StringBuilder();
		char c = (char)in.readByte() ;
		while (c != SEPERATOR) {
			word.append(c);
			c = (char)in.readByte();
		}
		return word.toString();
	}	
	
	/**
	 * Does the same scan over the array from pos. If no tab follows, reading runs past the end and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static public String readStringBySeperator(byte []buf,int pos) {
		char c = (char) buf[pos++];
		StringBuilder  word=new StringBuilder();
		while (c != SEPERATOR) {
			word.append(c);
			c = (char)buf[pos++];
		}
		return word.toString();
	}
	
	static public String readString(byte []buf,int pos,int length) throws UnsupportedEncodingException{
		String ret=new String(buf,pos,length,ENCODING);
		return ret;
	}
	
	//以unsigned int值方式读buf中第pos (从0计)个字节开始的四个字节
	static public long readUnsignedInt(byte []buf,int pos) {
		byte b3=buf[pos++];
		byte b2=buf[pos++];
		byte b1=buf[pos++];
		byte b0=buf[pos++];
		long ret= ( (long)(b3&(0xff))<<24|(b2&(0xff))<<16|(b1&(0xff))<<8|(b0&(0xff) ));
		return ret;
	}
	
	//以unsigned id(<=4bytes)值方式读buf中第pos (从0计)个字节开始的len个字节
	static public long readUnsignedNum(byte []buf,int pos,int len) {
		if(len>4){
			return -1;
		}
		int shift=24-(4-len)*8;
		long ret=0;
		for(int i=0;i<len;++i){
			int data=buf[pos++];
			if(i==0) data&=0x3f;  //为了避免reime id与word id第一位相同，用于识别该id是reimeid还是wordid
			ret|=((long)((data)&0xff)<<shift);
			shift-=8;		
		}
		return ret;

	}
	
	
	
	/**
	 * The length byte ranges from 0 to 255, and buffer must hold at least that many bytes.
	 */
	static public String readString(DataInput in,byte []buffer) throws IOException{
		int len=in.readUnsignedByte();
		return readAscii(in, len, buffer);
	}
	

	static public class BasicInfo {
		public long id;
		public long type;
		public long content;
		public long num;
		public int size;
		String title;
		String more;
	}
	
	static public class Index1 {
		public String word;
		public int idxOffset;
		public int dataOffset;
		public int dataLength;
		public int idxNum;
		public int idxLength;
	}
	
	static public class Index2 {
		public String word;
		public int offset;
	}
	
	/**
	 * Overwrites the file. An IOException is printed and swallowed, and closeQuietly also copes
	 * with fw still being null.
	 */
	static public void writeFile(String name, String buffer){
		FileWriter fw = null;
		try {
			fw = new FileWriter(new File(name));
			fw.write(buffer);
			fw.flush();
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fw);
		}
	}
	
	/**
	 * Despite the name, this decodes with ENCODING, which is UTF-8.
	 */
	static public String readAscii(DataInput in, int size, byte []buff) throws IOException{
		
		in.readFully(buff, 0, size);
		String ret=new String(buff,0,size,ENCODING);
		return ret;
	}
	
	/**
	 * A length above Integer.MAX_VALUE turns negative in the int cast, and the allocation then
	 * throws.
	 */
	static public String readLongString(DataInput in) throws Exception{
		try {
			int size = (int) getUnsignedInt(in);
			byte []buf=new byte[size];
			return readAscii(in, size,buf);
		} catch (Exception e) {
			throw e;
		}
	}
	
	static public long getUnsignedInt(DataInput in) throws IOException {
		byte []buffer=new byte[4];
		in.readFully(buffer,0,4);
		byte b3 = buffer[3];
		byte b2 = buffer[2];
		byte b1 = buffer[1];
		byte b0 = buffer[0];
		// Little-endian: bytes 02 01 00 00 give 258.
		long res = ((long)(b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
		return res;
	}
	
	static public long getUnsignedInt(int i) {
		return 0xffffffffL & i;
	}
	
	static public long getUnsignedLong(DataInput in) throws IOException {
		byte []buffer=new byte[8];
		in.readFully(buffer,0,8);
		byte b7 = buffer[7];
		byte b6 = buffer[6];
		byte b5 = buffer[5];
		byte b4 = buffer[4];
		byte b3 = buffer[3];
		byte b2 = buffer[2];
		byte b1 = buffer[1];
		byte b0 = buffer[0];
		// The result is signed, so a last byte of 0x80 or more gives a negative value.
		long res = (long)(b7 & 0xff) << 56 | (long)(b6 & 0xff) << 48 | (long)(b5 & 0xff) << 40 | (long)(b4 & 0xff) << 32 | 
				   (long)(b3 & 0xff) << 24 | (long)(b2 & 0xff) << 16 | (long)(b1 & 0xff) << 8 | (long)(b0 & 0xff);
		return res;
	}
}
