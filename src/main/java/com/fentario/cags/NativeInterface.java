package com.fentario.cags;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NativeInterface
{
	/**
	 * Tries each source in turn, and an exception from any source is ignored.
	 */
	public static String getUniqueHardwareId()
	{
		String id = "";
		if (id == "") { try { id = Settings.Secure.getString(com.april.NativeInterface.Activity.getContentResolver(), Settings.Secure.ANDROID_ID); } catch (Throwable e) {} }
		if (TextUtils.isEmpty(id)) { try { id = Build.DEVICE; } catch (Throwable e) {} }
		if (TextUtils.isEmpty(id)) { try { id = Build.MODEL; } catch (Throwable e) {} }
		if (TextUtils.isEmpty(id)) { try { id = Build.PRODUCT; } catch (Throwable e) {} }
		if (TextUtils.isEmpty(id)) { id = "android_unique_hardware_id"; }
		return id;
	}
	
	final static private String NookRateMePrefix = "nookapps://details?ean=";
	
	/**
	 * For URLs with the store prefix, the view intent becomes a shop action named after the URI
	 * host. It carries no data URI, and the text after the prefix is passed as an extra.
	 */
	public static void openUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		
		if (url.startsWith(NookRateMePrefix))
		{
			String ean = url.replace(NookRateMePrefix, "");
			intent.setAction("com.bn.sdk.shop."+uri.getHost());
			intent.setData(null);
			intent.putExtra("product_details_ean", ean);
		}
		com.april.NativeInterface.Activity.startActivity(intent);
	}
	
	public static boolean ForceFullVersion = false;
}
