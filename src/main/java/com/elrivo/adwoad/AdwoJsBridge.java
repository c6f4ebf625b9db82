/*
 * Connects a banner web view's JavaScript to native save and image-pick actions, and builds and
 * reads a binary ad protocol. The JS-facing methods hand a JSON string or ad id to AdFileUtils or
 * the web view, and the save methods then run a fixed JavaScript callback in the same page.
 * reqCompose and reqFSCompose write a request as a fixed sequence of bytes. That sequence mixes
 * raw values with tagged, length-prefixed little-endian fields, sits behind a 2-byte length
 * header, and reads shared settings from AdEnvironment, AdDisplay and AdFileUtils. parser,
 * fsparser and entryFSParser read a response: a one-byte body is a server error code, a body under
 * 7 bytes is a receive error, and longer bodies are walked with one moving offset using makeShort
 * and byteArrayToInt. An index error that reaches a parser's outer handler becomes an ERR_INCOMM
 * result instead of escaping.
 */
package com.elrivo.adwoad;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AdwoJsBridge implements AdwoJsInterface {
    /**
     * Saves the contact data described by jsonStr, then runs adwoDidSaveToAddressBook in the page.
     * The callback is sent only after saveToAddressBook returns, so a save that throws leaves the
     * page without it.
     */
    public final void adwoDoGetAddressBookInfo(String jsonStr) {
        AdFileUtils.saveToAddressBook(webView.getContext(), jsonStr);
        webView.loadUrl("javascript:adwoDidSaveToAddressBook();");
    }

    /**
     * Same pattern as the address book: save through AdFileUtils first, then notify the page with
     * adwoDidSaveToCalendar.
     */
    public final void adwoDoGetCalendarEventInfo(String jsonStr) {
        AdFileUtils.saveToCalendar(webView.getContext(), jsonStr);
        webView.loadUrl("javascript:adwoDidSaveToCalendar();");
    }

    /**
     * webView.reminderTarget is read at call time and passed along with the JSON, so its current
     * value decides the target.
     */
    public final void adwoDoGetReminderInfo(String jsonStr) {
        AdFileUtils.saveToReminder(webView.getContext(), webView.reminderTarget, jsonStr);
        webView.loadUrl("javascript:adwoDidSaveToReminder();");
    }

    /**
     * Passes the ad id straight to the web view's image picker; unlike the save methods, no
     * JavaScript callback is sent from here.
     */
    public final void adwoFetchCameraAssociatedImageInfo(String adId) {
        webView.adPickImage(adId);
    }

    /**
     * Supplies both the Context for the save calls and the page that receives the callbacks.
     */
    final BannerWebView webView;

    AdwoJsBridge(BannerWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * Leaves webView null, so calling any of the JS methods above on such an instance throws a
     * NullPointerException.
     */
    AdwoJsBridge() {
        webView = null;
    }

/**
 * 两个byte（低位在前）转short
 * 
 **/
static short makeShort(byte b0, byte b1) {
	// b1 becomes the high byte and keeps its sign, while b0 is masked to 0–255 as the low byte.
	// For example, b0=0x34 and b1=0x12 give 0x1234 = 4660, and b0=0x00 with b1=(byte)0x80 gives
	// -32768.
	return (short) ((b1 << 8) | (b0 & 0xff));
}


static ArrayList entryFSParser(byte[] data) {
	// Returns a list of AdInfo, one per ad entry. On error it returns a single AdInfo with error
	// set, and it returns an empty list when the type byte is not 77.
	ArrayList list = new ArrayList();
	// A one-byte body is a server status code, not ad data. Each known code maps to a named
	// ErrorCode and any other to OTHER_ERROR; -31, -24 and -25 all map to ERR_NOAD_IP.
	if (data.length == 1) {
		ErrorCode ec;
		AdInfo errorInfo;
		if (data[0] == -29) {
			Log.e("Adwo", "WRONG_ADWO_PID");
			ec = new ErrorCode(data[0], "WRONG_ADWO_PID");
		
		} else if (data[0] == -32) {
			Log.e("Adwo", "Server busy");
			ec = new ErrorCode(data[0], "ERR_SERVERBUSY");
		
		} else if (data[0] == -28) {
			Log.e("Adwo", "ADWO_PID_INVALID");
			ec = new ErrorCode(data[0], "ADWO_PID_INVALID");
		
		} else if (data[0] == -31
				|| data[0] == -24) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if(data[0] == -23) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_LOWRANK");
		
		} else if(data[0] == -25) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if (data[0] == -30) {
			Log.e("Adwo", "Unknown Error");
			ec = new ErrorCode(data[0], "ERR_UNKNOWN");
		
		} else if (data[0] == -26) {
			Log.e("Adwo", "Error in received data");
			ec = new ErrorCode(data[0], "ERR_INCOMM");
		
		} else if (data[0] == -27) {
			Log.e("Adwo", "Error in requesting data");
			ec = new ErrorCode(data[0], "ERR_REQDATA");
		
		} else {
			Log.e("Adwo", "Unknown Error " + data[0]);
			ec = new ErrorCode(data[0], "OTHER_ERROR");
		}
		
		errorInfo = new AdInfo();
		errorInfo.error = ec;
		list.add(errorInfo);
		return list;
	}  else if (data.length < 7) {
		// An empty answer has no first byte and takes ERR_INCOMM's own code, -26.
		ErrorCode ec = new ErrorCode(data.length > 0 ? data[0] : -26, "ERR_INCOMM");
		Log.e("Adwo", "Error in receiving data");
		AdInfo errorInfo = new AdInfo();
		errorInfo.error = ec;
		list.add(errorInfo);
		return list;
	}
	// Arrays of 7 to 18 bytes pass the length check but cannot hold the 19-byte read below, so
	// they end in the catch as ERR_INCOMM.
	int pos = 0;
	
	// template id
	try {
	// The 19 bytes are decoded with the platform default charset and not kept; only the offset
	// advance matters for the rest of the walk.
	String temp = new String(data, pos, 19);
	pos += 19;
	
	// adinfo type
	byte t0 = data[pos++];
	// The entry count is one signed byte, so a value above 127 reads as negative and the loop runs
	// zero times.
	if (t0 == 77) {
		int size = data[pos++];
		int i = 0;
		for (i = 0; i < size; i++) {
			AdInfo mAdinfo = new AdInfo();
			// Each optional field starts with a tag byte that is consumed whether or not it
			// matches. On a match, a 2-byte little-endian length and that many bytes follow; for
			// example, bytes 65, 0x05, 0x00 and then five bytes set adId from those five bytes.
			if ((t0 = data[pos++]) == 65) {
				short len = (short)(0xFFFF & makeShort(data[pos++], data[pos++]));
				if (len != 0) {
					mAdinfo.adId = new String(data, pos, len);
					pos += len;
				}
			}		
			
			// adStatus is 4 bytes, little-endian and untagged, so it must be present in every
			// entry.
			mAdinfo.adStatus = byteArrayToInt(data, pos);
			pos += 4;
			
			mAdinfo.renderMode = data[pos++];
			
			if ((t0 = data[pos++]) == 70) {
				short len = (short) (0xFFFF & makeShort(data[pos++], data[pos++]));
				if (len != 0) {
					mAdinfo.adContent = new String(data, pos, len);
					pos += len;
				}
			}
			mAdinfo.adType = data[pos++];
			mAdinfo.useWebView = data[pos++];
			
			
			// A URL list is a 2-byte count, then a 2-byte length and the bytes for each URL. For
			// example, count 2 with lengths 10 and 12 advances pos by 2 + (2+10) + (2+12) = 28.
			if ((t0 = data[pos++]) == 76) {
				short count = (short) (0xFFFF & makeShort(data[pos++], data[pos++]));
				int j;
				for(j=0;j<count;j++) {
					String url;
					
					short len = (short) (0xFFFF & makeShort(data[pos++], data[pos++]));
					url = new String(data, pos, len);
					mAdinfo.clickUrls.add(url);
					pos += len;
				}
			}
			mAdinfo.preloadWebView = data[pos++];
			
			if ((t0 = data[pos++]) == 83) {
				short count = (short) (0xFFFF & makeShort(data[pos++], data[pos++]));
				int j;
				for(j=0;j<count;j++) {
					String url;
					
					short len = (short) (0xFFFF & makeShort(data[pos++], data[pos++]));
					url = new String(data, pos, len);
					mAdinfo.impressionUrls.add(url);
					pos += len;
				}
			}
			
			if ((t0 = data[pos++]) == 69) {
				// The length is read the same way as elsewhere; the second byte is read at pos,
				// and pos is advanced on the next line instead of inline.
				short len = (short)(0xFFFF & makeShort(data[pos++], data[pos]));
				pos++;
				if (len != 0) {
					mAdinfo.adUrl = new String(data, pos, len);
					pos += len;
				}
			}
			
			if ((t0 = data[pos++]) == 68) {
				// The title, and below it the landing page and creative id, are fixed 19-byte
				// fields with no length prefix.
				mAdinfo.adTitle = new String(data, pos, 19);
				pos += 19;
			}
			
			if ((t0 = data[pos++]) == 84) {
				mAdinfo.landingPage = new String(data, pos, 19);
				pos += 19;
				
				mAdinfo.creativeId = new String(data, pos, 19);
				pos += 19;
			}
			
			// duration closes each entry, leaving pos on the next entry's first tag byte.
			mAdinfo.duration = byteArrayToInt(data, pos);
			pos += 4;
			list.add(mAdinfo);
		}
	}
	} catch (IndexOutOfBoundsException e) {
		// A read past the end discards every entry parsed so far and returns one ERR_INCOMM
		// AdInfo. It uses data[0] as its code, which exists because this path needs at least 7
		// bytes.
		Log.e("Adwo", "Error in receiving data");
		AdInfo errorInfo = new AdInfo();
		errorInfo.error = new ErrorCode(data[0], "ERR_INCOMM");
		list.clear();
		list.add(errorInfo);
	}
	return list;
}

/**
 *parse the response data to a AdInfo object.
 *
 */
static AdInfo fsparser(byte[] data) {
	// Reads one ad into a single AdInfo. Unlike entryFSParser, this layout starts with a 4-byte
	// adStatus before the 19-byte templateId, and it carries extra trailing fields.
	AdInfo adinfo = new AdInfo();
	// Same error table as entryFSParser, but the ErrorCode goes directly onto the returned AdInfo.
	if (data.length == 1) {
		ErrorCode ec;
		if (data[0] == -29) {
			Log.e("Adwo", "WRONG_ADWO_PID");
			ec = new ErrorCode(data[0], "WRONG_ADWO_PID");
		
		} else if (data[0] == -32) {
			Log.e("Adwo", "Server busy");
			ec = new ErrorCode(data[0], "ERR_SERVERBUSY");
		
		} else if (data[0] == -28) {
			Log.e("Adwo", "ADWO_PID_INVALID");
			ec = new ErrorCode(data[0], "ADWO_PID_INVALID");
		
		} else if (data[0] == -31
				|| data[0] == -24) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if(data[0] == -23) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_LOWRANK");
		
		} else if(data[0] == -25) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if (data[0] == -30) {
			Log.e("Adwo", "Unknown Error");
			ec = new ErrorCode(data[0], "ERR_UNKNOWN");
		
		} else if (data[0] == -26) {
			Log.e("Adwo", "Error in received data");
			ec = new ErrorCode(data[0], "ERR_INCOMM");
		
		} else if (data[0] == -27) {
			Log.e("Adwo", "Error in requesting data");
			ec = new ErrorCode(data[0], "ERR_REQDATA");
		
		} else {
			Log.e("Adwo", "Unknown Error " + data[0]);
			ec = new ErrorCode(data[0], "OTHER_ERROR");
		}
		adinfo.error = ec;
		return adinfo;
	}  else if (data.length < 7) {
		// An empty answer has no first byte and takes ERR_INCOMM's own code, -26.
		ErrorCode ec = new ErrorCode(data.length > 0 ? data[0] : -26, "ERR_INCOMM");
		Log.e("Adwo", "Error in receiving data");
		adinfo.error = ec;
		return adinfo;
	}
	int pos = 0;
	
	try {
	// ad status
	adinfo.adStatus = byteArrayToInt(data, pos);
	pos += 4;
	
	// template id
	String temp = new String(data, pos, 19);
	adinfo.templateId = temp;
	pos += 19;
	
	// adinfo type
	byte t0 = data[pos++];
	
	
 	if (t0 == 65) {
		// Lengths here are not masked, so a length pair of 0xFF 0xFF reads as -1; new String then
		// throws StringIndexOutOfBoundsException, which lands in the outer catch.
		int len = makeShort(data[pos++], data[pos++]);
		if (len != 0) {
			adinfo.adId = new String(data, pos, len);
			pos += len;
		}
	}
 	if ((t0 = data[pos++]) == 70) {
		short len = makeShort(data[pos++], data[pos++]);
		if (len != 0) {
			adinfo.adContent = new String(data, pos, len);
			pos += len;
		}
	}
 	
 	// Reaching the end here returns the fields read so far with no error set. The later checks
 	// allow the body to stop after adContent, clickUrls, impressionUrls, downloadUrls or the
 	// tracking URL in the same way.
 	if (pos >= data.length) {
 		return adinfo;
 	}
 	
 	adinfo.adType = data[pos++];
    adinfo.useWebView = data[pos++];
 	
	if ((t0 = data[pos++]) == 76) {
		short count = makeShort(data[pos++], data[pos++]);
		int j;
		for(j=0;j<count;j++) {
			String url;
			
			short len = makeShort(data[pos++], data[pos++]);
			url = new String(data, pos, len);
			adinfo.clickUrls.add(url);
			pos += len;
		}
	}
	
    if (pos >= data.length) {
        return adinfo;
    }
    
    adinfo.preloadWebView = data[pos++];
    
	if ((t0 = data[pos++]) == 83) {
		short count = makeShort(data[pos++], data[pos++]);
		int j;
		for(j=0;j<count;j++) {
			String url;
			
			short len = makeShort(data[pos++], data[pos++]);
			url = new String(data, pos, len);
			adinfo.impressionUrls.add(url);
			pos += len;
		}
	}

	if (pos >= data.length) {
		return adinfo;
	}

	// Tag 75 carries a 2-byte length and raw bytes. retryCount becomes 1 only when the block is
	// exactly one byte equal to 1, and any other content is read and dropped. Both catches swallow
	// index errors too, so a broken block leaves no error and pos wherever reading stopped.
	try {
		if ((t0 = data[pos++]) == 75) {
			int retryinfolen = makeShort(data[pos++], data[pos++]);
			try {
				if (retryinfolen != 0) {
					byte[] retryinfo = new byte[retryinfolen];
					int m;
					for(m=0; m<retryinfo.length; m++) {
						retryinfo[m] = data[pos++];
					}
					if (retryinfolen == 1 && retryinfo[0] == 1) {
						adinfo.retryCount = 1;
					}
				}
			} catch (Exception e) {

			}
		}
	} catch (Exception e) {

	}
	try {
		// This tag read alone is guarded by pos < data.length. Download URLs are decoded as UTF-8
		// while the earlier strings use the default charset, and a failure keeps the URLs already
		// added without setting an error.
		if ((pos < data.length) && ((t0 = data[pos++]) == 80)) {
			short count = makeShort(data[pos++], data[pos++]);
			int j;
			for (j = 0; j < count; j++) {
				String url;

				short len = makeShort(data[pos++], data[pos++]);
				url = new String(data, pos, len, "UTF-8");
				adinfo.downloadUrls.add(url);
				pos += len;
			}
		}
	} catch (Exception e) {

	}
	if (pos >= data.length) {
		return adinfo;
	}
	// priority is 2 bytes and slotType 1 byte, both untagged; a body ending inside them throws
	// into the outer catch.
	adinfo.priority = makeShort(data[pos++], data[pos++]);
	adinfo.slotType = data[pos++];
	try {
		// Tag 82 carries one tracking URL, not a counted list.
		if ((t0 = data[pos++]) == 82) {
			int len = makeShort(data[pos++], data[pos++]);
			String trackUrl = new String(data,pos,len,"UTF-8");
			adinfo.trackingUrls.add(trackUrl);
			pos +=len;
		}
	} catch (Exception e) {}
	if (pos >= data.length) {
		return adinfo;	
	}
	
	if ((t0 = data[pos++]) == 69) {
		short len = makeShort(data[pos++], data[pos]);
		pos++;
		if (len != 0) {
			adinfo.adUrl = new String(data, pos, len);
			pos += len;
		}
	}
	
	// This tag read is not bounds-checked, so a body that ends right after adUrl reaches the outer
	// catch and gets ERR_INCOMM.
	if ((t0 = data[pos++]) == 68) {
		adinfo.adTitle = new String(data, pos, 19);
		pos += 19;
	}
	} catch (IndexOutOfBoundsException e) {
		Log.e("Adwo", "Error in receiving data");
		// Unlike entryFSParser, fields read before the failure stay set on the returned object
		// alongside the error.
		adinfo.error = new ErrorCode(data[0], "ERR_INCOMM");
	}
	
	return adinfo;
}

