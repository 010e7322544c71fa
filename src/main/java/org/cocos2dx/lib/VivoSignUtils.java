/*
 * Builds a signature string from a parameter map and an app key using MD5.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VivoSignUtils {
	// vivo's order signature: the non-empty values but the signature's own, by key, then the app key's md5
	public static String getVivoSign(HashMap<String, String> params, String appKey) {
		List<String> keys = new ArrayList<>(params.keySet());
		// Natural String order, so uppercase letters sort before lowercase; the test's keys come
		// out as appId, cpOrderNumber, extInfo, notifyUrl, orderAmount, productDesc, productName.
		Collections.sort(keys);
		
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if(value == null || value.isEmpty() || key.equals("signature") || key.equals("signMethod"))
				continue;
			if(sb.length() > 0)
				sb.append('&');
			sb.append(key).append('=').append(value);
		}
		// Example: {b=2, a=1, c=""} with key k hashes "a=1&b=2&" + md5(k); if every pair is
		// skipped, the hashed string starts with "&".
		sb.append('&').append(MD5.getStringDigest(appKey));
		
		return MD5.getStringDigest(sb.toString());
	}
}
