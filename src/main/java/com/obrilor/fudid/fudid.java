/*
 * Builds, checks and parses device ids that travel as hex strings. Each create overload builds a
 * record from ftype (v0 from the two numbers, v1 adding a uuid, v2 adding an 8-byte MD5 prefix of
 * two seeds plus a MAC), encodes it with fencoder and hex-formats it with fstring. parse runs the
 * same steps in reverse, accepts only a 28-byte decoded record and picks the record type from its
 * first two shorts. Every overload that takes extra inputs falls back to a version 0 id when any
 * step throws, so a caller cannot tell from the result that its extra data was dropped.
 */
package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class fudid{	
	/* 
	 检测十六进制字符串表达的是否是一个合法的fudid
	 @param 十六进制的设备号描述
	 @return bool
	 	结果：false	表示输入设备号不合法或者表达的不是一个合法的FUDID
	 	结果：true	表示表达的是一个合法的FUDID
	*/
	public static boolean check(String fudid){
		// Any exception from hex conversion or from fencoder.check becomes false, so callers get
		// no detail about why a string was rejected.
		try {
			byte[] data = fstring.hex2byte(fudid);
			return fencoder.check(data);
		} catch (Exception e) {
			return false;
		}
	}
	
	/* 
	 生成version 0的fudid
	 @return String 十六进制表示的FUDID
	*/
	public static String create(short cid, int type) {		
		// This overload has no try block, so its exceptions reach the caller; every other create
		// overload ends up here when it fails.
		ftype.fudidt_v0 ft = new ftype.fudidt_v0(cid, type);
		byte[] data = ft.encode();
		byte[] edta = fencoder.encode(data);
		return fstring.byte2hex(edta);
	}
	public static String create(short cid, int type, String hexuuid){
		try{
			// If the hex text cannot be converted, the result is a version 0 id that carries no
			// uuid.
			byte[] uuid = fstring.hex2byte(hexuuid);
			return create(cid, type, uuid);
		}catch(Exception ex){
			return create(cid, type);
		}
	}
	
	public static String create(short cid, int type, String mac, String hexuuid, String devid){
		try{
			MessageDigest messageDigest;
			// The digest covers the bytes of hexuuid and then of devid, taken in the platform
			// default charset, so swapping or changing either seed changes the stored 8 bytes. Any
			// exception here, including a null seed, gives a version 0 id instead.
			messageDigest = MessageDigest.getInstance("md5");
			messageDigest.update(hexuuid.getBytes());
			messageDigest.update(devid.getBytes());

			// 取md5的前8个字节
			byte[] md5 = messageDigest.digest();
			byte[] userx = new byte[8];
			for(int i = 0; i<8; i++){
				userx[i] = md5[i];
			}
			byte[] maca = fstring.hex2byte(mac);
			ftype.fudidt_v2 ft1 = new ftype.fudidt_v2(cid, type, userx, maca);
			byte []databa = ft1.encode();
			databa=fencoder.encode(databa);
			return fstring.byte2hex(databa);			
		}catch(Exception ex){
			return create(cid, type);
		}
	}
	
	public static String create(short cid, int type, byte[] uuid){
		try{
			// The test passes 32 hex digits here and expects getUDID to return the same digits,
			// ignoring letter case.
			ftype.fudidt_v1 ft1 = new ftype.fudidt_v1(cid, type, uuid);
			byte []data = ft1.encode();
			byte [] edtb=fencoder.encode(data);
			return fstring.byte2hex(edtb);
		}catch(Exception ex){
			return create(cid, type);
		}
	}
	
	public static String create(short cid, int type, byte[] mac, byte[] hexuuid, byte[] devid){
		try{
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("md5");
			// This is the same derivation as the String overload but over raw bytes, so passing
			// s.getBytes() for each seed gives the same 8 bytes as passing s to the String form.
			messageDigest.update(hexuuid);
			messageDigest.update(devid);

			// 取md5的前8个字节
			byte[] md5 = messageDigest.digest();
			byte[] userx = new byte[8];
			for(int i = 0; i<8; i++){
				userx[i] = md5[i];
			}
			ftype.fudidt_v2 ft2 = new ftype.fudidt_v2(cid, type, userx, mac);
			byte[]tmp=ft2.encode();
			tmp=fencoder.encode(tmp);
			return fstring.byte2hex(tmp);			
		}catch(Exception ex){
			return create(cid, type);
		}
	}
	/* 
	 解析fudid
	*/
	public static ftype.fudidt parse(String fudid)throws fudidexp{
		try {
			ftype.fudidt p1 = null;
			// Only a decoded record of exactly 28 bytes goes further. The hex or decode steps can
			// also throw, and the catch below rewraps those errors.
			byte[] data= fencoder.decode(fstring.hex2byte(fudid));	
			if(data.length==28){
			}else {
				throw new fudidexp("error: invalid input fudid.");
			}
			// The buffer only peeks at the two leading shorts. It reads them big-endian and passes
			// each through ffliper.flipShort, while the whole array still goes to the chosen ftype
			// constructor.
			ByteBuffer bd=ByteBuffer.allocate(28);
			bd.put(data);
			bd.flip();
			short dever = ffliper.flipShort(bd.getShort());
			short detype = ffliper.flipShort(bd.getShort());
			// 第二个字段为3时按version 2解析
			if(detype==3)dever = 2;
			// Example: a record whose first field gives 1 and whose second field gives 3 is built
			// as version 2, not version 1. Any version outside 0 to 2 is rejected.
			switch(dever){
			case 0:
				p1 = new ftype.fudidt_v0(data);
				break;
			case 1:
				p1 = new ftype.fudidt_v1(data);
				break;
			case 2:
				p1 = new ftype.fudidt_v2(data);
				break;
			default:
				throw new fudidexp("error: invalid fudid version.");
			}
			return p1;
		} catch (Exception e) {
			// Any exception from the steps above is rethrown as fudidexp carrying only its
			// message, so the original type and stack trace are lost.
			throw new fudidexp(e.getMessage());
		}	
	}
	/**
	 * Runs round trips for versions 0, 1 and 2 and prints pass or fail for each. The checks expect
	 * getType to return the short first argument and getCid the int second argument. The last
	 * three blocks only check and parse fixed hex strings; their before-encoding values are
	 * printed and are not passed to any call. An exception stops the blocks that remain, and only
	 * its message is printed.
	 */
	public static void test(){
		try{
			System.out.println("------------test version 0-------------");
			{
				String fudid = create((short)1, 2134);
				System.out.println("input with apptype:" + 1 + ", channel id:" + 2134);
				System.out.println("output fudid: " + fudid);
				System.out.println("check fudid: " + check(fudid));
				boolean failed = false;
				ftype.fudidt pf = parse(fudid);
				System.out.println("parse fudid: " + pf.info());
				int t = pf.getType();
				if(1==t){
					//same app type
				}else{
					System.out.println("error: app type is not equal.");
					failed=true;
				}
				int l = pf.getCid();
				if(2134==l){
					//same channel id
				}else{
					System.out.println("error: channel id is not equal.");
					failed=true;
				}
				if(!failed){
					System.out.println("test passed.");
				}else{
					System.out.println("test failed.");
				}
			}
			System.out.println("------------test version 1-------------");
			{
				String apt = "00112233445566778899AABBCCDDEEFF";
				String fudid = create((short)3, 3244, apt);
				System.out.println("input with apptype:" + 3 + ", channel id:" + 3244 + ", udid:" + apt);
				System.out.println("output fudid: " + fudid);
				System.out.println("check fudid: " + check(fudid));
				boolean failed = false;
				ftype.fudidt pf = parse(fudid);
				System.out.println("parse fudid: " + pf.info());
				int t = pf.getType();
				if(3==t){
					//same app type
				}else{
					System.out.println("error: app type is not equal.");
					failed=true;
				}
				int l = pf.getCid();
				if(3244==l){
					//same channel id
				}else{
					System.out.println("error: channel id is not equal.");
					failed=true;
				}

				if(apt.equalsIgnoreCase(pf.getUDID())){
					//same apt
				}else{
					System.out.println("error: udid is not equal.");
					failed=true;
				}

				if(!failed){
					System.out.println("test passed.");
				}else{
					System.out.println("test failed.");
				}
			}
			System.out.println("------------test version 2-------------");
			{
			  String apt13 = "001122334455";
			  String apt=apt13;
			  String seed1="123";
			  String seed2="456";
			  String fudid = create((short)4, 3244, apt,seed1,seed2);
			  System.out.println("input with apptype:" + 4 + ", channel id:" + 3244 + ", mac:" + apt);
			  System.out.println("output fudid: " + fudid);
			  System.out.println("check fudid: " + check(fudid));
			  boolean failed = false;
			  ftype.fudidt pf = parse(fudid);
			  System.out.println("parse fudid: " + pf.info());
			  int t = pf.getType();
			  if(4==t){
				//same app type
			  }else{
				  System.out.println("error: app type is not equal.");
				  failed=true;
			  }
			  int l = pf.getCid();
			  if(3244==l){
				  //same channel id
			  }else{
				  System.out.println("error: channel id is not equal.");
				  failed=true;
			  }
			
			  if(apt13.equalsIgnoreCase(pf.getMac())){
					//same apt
			  }else{
				  System.out.println("error: mac is not equal.");
				  failed=true;
			  }
			
			  if(!failed){
				  System.out.println("test passed.");
			  }else{
				  System.out.println("test failed.");
			  }				
			}
			System.out.println("------------test with c++-------------");
			//C++端生成的pubid
			{
				long cid = 1;
				long vehhid = 1;
				long t = 1400570688; 
				String udid = "000102030405060708090A0B0C0D0E0F";
				System.out.println("Before Encoding:--test type=" + cid + "--test cid=" + vehhid + "--test btm=" + t + "--test udid="+udid);		
				String pubidstr = "CF34A7065285508556815385D99529D6D591D684509D14855E655385538537C3";
				String fudid = pubidstr;
				//check
				System.out.println("check fudid: " + check(fudid));
				//parse
				ftype.fudidt parsefudid = parse(fudid);
				System.out.println("After Decoding: " + parsefudid.info());
			}
			//C++端生成的pubid
			{
				long cid = 3;
				long vehhid = 1;
				long t = 1400570688; 
				String vin = "0001020304050607";
				String mac = "08090A0B0C0D";
				System.out.println("Before Encoding:--test type=" + cid + "--test cid=" + vehhid + "--test btm=" + t + "--test device id="+vin+"--test mac="+mac);	
				String pubidstr = "523CC24D140416041404150455076E571505170711011303D97D1D0D1F0F1909";
				String fudid = pubidstr;
				//check
				System.out.println("check fudid: " + check(fudid));
				//parse
				ftype.fudidt parsefudid = parse(fudid);
				System.out.println("After Decoding: " + parsefudid.info());
			}
			{
				System.out.println("------------test check-------------");
				String input = "523C023B140414041404150455076E5715051707110113031D0D1F0F19091C0A";
				System.out.println("input fudid: " + input);
				System.out.println("check fudid: " + check(input));
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
	}
}