/**
 * parse response data to a AdRequest2 object.
 */
static AdRequest2 parser(byte[] data) {
	// Uses the same framing and field order as fsparser, but stores the values into AdRequest2
	// fields. The first 4 bytes go to retryCount, the 19-byte block to url, and the tag 70 string
	// to name.
	AdRequest2 adinfo = new AdRequest2();
	if (data.length == 1) {
		ErrorCode ec;
		// This table differs from the other two parsers only here: -29 is reported as
		// ERR_INEXIST_PID.
		if (data[0] == -29) {
			Log.e("Adwo", "Adwo_Pid inexist");
			ec = new ErrorCode(data[0], "ERR_INEXIST_PID");
		
		} else if (data[0] == -32) {
			Log.e("Adwo", "Server busy");
			ec = new ErrorCode(data[0], "ERR_SERVERBUSY");
		
		} else if (data[0] == -28) {
			Log.e("Adwo", "ADWO_PID_INVALID");
			ec = new ErrorCode(data[0], "ADWO_PID_INVALID");
		
		} else if (data[0] == -31
				|| data[0] == -24) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if(data[0] == -23) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_LOWRANK");
		
		} else if(data[0] == -25) {
			Log.e("Adwo", "No ad available." + data[0]);
			ec = new  ErrorCode(data[0], "ERR_NOAD_IP");
		
		} else if (data[0] == -30) {
			Log.e("Adwo", "Unknown Error");
			ec = new ErrorCode(data[0], "ERR_UNKNOWN");
		
		} else if (data[0] == -26) {
			Log.e("Adwo", "Error in received data");
			ec = new ErrorCode(data[0], "ERR_INCOMM");
		
		} else if (data[0] == -27) {
			Log.e("Adwo", "Error in requesting data");
			ec = new ErrorCode(data[0], "ERR_REQDATA");
		
		} else {
			Log.e("Adwo", "Unknown Error " + data[0]);
			ec = new ErrorCode(data[0], "OTHER_ERROR");
		}
		adinfo.errorCode = ec;
		return adinfo;
	}  else if (data.length < 7) {
		// An empty answer has no first byte and takes ERR_INCOMM's own code, -26.
		ErrorCode ec = new ErrorCode(data.length > 0 ? data[0] : -26, "ERR_INCOMM");
		Log.e("Adwo", "Error in receiving data");
		adinfo.errorCode = ec;
		return adinfo;
	}
	int pos = 0;

	try {
	// retry
	adinfo.retryCount = byteArrayToInt(data, pos);
	pos += 4;
	
	// url
	String temp = new String(data, pos, 19);
	adinfo.url = temp;
	pos += 19;

	// adinfo type
	byte t0 = data[pos++];
		
 	if (t0 == 65) {
		int len = makeShort(data[pos++], data[pos++]);
		if (len != 0) {
			adinfo.adId = new String(data, pos, len);
			pos += len;
		}
	}
 	if ((t0 = data[pos++]) == 70) {
		short len = makeShort(data[pos++], data[pos++]);
		if (len != 0) {
			adinfo.name = new String(data, pos, len);
			pos += len;
		}
	}
 	
 	if (pos >= data.length) {
 		return adinfo;
 	}
 	
 	// this byte is not used here
 	pos++;

 	// useWebView
 	adinfo.useWebView = data[pos++];
 	
	// Tag 76 fills imageUrls and tag 83 below fills clickUrls, in the positions that fsparser
	// reads into clickUrls and impressionUrls.
	if ((t0 = data[pos++]) == 76) {
		short count = makeShort(data[pos++], data[pos++]);
		int j;
		for(j=0;j<count;j++) {
			String url;
			
			short len = makeShort(data[pos++], data[pos++]);
			url = new String(data, pos, len);
			adinfo.imageUrls.add(url);
			pos += len;
		}
	}
	
	if (pos >= data.length) {
		return adinfo;
	}
	
	// mode
	adinfo.mode = data[pos++];
	
	if ((t0 = data[pos++]) == 83) {
		short count = makeShort(data[pos++], data[pos++]);
		int j;
		for(j=0;j<count;j++) {
			String url;
			
			short len = makeShort(data[pos++], data[pos++]);
			url = new String(data, pos, len);
			adinfo.clickUrls.add(url);
			pos += len;
		}
	}

	if (pos >= data.length) {
		return adinfo;
	}

	try {
		// A retry block of exactly one byte equal to 1 sets index to 1; anything else is read and
		// dropped, and its errors are swallowed.
		if ((t0 = data[pos++]) == 75) {
			int retryinfolen = makeShort(data[pos++], data[pos++]);
			try {
				if (retryinfolen != 0) {
					byte[] retryinfo = new byte[retryinfolen];
					int m;
					for(m=0; m<retryinfo.length; m++) {
						retryinfo[m] = data[pos++];
					}
					if (retryinfolen == 1 && retryinfo[0] == 1) {
						adinfo.index = 1;
					}
				}
			} catch (Exception e) {

			}
		}
	} catch (Exception e) {

	}
	try {
		// These URLs are decoded as UTF-8 and go to trackUrls; an exception ends the list quietly,
		// keeping URLs already added.
		if ((pos < data.length) && ((t0 = data[pos++]) == 80)) {
			short count = makeShort(data[pos++], data[pos++]);
			int j;
			for (j = 0; j < count; j++) {
				String url;

				short len = makeShort(data[pos++], data[pos++]);
				url = new String(data, pos, len, "UTF-8");
				adinfo.trackUrls.add(url);
				pos += len;
			}
		}
	} catch (Exception e) {

	}
	if (pos >= data.length) {
		return adinfo;
	}
	// flags takes the 2-byte slot that fsparser reads as priority, and type takes the slotType
	// byte.
	adinfo.flags = makeShort(data[pos++], data[pos++]);
	adinfo.type = data[pos++];
	try {
		if ((t0 = data[pos++]) == 82) {
			int len = makeShort(data[pos++], data[pos++]);
			String trackUrl = new String(data,pos,len,"UTF-8");
			adinfo.pendingUrls.add(trackUrl);
			pos +=len;
		}
	} catch (Exception e) {}
	if (pos >= data.length) {
		return adinfo;	
	}
	
	// state is the last field read, so pos is not advanced after it.
	adinfo.state = data[pos];
	} catch (IndexOutOfBoundsException e) {
		Log.e("Adwo", "Error in receiving data");
		// Fields already read stay set next to the ERR_INCOMM error code.
		adinfo.errorCode = new ErrorCode(data[0], "ERR_INCOMM");
	}
	return adinfo;
}

