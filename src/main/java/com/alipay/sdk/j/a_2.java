/*
 * Gathers device identifiers and environment facts for the SDK. One shared instance is built on
 * the first call to a(Context), and it reads the device ID, subscriber ID and Wi-Fi MAC address
 * once; the getters a() and b() then replace missing IDs with fifteen zeros. The static helpers
 * report the active network type, an eight-character short device ID built from the cached
 * instance, and the current locale string.
 */
package com.alipay.sdk.j;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class a_2 {
	// IMEI
	private String c_3;
	// IMSI
	private String b;
	// Wi-Fi MAC address
	public String a;
	
	private static a_2 d;

	/**
	 * The instance is created on the first call and reused afterwards, so contexts passed on later
	 * calls are ignored.
	 */
	public static a_2 a(Context context) {
		if ( null == d ) {
			d = new a_2(context);
		}
		
		return d;
	}
		
	private a_2(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE);

			// If any step here throws, the fields after it stay unset, and the getters later fall
			// back to zeros.
			this.a(telephonyManager.getDeviceId());

			this.b = telephonyManager.getSubscriberId();
			
			if ( null != this.b ) {
				// Pads with zeros and then cuts to 15 characters, so "46001" becomes
				// "460010000000000" and a longer value keeps its first 15.
				this.b = (this.b + "000000000000000").substring(0, 15);
			}
			
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			
			this.a = wifiManager.getConnectionInfo().getMacAddress();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// Runs even after an exception, so the MAC field is never left empty.
			if ( TextUtils.isEmpty(this.a) ) {
				this.a = "00:00:00:00:00:00";
			}
		}
	}
	
	// IMSI, or fifteen zeros when unknown
	public final String a() {
		if ( TextUtils.isEmpty(this.b) )
			this.b = "000000000000000";

		return this.b;
	}

	// IMEI, or fifteen zeros when unknown
	public final String b() {
		if (TextUtils.isEmpty(this.c_3))
			this.c_3 = "000000000000000";

		return this.c_3;
	}
	
	// Stores the IMEI with non-digits replaced by '0', padded to 15 characters
	private void a(String imei) {
		if ( null != imei ) {
			byte[] bytes = imei.getBytes();
			
			for ( int i = 0; i < bytes.length; ++i ) {
				// Each byte outside '0'..'9' becomes '0'. For example "A1B2" gives "0102", which
				// is then padded to "010200000000000".
				if ( bytes[i] < '0' || bytes[i] > '9' ) {
					bytes[i] = '0';
				}
			}
			
			imei = (new String(bytes) + "000000000000000").substring(0, 15);
		}
		
		this.c_3 = imei;
	}
	
	/**
	 * 获取当前网络类型。
	 * 
	 * @param context
	 *            上下文。
	 * 
	 * @return 当前网络类型。
	 */
	public static c b(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		try {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Mobile networks are classified by subtype through c.a; no active network, another
			// network type or an exception all give NONE.
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return c.a(networkInfo.getSubtype());
			} else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return c.WIFI;
			}
		} catch (Exception e) {

		}

		return c.NONE;
	}
	
	/**
	 * 获取短设备ID
	 */
	public static String c(Context context) {
		a_2 deviceInfo = a_2.a(context);
		
		String imei = deviceInfo.b();
		
		String info = imei + "|";
		String imsi = deviceInfo.a();
		
		if ( TextUtils.isEmpty(imsi) ) {
			info += "000000000000000";
		} else {
			info += imsi;
		}
		
		// b() always returns 15 characters, so the eight kept are the first eight of the IMEI, and
		// the IMSI part never reaches the result.
		return info.substring(0, 8);
	}
	
	public static String d(Context context) {
		if ( null == context ) {
			return "";
		}

		try {
			// Any failure while reading the configuration yields "".
			return context.getResources().getConfiguration().locale.toString();
		} catch ( Throwable t ) {
		
		}
		
		return "";
	}

}
