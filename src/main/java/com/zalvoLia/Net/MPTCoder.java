/*
 * Packs text into a binary packet and unpacks it again. Encode writes a 16-byte header (type,
 * length, checksum, box id, random number) followed by the AES-CBC ciphertext of the UTF-8 text.
 * Decode reads the same layout, rebuilds the key from box id XOR random, decrypts, and checks a
 * 16-bit byte sum over the ciphertext. Both sides must use the same encrypt_name, key layout and
 * zero-filled IV for a packet to round-trip.
 */
package com.zalvoLia.Net;

import com.zalvoLia.Utility;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MPTCoder {
	
	public static int MPT_PKT_MAX = 2048;
	private static long MPT_PROTOCOL_TYPE_5 = 0xFFFFFFFFFAAA0004L;
	private static String encrypt_name = "AES/CBC/ZeroBytePadding";
	
	/**
	 * Adds one byte read as unsigned 0–255 and keeps the low 16 bits, so 0xFFFF plus 0x02 gives
	 * 0x0001.
	 */
	private static long summation_2byte( long old,  byte v){
		long oldn = old;
		oldn += (v & 0xFF);
		oldn &= 0x0000FFFF;
		
		return oldn;
	}

	// return < 0 for failed
	public static int Encode( byte [] pkt, long bid, String msg, long msg_len )
	{
		// On success returns 16 plus the ciphertext length; the msg_len argument only seeds bytes
		// 4–5 and is replaced once the ciphertext size is known.
		int m, pos;
		long sum;
		// Only the low four bytes of this constant are written, most significant first.
		long type = MPT_PROTOCOL_TYPE_5;
		pos = 0;

		// type
		pkt[pos++] = (byte)(type>>24 & 0xFF);
		pkt[pos++] = (byte)(type>>16 & 0xFF);
		pkt[pos++] = (byte)(type>>8  & 0xFF);
		pkt[pos++] = (byte)(type>>0  & 0xFF);

		// message length
		pkt[pos++] = (byte)(msg_len>>8 & 0xFF);
		pkt[pos++] = (byte)(msg_len>>0 & 0xFF);

		// check_sum
		pos += 2;

		// box id
		pkt[pos++] = (byte)(bid>>24 & 0xFF);
		pkt[pos++] = (byte)(bid>>16 & 0xFF);
		pkt[pos++] = (byte)(bid>>8  & 0xFF);
		pkt[pos++] = (byte)(bid>>0  & 0xFF);

		// random number
		long random = Utility.random();
		pkt[pos++] = (byte)(random>>24 & 0xFF);
		pkt[pos++] = (byte)(random>>16 & 0xFF);
		pkt[pos++] = (byte)(random>>8  & 0xFF);
		pkt[pos++] = (byte)(random>>0  & 0xFF);
		// The four low bytes of this XOR go to key positions 2, 6, 9 and 13, and the other twelve
		// key bytes stay zero.
		long code = bid ^ random;

		byte[] aes_key = new byte[] {
			0, 0, (byte)(code>>24), 0, 0, 0, (byte)(code>>16), 0, /* len 16 bytes */
			0, (byte)(code>>8), 0, 0, 0, (byte)(code>>0), 0, 0
		};

		byte[] finalv;
		int length;
		int length1;
		try {
			// A fresh 16-byte zero array, the same IV Decode builds.
			byte[] iv = new byte[16];
			IvParameterSpec ivps = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance(encrypt_name);
			SecretKeySpec skeySpec = new SecretKeySpec(aes_key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);

			byte[] encto = msg.getBytes("UTF-8");
			finalv = cipher.doFinal( encto );
			cipher.getIV();
			length = finalv.length;
			length1 = encto.length;
		}catch (Exception ex){
			Utility.printError("Encode ERROR "+ex);
			return -1;
		}

		int pad_size = (length-length1); // include 0x00
		// Rejects the packet before copying if header plus ciphertext would overrun pkt.
		if( pos + finalv.length > pkt.length )
			return -1;
		System.arraycopy(finalv, 0, pkt, pos, finalv.length);

		// length1 plus pad_size equals the ciphertext length, so a 70-byte message padded to 80
		// bytes sets msg_len to 80.
		msg_len = length1+pad_size;
		// MPT_PKT_MAX bounds the ciphertext alone, not the header plus ciphertext.
		if( msg_len > MPT_PKT_MAX )
			return -1;

		pkt[4] = (byte)(msg_len>>8 & 0xFF);
		pkt[5] = (byte)(msg_len>>0 & 0xFF);

		// correct check sum
		sum = 0;
		// The sum covers only the ciphertext from offset 16 onward, not the header.
		for( m = 0; m < msg_len; m++ )
			sum = (int)summation_2byte( sum, pkt[pos+m] );
		pkt[6] = (byte)(sum>>8 & 0xFF);
		pkt[7] = (byte)(sum>>0 & 0xFF);

		// length of total byte
		return( pos + finalv.length );
	}
	
	/**
	 * Returns the decrypted text, or "" on a short buffer or any failure below, so an empty
	 * message and an error look the same to the caller.
	 */
	public static String Decode(byte[] pkt, int pkt_size){
		int pos;
		long check_sum, type, msg_len, bid, random, check_sum2;
		pos = 0;

		// Fields are read big-endian at offsets 0, 4, 6, 8 and 12, the layout Encode writes.
		type = (pkt[pos]<<24 & 0xFF000000) | (pkt[pos+1]<<16 & 0x00FF0000) | (pkt[pos+2]<<8 & 0x0000FF00) | (pkt[pos+3] & 0x000000FF);
		pos += 4;
		msg_len = (pkt[pos]<<8 & 0x0000FF00) | (pkt[pos+1] & 0x000000FF);
		pos += 2;
		check_sum = (pkt[pos]<<8 & 0x0000FF00) | (pkt[pos+1] & 0x000000FF);
		pos += 2;
		bid = (pkt[pos]<<24 & 0xFF000000) | (pkt[pos+1]<<16 & 0x00FF0000) | (pkt[pos+2]<<8 & 0x0000FF00) | (pkt[pos+3] & 0x000000FF);
		pos += 4;
		random = (pkt[pos]<<24 & 0xFF000000) | (pkt[pos+1]<<16 & 0x00FF0000) | (pkt[pos+2]<<8 & 0x0000FF00) | (pkt[pos+3] & 0x000000FF);
		pos += 4;
		long code = bid ^ random;
		
		// Rejects a header that claims more ciphertext than pkt_size holds, before the copy below.
		if( pos + msg_len > pkt_size ){
			Utility.printError("Decode ERROR0 length " + msg_len);
			return "";
		}
		byte[] decodedata = Arrays.copyOfRange(pkt, pos , (int) (pos+msg_len) );
		 
		IvParameterSpec ivps = new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
		
		// Same key layout as Encode, so only matching box id and random bytes reproduce the key.
		byte[] aes_key = new byte[] {
				0, 0, (byte)(code>>24&0xFF), 0, 0, 0, (byte)(code>>16&0xFF), 0, /* len 16 bytes */
				0, (byte)(code>>8&0xFF), 0, 0, 0, (byte)(code>>0&0xFF), 0, 0};
		
		
		SecretKeySpec skeySpec = new SecretKeySpec(aes_key, "AES");
		
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(encrypt_name);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
		}catch (Exception ex){
			Utility.printError("Decode ERROR1 "+ex);
			return "";
		}
		
		byte[] result;
		try{
			result = cipher.doFinal(decodedata, 0, decodedata.length);
		}catch (Exception ex){
			Utility.printError("Decode ERROR2 "+ex);
			return "";
		}
		
		String msg;
		try{
			msg = new String(result, "UTF-8");
		}catch (Exception ex){
			Utility.printError("Decode ERROR3 "+ex);
			return "";
		}
		
		
		// integrity check
		check_sum2 = 0;
		// Summed over the same ciphertext bytes as Encode, and checked only after decryption has
		// succeeded.
		for( int m = 0; m < msg_len; m++ )
			check_sum2 = summation_2byte( check_sum2, pkt[pos+m] );
		if( check_sum != check_sum2 ){
			Utility.printError( "Check sum("+check_sum+","+check_sum2+"): ERROR => " + msg );
			return "";
		}
		return msg;
	}
	
	public static void Test_EncodeDecode(){
		String msg = "ok tid=28098, pv=2, bid=1, oca=\"heartbeat\", da=\"20062019\", ti=\"1447\"";
		byte[] buffer = new byte[ MPT_PKT_MAX ];
		// msg.length() counts chars rather than UTF-8 bytes, but Encode overwrites that value with
		// the ciphertext length.
		int ret = MPTCoder.Encode(buffer, 1, msg, msg.length());
		if( ret <= 0 ){
			Utility.printDebug("Test_EncodeDecode: ERROR1");
			return;
		}
		// ret is header plus ciphertext, the size that Decode's bounds check needs.
		String tmp = MPTCoder.Decode( buffer, ret);
		if( Utility.strcmp(msg, tmp) )
			Utility.printDebug("Test_EncodeDecode: OK");
		else{
			Utility.printDebug("Test_EncodeDecode: ERROR2");
			Utility.printDebug("Test_EncodeDecode: ERROR => '"+msg+"'");
			Utility.printDebug("Test_EncodeDecode: ERROR => '"+tmp+"'");
		}
	}

	
	public static void Test_Decode(){
		byte[] decode_raw = new byte[]{
				0x45,0x00,0x00,0x6c,0x00,0x00,0x40,0x00,0x40,0x11,(byte)0xfb,0x0b,0x0a,0x03,0x1a,(byte)0x8a,
				0x0a,0x00,0x10,(byte)0xe9,0x1e,0x77,0x1e,0x6c,0x00,0x58,(byte)0xae,0x59,(byte)0xfa,(byte)0xaa,0x00,0x04,
				0x00,0x50,0x28,0x5c,0x00,0x00,0x00,0x01,0x68,(byte)0xeb,(byte)0xc5,0x50,(byte)0xda,0x69,0x0f,0x7a,
				(byte)0xa3,0x40,0x58,0x4e,(byte)0xbe,0x6e,(byte)0xde,(byte)0xda,(byte)0xea,(byte)0xc4,0x71,0x6a,(byte)0xac,0x7d,0x18,0x57,
				(byte)0xe4,(byte)0xa0,(byte)0xdd,0x4c,(byte)0xab,0x46,0x78,(byte)0xd9,0x01,(byte)0xd4,0x2a,(byte)0xb9,0x1a,(byte)0x9c,0x64,0x54,
				0x43,0x75,(byte)0xd7,(byte)0xe3,(byte)0x8e,(byte)0xf3,(byte)0x96,0x04,(byte)0x9c,0x1a,(byte)0xa1,(byte)0xa3,(byte)0x93,(byte)0xfe,0x38,0x07,
				0x50,(byte)0xe3,0x66,0x7e,0x65,0x4f,(byte)0x99,0x39,(byte)0xf9,0x70,0x22,0x00,0x0a,0x1f,(byte)0xb6,(byte)0x8e,
				(byte)0xf8,0x60,(byte)0xaa,(byte)0xfc,0x24,(byte)0xdd,(byte)0x94,0x79,0x29,0x71,0x77,(byte)0xe4
		};
		
		// Decode gets the table from index 28 onward and must return the text in tmp.
		byte[] decode_raw_content = Arrays.copyOfRange(decode_raw , 28 , decode_raw.length);
		String msg = Decode( decode_raw_content, decode_raw_content.length);
		String tmp = "ok tid=28098, pv=2, bid=1, oca=\"heartbeat\", da=\"20062019\", ti=\"1447\"";
		if( Utility.strcmp(msg, tmp) )
			Utility.printDebug("Test_Decode: OK");
		else{
			Utility.printDebug("Test_Decode: ERROR => '"+msg+"'");
			Utility.printDebug("Test_Decode: ERROR => '"+tmp+"'");
		}
			
			
	}
	
	



}