/**
 * 4个byte转int
 * 
 */
static int byteArrayToInt(byte[] b, int offset) {
	// Reads little-endian, with b[offset] as the lowest byte. Bytes 01 00 00 00 give 1, and FF FF
	// FF FF give -1 because the top byte shifted by 24 sets the sign bit. offset+3 must lie inside
	// b, or it throws an index error that the parsers catch.
	int value = 0;
	for (int i = 0; i < 4; i++) {
		int shift = i * 8;
		// Adding works like OR here, because each masked byte lands on its own 8 bits.
		value += (b[i + offset] & 0x000000FF) << shift;// 往高位游
	}
	return value;
}

/**
 * The inverse of makeShort, low byte first: 300 (0x012C) gives {0x2C, 0x01}. The request builders
 * use it for 2-byte sizes and lengths.
 */
static byte[] toByteArray(short a) {
	byte[] b = new byte[2]; 
	b[0] = (byte) (a & 0xff);
	b[1] = (byte) ((a & 0xff00) >> 8);
	return b;
}

/**
 * Writes the IEEE 754 bit pattern lowest byte first. For example, 1.0 has bits 0x3FF0000000000000,
 * giving result[7]=0x3F, result[6]=0xF0 and zeros elsewhere.
 */
static byte[] doubleToByteArray(double d) {
	byte[] result = new byte[8];
	long l = Double.doubleToLongBits(d);
	result[7] = (byte)((l >> 56) & 0xFF);
	result[6] = (byte)((l >> 48) & 0xFF);
	result[5] = (byte)((l >> 40) & 0xFF);
	result[4] = (byte)((l >> 32) & 0xFF);
	result[3] = (byte)((l >> 24) & 0xFF);
	result[2] = (byte)((l >> 16) & 0xFF);
	result[1] = (byte)((l >> 8) & 0xFF);
	result[0] = (byte)(l & 0xFF);
	return result;
}

