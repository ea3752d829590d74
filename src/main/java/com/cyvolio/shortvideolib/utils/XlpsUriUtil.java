package com.cyvolio.shortvideolib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * url编码辅助类
 *
 */
public abstract class XlpsUriUtil {

	/**
	 * Uri的URI组件编码（UTF-8）
	 */
	public static String encodeURIComponent(String in) {
		return encodeURIComponent(in, "UTF-8");
	}

	/**
	 * 生成迅雷链接: thunder:// + Base64("AA" + url + "ZZ")
	 */
	public static String encodeToThunderUrl(String url) {
		String thunderUrl = null;
		if (!TextUtils.isEmpty(url)) {
			StringBuilder sb = new StringBuilder();
			sb.append("thunder://");
			String surl = "AA" + url.trim() + "ZZ";
			String base64Url = null;
			try {
				// NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the
				// link.
				base64Url = Base64.encodeToString(surl.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				// This fallback encodes with the platform default charset.
				base64Url = Base64.encodeToString(surl.getBytes(), Base64.NO_WRAP);
			}
			sb.append(base64Url);
			thunderUrl = sb.toString();
		}
		return thunderUrl;
	}

	/**
	 * Uri的URI组件编码
	 * 
	 * @param enc
	 *            编码格式
	 */
	public static String encodeURIComponent(String in, String enc) {
		String out = in;
		if (TextUtils.isEmpty(in) == false) {
			try {
				out = XlpsPercentEncoding.encode(in, enc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				out = null;
			}
		}
		return out;
	}

	/**
	 * Uri的URI编码
	 */
	public static String encodeURI(String in) {
		String out = in;
		if (TextUtils.isEmpty(in) == false) {
			try {
				out = XlpsPercentEncoding.encodeURI(in);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				out = null;
			}
		}
		return out;
	}

	/**
	 * Uri的URI组件解码，依次尝试UTF-8、GBK、UTF-16、ISO-8859-1
	 * @param in
	 *            已经编码的url
	 */
	public static String decodeURLEncoding(String in) {
		// Input with no '%' is returned as is, without trying any charset.
		if (TextUtils.isEmpty(in) == false && in.contains("%")) {
			try {
				// The next charset is tried only when the previous one raises
				// UnsupportedEncodingException. Any other exception reaches the outer catch, which
				// returns the input undecoded.
				try {
					return XlpsPercentEncoding.decode(in, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					try {
						return XlpsPercentEncoding.decode(in, "GBK");
					} catch (UnsupportedEncodingException ue) {
						try {
							return XlpsPercentEncoding.decode(in, "UTF-16");
						} catch (UnsupportedEncodingException uee) {
							try {
								return XlpsPercentEncoding.decode(in, "ISO-8859-1");
							} catch (UnsupportedEncodingException ui) {
								return in;
							}
						}
					}
				}
			} catch (Exception e) {
				return in;
			}
		}
		return in;
	}

	/**
	 * Uri的URI解码
	 */
	public static String decodeURI(String in, String enc) {
		String out = in;
		if (TextUtils.isEmpty(in) == false) {
			try {
				out = XlpsPercentEncoding.decodeURI(in, enc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				out = null;
			}
		}
		return out;
	}

	public static String urlEncode(String url) {
		return urlEncode(url, "UTF-8");
	}

	public static String urlEncode(String url, String charsetName) {
		String result = null;
		if (url == null) {
			return null;
		}
		try {
			// Form encoding turns spaces into "+".
			result = URLEncoder.encode(url, charsetName);
		} catch (Exception e) {
		}
		return result;
	}

	public static String urlDecode(String url) {
		return urlDecode(url, "UTF-8");
	}

	public static String urlDecode(String url, String charsetName) {
		String result = null;
		if (url == null) {
			return null;
		}
		try {
			// An invalid charset or a malformed '%' sequence throws, which leaves result null.
			result = URLDecoder.decode(url, charsetName);
		} catch (Exception e) {
		}
		return result;
	}

	public static String parseUriQueryString(String uri) {
		String ret = null;
		// The do/while(false) lets the null check break out to the single return.
		do {
			if (uri == null) {
				break;
			}

			// The fragment is cut off first, so a '?' inside it is ignored. For example,
			// "p?x=1#f?y" yields "x=1".
			int begin = uri.indexOf("#");
			if (begin != -1) {
				uri = uri.substring(0, begin);
			}
			begin = uri.indexOf("?");
			if (begin != -1) {
				// A trailing "?" gives "", and no "?" gives null.
				ret = uri.substring(begin + 1);
			}
		} while (false);

		return ret;
	}

	public static List<String[]> parseEncodedUriQueryParameters(final String uri) {
		final String queryString = parseUriQueryString(uri);
		if (TextUtils.isEmpty(queryString) == false) {
			final List<String[]> ret = new ArrayList<String[]>();
			final int queryStringLength = queryString.length();
			int start = 0;
			int amp = 0;
			int equal = 0;
			int end = 0;
			do {

				// Each pass handles one segment from start to the next '&' (or to the end).
				// Tracing "a=1&b&=c": start 0 gives ["a","1"]; start 4 finds '=' at 6, past end 5,
				// so it yields ["b",""]; start 6 has '=' at start, so that segment is skipped.
				amp = queryString.indexOf('&', start);
				end = (amp != -1) ? amp : queryStringLength;
				equal = queryString.indexOf('=', start);

				if (equal > end || equal == -1) {
					equal = end;
				}
				// Segments with an empty key, including empty segments from "&&", are dropped.
				if (equal > start) {
					final String[] pair = new String[2];
					pair[0] = queryString.substring(start, equal);
					// When equal equals end the segment has no '=', so the value is "". Keys and
					// values are kept still encoded.
					pair[1] = (equal == end) ? ("") : (queryString.substring(equal + 1, end));
					ret.add(pair);
				}
				if (amp == -1) {
					break;
				}
				start = amp + 1;
			} while (true);
			return ret;
		}
		// Null is returned when there is no query or the query is empty.
		return null;
	}

}
