/*
 * Holds the JSON status strings, status 1 to 4, that callers receive instead of a service reply,
 * plus helpers for key=value&key=value bodies. parseParam splits such a body into a map. urlDecode
 * pulls out the resp value and decodes %xx escapes and + signs in place in the builder.
 */
package com.obrilor.proxy;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FsProxyCommon {
	
	/**
	 * 代理未开启或异常
	 */
	public static final String connectFail = "{\"status\": 1}";
	
	/**
	 * 请求错误
	 */
	public static final String requestInvalid = "{\"status\": 2}";

	/**
	 * 返回错误
	 */
	public static final String responseInvalid = "{\"status\": 3}";
	
	/**
	 * 代理未初始化
	 */
	public static final String proxyUninitial = "{\"status\": 4}";

	/**
	 * 将get查询体解析为map结构 <key, value>
	 * 
	 * @param params
	 *            get查询体
	 * 
	 * @return put into <key,value> pairs
	 */
	public static Map<String, String> parseParam(String params) {
		String[] vr, param_array;
		Map<String, String> param_map = new HashMap<String, String>();

		// A piece without exactly one '=' is skipped, so a=b=c, a bare key and an empty value such
		// as a= are all dropped. A repeated key keeps its last value, and values are not
		// URL-decoded here.
		param_array = params.split("[&]");
		for (String str : param_array) {
			vr = str.split("[=]");
			if (vr.length == 2) {
				param_map.put(vr[0], vr[1]);
			}
		}
		
		return param_map;
	}
	

	/**
	 * 将resp=  后的%xx以及+处理成URL转义的部分
	 * 
	 * @param 从funshion-server获取的get查询体
	 * 
	 * @return decoding data if valid, responseInvalid if invalid
	 */
	public static String urlDecode(StringBuilder builder) {
		int pos, write, plus;
		int rawLen;
		int v, i;	// 十六进制字符转换后的0~15的值
		
		// The span to decode starts after the first resp= and ends at the next & or at the end of
		// the text. The builder passed in is modified as decoding proceeds.
		write=builder.indexOf("resp=");
		if(write==-1) return responseInvalid;
		
		rawLen=builder.indexOf("&", write);
		if(rawLen==-1) rawLen=builder.length();
		// The span is returned undecoded only when no % or + appears anywhere after resp=,
		// including after a later &.
		if(builder.indexOf("%", write)==-1 && builder.indexOf("+", write)==-1) return builder.substring(write+5, rawLen);
		write+=5;
		
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		
		for(pos=write;pos<rawLen;){
			switch(builder.charAt(pos)){
				case '%':{
					plus=pos;
					// A run of adjacent %xx escapes is collected as bytes and decoded as one UTF-8
					// string, so a character spread over several escapes comes out whole.
					do{

						// Rejects an escape that has fewer than two characters before the end of
						// the span.
						if(pos+2>=rawLen){
							return responseInvalid;
						}
						v=hexToInt(builder.charAt(pos+1));
						if(v==-1) return responseInvalid;
						i=hexToInt(builder.charAt(pos+2));
						if(i==-1) return responseInvalid;
						i+=(v<<4);
						out.write(i);//write**one** byte
						pos+=3;
					}while(pos<rawLen && builder.charAt(pos)=='%');
					
					//处理中文UTF-8编码解析
					try{
						String strNoEncoding=new String(out.toByteArray(), "UTF-8");
						builder.replace(plus, pos, strNoEncoding);
						// rawLen and pos shift by how much the text length changed, so the scan
						// resumes right after the decoded text. Example: %20 (three chars) becomes
						// one space, so rawLen drops by 2.
						rawLen+=(strNoEncoding.length()-(pos-plus));
						pos=plus+strNoEncoding.length();
						out.reset();
					}catch(Exception e){
						return responseInvalid;
					}
					break;
				}
				case '+':{
					builder.replace(pos, pos+1, " ");
					pos++;
					break;
				}
				default:{
					pos++;
					break;
				}
			}
		}
		return builder.substring(write, rawLen); //不带等号
	}
	//hexToInt change hex word to 0-15 int' form
	private static int hexToInt(char c){
		int i=c;
		if('0'<=i && i<='9'){
			return i -'0';
		}else if('a'<=i && i<='f'){
			return i -'a'+10;
		}else if('A'<=i && i<='F'){
			return i -'A'+10;
		}
		return -1;
	}
	
	private FsProxyCommon(){};
}