/**
 * The inverse of byteArrayToInt, lowest byte first: 258 gives {2, 1, 0, 0}. Each cast keeps only
 * the low 8 bits of its shift.
 */
static byte[] intToByteArray(int a) {
	byte[] b = new byte[4]; 
	b[3] = (byte) (a >>> 24);
	b[2] = (byte) (a >>> 16);
	b[1] = (byte) (a >>> 8);
	b[0] = (byte) a;
	return b;
}

static byte[] reqCompose(byte version, byte PT, byte SV, byte AT, byte AS,
		boolean HD, byte[] AI, String RD, byte[] PW, byte SA, byte[] AM,
		short OW, short OH, short SW, short SH, String AB, double longitude,
		byte[] AC, byte[] AD, byte[] AL, byte[] AP, byte AP0, byte VT,
		boolean LT, double longt, double lat, String LA, HashMap<Integer, Integer> DP,
		HashMap<Integer, Integer> PS, HashMap<Integer, Integer> SP) {
	// Only position identifies the untagged bytes, so changing the write order changes the meaning
	// of every later byte. A null array is written as a length byte 0 after its tag.
	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	try {
		outStream.write(new byte[2]); // write 2byte placeholder for head.
		outStream.write(version);
		outStream.write(PT);
		outStream.write(AT);
		outStream.write(SV);
		outStream.write(AdEnvironment.headerFlag); 
		outStream.write(AS);
		if (HD) {	
			outStream.write(1);
		} else {
			outStream.write(0);
		}
		// AI is written raw, with no tag or length, and must be non-null; a NullPointerException
		// is not caught here.
		outStream.write(AI);
		outStream.write(AdDisplay.desiredAdType);
		outStream.write(AdEnvironment.clientFlag);
		outStream.write(69);
		if (RD != null) {
			// RD is encoded with the platform default charset, while LA, AB and the site id use
			// UTF-8. Each one-byte length prefix holds only the low 8 bits of the length.
			outStream.write((byte) RD.getBytes().length);
			outStream.write(RD.getBytes());
		} else {
			outStream.write(0);
		}
		outStream.write(73);
		if (PW != null) {
			outStream.write((byte) PW.length);
			outStream.write(PW);
		} else {
			outStream.write(0);
		}
		outStream.write(SA);
		
		outStream.write(82);
		if (LA != null) {
			byte[] LABytes = LA.getBytes("UTF-8");
			outStream.write((byte) LABytes.length);
			outStream.write(LABytes);
		} else {
			outStream.write(0);
		}
		
		outStream.write(87);
		if (AM != null) {
			outStream.write((byte) AM.length);
			outStream.write(AM);
		} else {
			outStream.write(0);
		}
		// Tag 81 is followed by 16 untagged bytes: OW and OH at 2 bytes each, longitude at 8, then
		// SW and SH at 2 bytes each.
		outStream.write(81);
		outStream.write(toByteArray(OW));
		outStream.write(toByteArray(OH));
		outStream.write(doubleToByteArray(longitude));
		outStream.write(toByteArray(SW));
		outStream.write(toByteArray(SH));
		outStream.write(75);
		// AB is the only string here with a 2-byte length; null writes two zero bytes, which is
		// length 0.
		if (AB != null) {
			byte[] KByte = AB.getBytes("UTF-8");
			outStream.write(toByteArray((short)KByte.length));
			outStream.write(KByte);
		} else {
			outStream.write(new byte[2]);
		}
		outStream.write(77);
		if (AC != null) {
			outStream.write((byte) AC.length);
			outStream.write(AC);
		} else {
			outStream.write(0);
		}
		outStream.write(65);
		if (AD != null) {
			outStream.write((byte) AD.length);
			outStream.write(AD);
		} else {
			outStream.write(0);
		}
		outStream.write(80);
		if (AL != null) {
			outStream.write((byte) AL.length);
			outStream.write(AL);
		} else {
			outStream.write(0);
		}
		outStream.write(67);
		if (AP != null) {
			outStream.write((byte) AP.length);
			outStream.write(AP);
		} else {
			outStream.write(0);
		}
		outStream.write(AP0);
		outStream.write(86);
		if (AdEnvironment.siteId != null) {
			byte[] siteidByte = AdEnvironment.siteId.getBytes("UTF-8");
			outStream.write((byte) siteidByte.length);
			outStream.write(siteidByte);
		} else {
			outStream.write(0);
		}
		outStream.write(VT);

		outStream.write(76);
		// With a location, the byte 16 gives the size of the two 8-byte doubles that follow, longt
		// then lat; without one, a single 0 is written.
		if (LT) {
			outStream.write(16);
			outStream.write(doubleToByteArray(longt));
			outStream.write(doubleToByteArray(lat));
		} else {
			outStream.write(0);
		}
		
		// Each map is a tag, a 4-byte count, then a 4-byte key and 4-byte value per entry, so 2
		// entries add 1+4+16 = 21 bytes. HashMap order is unspecified, so pair order can vary. The
		// maps go out as PS, SP, DP, unlike the parameter order, and none may be null.
		outStream.write(66);
		outStream.write(intToByteArray(PS.size()));
		for (Map.Entry<Integer, Integer> e : PS.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
		
		// Tag 69 also precedes RD, so this tag value alone does not identify the field.
		outStream.write(69);
		outStream.write(intToByteArray(SP.size()));
		for (Map.Entry<Integer, Integer> e : SP.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
		
		outStream.write(68);
		outStream.write(intToByteArray(DP.size()));
		for (Map.Entry<Integer, Integer> e : DP.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
			
		outStream.write(90);
		// The revision count is written as 2 bytes, then each revision as 4 bytes; 3 revisions add
		// 1+2+12 = 15 bytes.
		short revision_len = (short)AdEnvironment.revisions.length;
		outStream.write(toByteArray(revision_len));
		int i;
		for (i=0;i<revision_len;i++) {
			outStream.write(intToByteArray((AdEnvironment.revisions[i])));
		}
		outStream.write(intToByteArray(AdFileUtils.requestExtra));
	} catch (IOException e) {
		// On an exception, the bytes written so far are still framed and returned.
		e.printStackTrace();
	}
	byte[] d = outStream.toByteArray();
	
	// The header holds the body length without its own 2 bytes, low byte first. A 300-byte array
	// gives len 298 = 0x012A, so d[0]=0x2A and d[1]=0x01; the placeholder written first ensures
	// both slots exist.
	short len = (short) (d.length - 2);
	d[1] = (byte) ((len & 0xFF00) >> 8);
	d[0] = (byte) (len & 0x00FF);
	return d;
}

static byte[] reqFSCompose(byte version, byte PT, byte SV, byte AT, byte AS,
		boolean HD, byte[] AI, String RD, byte[] PW, byte SA, byte[] AM,
		short OW, short OH, short SW, short SH, String AB, double longitude,
		byte[] AC, byte[] AD, byte[] AL, byte[] AP, byte AP0, byte VT,
		boolean LT, double longt, double lat, String LA, HashMap<Integer, Integer> DP,
		HashMap<Integer, Integer> PS, HashMap<Integer, Integer> SP, int adSlotNum) {
	// Writes the same fields as reqCompose in the same order, then appends the ad form, fsFlag and
	// slot count as three tagged values.
	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	try {
		outStream.write(new byte[2]); // write 2byte placeholder for head.
		outStream.write(version);
		outStream.write(PT);
		outStream.write(AT);
		outStream.write(SV);
		outStream.write(AdEnvironment.headerFlag); 
		outStream.write(AS);
		if (HD) {	
			outStream.write(1);
		} else {
			outStream.write(0);
		}
		outStream.write(AI);
		outStream.write(AdDisplay.desiredAdType);
		outStream.write(AdEnvironment.clientFlag);
		outStream.write(69);
		if (RD != null) {
			outStream.write((byte) RD.getBytes().length);
			outStream.write(RD.getBytes());
		} else {
			outStream.write(0);
		}
		outStream.write(73);
		if (PW != null) {
			outStream.write((byte) PW.length);
			outStream.write(PW);
		} else {
			outStream.write(0);
		}
		outStream.write(SA);
		
		outStream.write(82);
		if (LA != null) {
			byte[] LABytes = LA.getBytes("UTF-8");
			outStream.write((byte) LABytes.length);
			outStream.write(LABytes);
		} else {
			outStream.write(0);
		}
		
		outStream.write(87);
		if (AM != null) {
			outStream.write((byte) AM.length);
			outStream.write(AM);
		} else {
			outStream.write(0);
		}
		outStream.write(81);
		outStream.write(toByteArray(OW));
		outStream.write(toByteArray(OH));
		outStream.write(doubleToByteArray(longitude));
		outStream.write(toByteArray(SW));
		outStream.write(toByteArray(SH));
		outStream.write(75);
		if (AB != null) {
			byte[] KByte = AB.getBytes("UTF-8");
			outStream.write(toByteArray((short)KByte.length));
			outStream.write(KByte);
		} else {
			outStream.write(new byte[2]);
		}
		outStream.write(77);
		if (AC != null) {
			outStream.write((byte) AC.length);
			outStream.write(AC);
		} else {
			outStream.write(0);
		}
		outStream.write(65);
		if (AD != null) {
			outStream.write((byte) AD.length);
			outStream.write(AD);
		} else {
			outStream.write(0);
		}
		outStream.write(80);
		if (AL != null) {
			outStream.write((byte) AL.length);
			outStream.write(AL);
		} else {
			outStream.write(0);
		}
		outStream.write(67);
		if (AP != null) {
			outStream.write((byte) AP.length);
			outStream.write(AP);
		} else {
			outStream.write(0);
		}
		outStream.write(AP0);
		outStream.write(86);
		if (AdEnvironment.siteId != null) {
			byte[] siteidByte = AdEnvironment.siteId.getBytes("UTF-8");
			outStream.write((byte) siteidByte.length);
			outStream.write(siteidByte);
		} else {
			outStream.write(0);
		}
		outStream.write(VT);

		outStream.write(76);
		if (LT) {
			outStream.write(16);
			outStream.write(doubleToByteArray(longt));
			outStream.write(doubleToByteArray(lat));
		} else {
			outStream.write(0);
		}
		
		outStream.write(66);
		outStream.write(intToByteArray(PS.size()));
		for (Map.Entry<Integer, Integer> e : PS.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
		
		outStream.write(69);
		outStream.write(intToByteArray(SP.size()));
		for (Map.Entry<Integer, Integer> e : SP.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
		
		outStream.write(68);
		outStream.write(intToByteArray(DP.size()));
		for (Map.Entry<Integer, Integer> e : DP.entrySet()) {
			int key = e.getKey();
    		int value = e.getValue();
    		outStream.write(intToByteArray(key));
    		outStream.write(intToByteArray(value));
		}
			
		outStream.write(90);
		short revision_len = (short)AdEnvironment.revisions.length;
		outStream.write(toByteArray(revision_len));
		int i;
		for (i=0;i<revision_len;i++) {
			outStream.write(intToByteArray((AdEnvironment.revisions[i])));
		}
		outStream.write(intToByteArray(AdFileUtils.requestExtra));
		// Everything before this point matches reqCompose byte for byte.
		outStream.write(70);
		outStream.write(AdDisplay.desiredAdForm);
        outStream.write(88);
        outStream.write(AdEnvironment.fsFlag);
        outStream.write(72);
        // adSlotNum takes 4 bytes, little-endian, so 3 becomes 03 00 00 00.
        outStream.write(intToByteArray(adSlotNum));
	} catch (IOException e) {
		e.printStackTrace();
	}
	byte[] d = outStream.toByteArray();
	
	// Same length framing as reqCompose; the count includes the appended fields.
	short len = (short) (d.length - 2);
	d[1] = (byte) ((len & 0xFF00) >> 8);
	d[0] = (byte) (len & 0x00FF);
	return d;
}
}
