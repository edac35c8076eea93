/*
 * Groups independent static helpers with no shared state: bitmap downscaling, stream copying,
 * removing a fixed set of HTML entities and tags from text, MD5 hex hashing, and mapping a status
 * code string to a code and message pair. Several helpers absorb failures instead of throwing.
 * CopyStream stops quietly, md5 returns an empty string, and getErrorStatus treats unparsable
 * input as -1.
 */
package com.altator.util;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	
    // Scales the bitmap down to fit within 320x240, never scaling it up
    public static Bitmap resize(Bitmap dBitmap) {
    	float ratioX = dBitmap.getWidth() / 320f;
    	float ratioY = dBitmap.getHeight() / 240f;
        // Taking the larger ratio makes the tighter axis decide the scale, so both sides fit;
        // 640x360 gives ratios 2 and 1.5, so it uses 2 and yields 320x180.
        float ratio = ratioX > ratioY?ratioX:ratioY;
        ratio = ratio<1?1:ratio;
        // The int casts truncate, so 1000x700 (ratio 3.125) becomes 320x224.
        return Bitmap.createScaledBitmap(dBitmap,(int) (dBitmap.getWidth()/ratio),(int) (dBitmap.getHeight()/ratio),true);
    }
	
    public static void CopyStream(InputStream is,OutputStream os)
    {
        // Any exception ends the copy silently and can leave partial output; neither stream is
        // closed here, so the caller remains responsible for them.
        try {
        	final int buffer_size=512;
        	byte[] bytes=new byte[buffer_size];
        	for(;;)
          	{
              // read returns -1 at end of stream, which ends the loop.
              int count=is.read(bytes, 0, buffer_size);
              if(count<1) break;
              os.write(bytes, 0, count);
          	}
        } catch(Exception ex){}
    }
	
	/**
	 * @param dString
	 * @return replace string request
	 */
	
    public static String replace(String dString){
    	// replaceAll treats each pattern as a regex, but these patterns contain no special
    	// characters, so they match literally; a null dString throws here.
    	dString=dString.replaceAll("&#37;","%");
    	dString=dString.replaceAll("&quot;","\"");
    	dString=dString.replaceAll("&apos;","'");
    	dString=dString.replaceAll("&ndash;","-");
    	// "&amp;" is replaced last, so "&amp;quot;" ends as the text "&quot;" rather than a quote
    	// character.
    	dString=dString.replaceAll("&amp;","&");
    	// Tags and "&nbsp;" are removed after entities are decoded, so "&amp;nbsp;" first becomes
    	// "&nbsp;" and is then deleted.
    	dString=dString.replaceAll("<span class=\"highlight\">","");
    	dString=dString.replaceAll("</span>","");
    	dString=dString.replaceAll("<p>","");
    	dString=dString.replaceAll("</p>","");
    	dString=dString.replaceAll("&nbsp;","");
    	return(dString);
    }
    
    /*
     * md5
     * @param text
     * @return 32-char hex MD5 string, or empty if MD5 is unavailable
     */
    
    public static String md5(String text) {
        byte[] md5sum = null;
        String hash="";
        try {
            	MessageDigest m = MessageDigest.getInstance("MD5");
            	// getBytes uses the platform default charset, so the hash of non-ASCII text
            	// depends on that setting.
            	m.update(text.getBytes());
            	if((m!=null)&&((md5sum = m.digest())!=null)) {
            		// Signum 1 keeps the value non-negative; toString(16) drops leading zeros, so
            		// a digest starting with byte 0x0a gives 31 hex digits before padding.
            		BigInteger bigInt = new BigInteger(1, md5sum);
            		hash= bigInt.toString(16);
            		// Now we need to zero pad it if you actually want the full 32 chars.
            		while(hash.length() < 32 ){
            			hash = "0"+hash;
            		}
            	}
       	} catch (NoSuchAlgorithmException e) {}
       	return hash;
    }
    
    /*
     * getErrorStatus
     * Error Status Flag
     */
    
    public static String[] getErrorStatus(String aErr){
    	// The result is always a two-element array holding the code string and its message.
    	String iErr="0";
    	String msg="";
    	int det=-1;
    	String temp[]=new String[2];
    	try{
    		// Null or non-numeric input leaves det at -1, which selects the connection error.
    		det=Integer.parseInt(aErr);
    	}catch(NullPointerException e){
    	}catch(NumberFormatException e){
    	}
        // Codes outside -1 and 100 to 111 match no case and return {"0", ""}; for example, "200"
        // gives that result.
        switch(det) {
	        case -1:
	        	iErr="-1";
	    		msg="Error connection to server!\nTry again later";
	    		break;
	        case 100:
	    		iErr=Integer.toString(det);
	    		msg="Succesfully login";
	    		break;
	        case 101:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID unregistered in service";
	    		break;
	        case 102:
	        	iErr=Integer.toString(det);
	    		msg="Error Login 1x";
	    		break;
 	        case 103:
	        	iErr=Integer.toString(det);
	    		msg="Error Login 2x";
	    		break;
 	        case 104:
	        	iErr=Integer.toString(det);
	    		msg="Error Login 3x";
	    		break;
	        case 105:
	        	iErr=Integer.toString(det);
	    		msg="Error Login 3x";
	    		break;
	        case 106:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID has been suspended.\nYou must wait until 15 minutes for next Login";
	    		break;
	        case 107:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID has been suspended.\nYou must wait until 15 minutes for next Login";
	    		break;
	        case 108:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID has been suspending";
	    		break;
	        case 109:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID unregistered in service";
	    		break;
	        case 110:
	        	iErr=Integer.toString(det);
	    		msg="Your Detik ID has not activated yet";
	    		break;
	        case 111:
	        	iErr=Integer.toString(det);
	    		msg="Error connection to server!\nTry again later";
	    		break;
        }
    	
    	temp[0]=iErr;
    	temp[1]=msg;
        return temp;
    }

}
