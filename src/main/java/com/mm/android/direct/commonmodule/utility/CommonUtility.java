/*
 * Static helpers shared by the app's screens: unit conversion, enabling and fading views, tap
 * debouncing, creating and deleting files and directories on external storage, edition-dependent
 * feature and alarm lists, OEM module setup, and loading a menu item list from an XML raw
 * resource. Each edition check compares two string literals, so it always takes the same branch.
 * Several helpers reach the activity hosting a fragment and call its refresh or flag methods. Tap
 * timing is kept in static fields. The deletion helpers call each other recursively to clear
 * directory trees.
 */
package com.mm.android.direct.commonmodule.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtility {
	/**
	 * Time of the last call to isFastClick, in milliseconds. It is updated on every call,
	 * including rapid ones.
	 */
	private static long lastClickTime;
	/**
	 * Time of the last tap that isRapidTap accepted. Rejected taps leave it unchanged.
	 */
	private static long lastTapTime;
	public static String usernameParam = "username=";

	private static String productType = null;
	public static int dipToPx(Context context, float dp) {
		if (context == null) {
			return 0;
		}

		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up for positive values. For example, density
		// 1.5 and dp 3 give 4.5 + 0.5 = 5.0, which becomes 5 px rather than 4.
		int px = (int) (density * dp + 0.5f);

		return px;
	}

	public static View getContentView(Activity activity) {
		// android.R.id.content wraps whatever setContentView installed, so its first child is the
		// activity's own layout root.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		return contentParent.getChildAt(0);
	}

	public static String getEditionName(Context context) {
		// Of these literal comparisons only "Pad".equals("Pad") holds, so productType becomes
		// "plus".
		if ("Plus".equals("Pad") || "EasyViewerPlus".equals("Pad") || "Pad".equals("Pad") || "PadLite".equals("Pad")) {
			productType = "plus";
		} else if ("Lite".equals("Pad") ||"EasyViewerLite".equals("Pad")) {
			productType = "lite";
		}
		return productType;
	}

	public static void refreshHostActivity(Fragment fragment) {
		// Hosts other than these two activities are left untouched.
		Activity activity = fragment.getActivity();
		if (activity instanceof CCTVMainActivity) {
			CCTVMainActivity mainActivity = (CCTVMainActivity) activity;
			mainActivity.refresh();
		} else if (activity instanceof DoorActivity) {
			DoorActivity doorActivity = (DoorActivity) activity;
			doorActivity.refresh();
		}
	}

	public static void setMainActivityFlag(Fragment fragment, boolean isNeedRefreshNameList) {
		// Precondition: the fragment must be attached to a CCTVMainActivity. Any other host makes
		// this cast throw ClassCastException.
		CCTVMainActivity activity = (CCTVMainActivity) fragment.getActivity();
		activity.setMainFlag(isNeedRefreshNameList);
	}

	public static void setViewEnabledWithFade(View view, boolean isEnable) {
		if (isEnable) {
			view.setEnabled(isEnable);
			view.clearAnimation();
		} else {
			// A zero-duration alpha animation with fillAfter leaves the view drawn at half opacity
			// at once. The enable branch calls clearAnimation, which restores full opacity.
			Animation anim = new AlphaAnimation(1.0f, 0.5f);
			anim.setDuration(0);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			view.startAnimation(anim);
			view.setEnabled(isEnable);
		}
	}

	public static void setViewsSelected(boolean isSelected, View... views) {
		for (View v : views) {
			v.setSelected(isSelected);
		}
	}

	public static boolean isRapidTap() {
		long currentTime = System.currentTimeMillis();

		// Taps within 500 ms of the last accepted tap count as rapid and do not move the reference
		// time. Example: taps at 0, 300 and 600 ms give false, true, false.
		if (currentTime - lastTapTime < 500) {
			return true;
		}

		lastTapTime = currentTime;
		return false;
	}

	public static boolean saveBitmap(Bitmap m,String filePath){
		boolean result = false;
		FileOutputStream b = null;
		File file=null;
		// When external storage is not mounted, nothing is written and false is returned.
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			// For "/sdcard/a/b.jpg" the last '/' is at index 9, so pathParent is "/sdcard/a/".
			// Keeping the trailing slash lets createDirectories create the last folder too. A path
			// with no '/' gives an empty parent, and createDirectories returns false without
			// creating anything.
			int end = filePath.lastIndexOf('/');
			String pathParent = filePath.substring(0, end+1);
			if(createDirectories(null, pathParent))
			{
			}
			file =new File(filePath);
			try {
				b = new FileOutputStream(file);
				// JPEG at quality 100. A null bitmap or a failed compress removes the partly
				// written file so no empty image is left behind.
				if (m != null && m.compress(Bitmap.CompressFormat.JPEG, 100, b)) {
					result = true;
				} else {
					if(file!=null){
						file.delete();
					}
				}

			} catch (FileNotFoundException e) {
				// Any failure while opening or writing removes the file before the error is
				// logged.
				if(file!=null && !file.delete());
				e.printStackTrace();
			} catch (Exception e) {
				if(file!=null && !file.delete());
				e.printStackTrace();
			}finally{
				if (null != b)
					try {
						b.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		return result;
	}

	/**
	 * Creates one path segment per call, then recurses on the rest with the new directory as the
	 * root. Only segments followed by '/' are created. For "a/b", "a" is created, but the
	 * recursion on "b" finds no slash and returns false. So a trailing name without a slash is
	 * treated as a file name.
	 */
	public static boolean createDirectories(File rootDir, String dir) {

		int index = dir.indexOf("/");
		boolean result = false;
		// A string with no '/' at all creates nothing and reports false.
		if (index == -1) {
			return result;
		}

		if (index == 0) {
			dir = dir.substring(index + 1, dir.length());
			index = dir.indexOf("/");
			// An absolute path starts at the file system root, not the working directory.
			if (null == rootDir) rootDir = new File("/");
		}

		result = true;

		String subDir = dir.substring(0, index);

		if (null == rootDir) {
			rootDir = new File(subDir);
		} else {
			rootDir = new File(rootDir.getPath() + "/" + subDir);
		}

		if (!rootDir.exists()) {
			// An existing directory counts as success. A failed mkdir stops the descent into
			// deeper segments.
			result = rootDir.mkdir();
		}
		if (result) {
			// Recurse only when characters remain after this slash. "x/" stops here after creating
			// "x".
			if (index < (dir.length() - 1)) {
				createDirectories(rootDir,
						dir.substring(index + 1, dir.length()));
			}
		}

		return result;
	}

	public static boolean isNameValid(String usrName) {
		boolean result = false;
		// Any single character from this ASCII and full-width punctuation set makes the name
		// invalid. An empty string has no match and is valid.
		Pattern pattern = Pattern
				.compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher matcher = pattern.matcher(usrName);
		if (matcher.find()) {
			return result;
		}
		result = true;
		return result;
	}

	public static int getEditionNameResId(Context context) {
		int editionName = 0;
		// Only the "Pad" comparison holds, so the result is R.string.gDMSSHD.
		if ("Lite".equals("Pad")) {
			editionName = R.string.gDMSSLite;
		} else if ("Plus".equals("Pad")) {
			editionName = R.string.gDMSSPlus;
		} else if ("EasyViewerLite".equals("Pad") ){
			editionName = R.string.EasyviewerLite;
		} else if ("EasyViewerPlus".equals("Pad")){
			editionName = R.string.EasyViewerPro;
		} else if ("Pad".equals("Pad")) {
			editionName = R.string.gDMSSHD;
		}else if ("PadLite".equals("Pad")) {
            editionName = R.string.gDMSSHDLite;
        }
		return editionName;
	}

	public static String getUsernamePrefix() {
		// Returns the shared mutable static, so any assignment to usernameParam changes what
		// callers get here.
		return usernameParam;
	}

	public static void setDoorActivityFlag(Fragment fragment,
			boolean isNeedRefreshNameList) {
		// Precondition: the host must be a DoorActivity, or this cast throws.
		DoorActivity activity = (DoorActivity) fragment.getActivity();
		activity.setDoorFlag(isNeedRefreshNameList);
	}

	public static boolean isMainActivityFlagSet(Fragment fragment){
		boolean mainflag = false;
		Activity activity = fragment.getActivity();
		// Hosts other than CCTVMainActivity report false.
		if (activity instanceof CCTVMainActivity) {
			mainflag = ((CCTVMainActivity) activity).isMainFlag();
		}
		
		return mainflag;
	}
	
	public static boolean deleteFileOrDirectory(String filePath) {
		File file = new File(filePath);
		// A missing path returns false without touching anything.
		if (file.exists()) {
			if (file.isFile()) {
				return deleteFile(filePath);
			} else {
				return deleteDirectory(filePath);
			}
		} else {
			return false;
		}
	}

	public static boolean isPadLite() {
		if ("PadLite".equals("Pad")) {
		    return true;
		}
		return false;
	}

	public static boolean isDoorFlagSet(Fragment fragment){
		boolean doorflag = false;
		Activity activity = fragment.getActivity();
		if (activity instanceof DoorActivity) {
			doorflag = ((DoorActivity) activity).isDoorFlag();
		}
		return doorflag;

	}
	
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		File file = new File(filePath);
		// Directories and missing paths return false. Use deleteFileOrDirectory or deleteDirectory
		// for folders.
		if (file.isFile() && file.exists()) {
			result = file.delete();
		}
		return result;
	}

	/**
	 * Cached by getAlarmTypes but rebuilt on every call, so it always reflects the current
	 * door-alarm setting.
	 */
	private static String[] alarmTypes = null;
	public static String[] getAlarmTypes(Context context) {
		if ("Plus".equals("Pad") 
				|| "EasyViewerPlus".equals("Pad") 
				|| "Pad".equals("Pad")
                || "PadLite".equals("Pad")) {
			// The branch above is taken because "Pad".equals("Pad"). With door alarms enabled,
			// type "10" is left out of the list.
			if (OEMMoudle.instance().isEnableDoorAlarm()) {
				alarmTypes = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "101", "102" };
			} else {
				alarmTypes = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "101", "102" };
			}
		}else if ("Lite".equals("Pad") || "EasyViewerLite".equals("Pad")){
			if (OEMMoudle.instance().isEnableDoorAlarm()) {
				alarmTypes = new String[] { "1", "2", "3", "4", "6", "8", "9", "101", "102" };
			} else {
				alarmTypes = new String[] { "1", "2", "3", "4", "6", "8", "9", "10", "101", "102" };
			}
		}
		return alarmTypes;
	}

	public static void initEnvironment(Context context) {
		// Builds "<external storage>/snapshot/video/". The trailing slash lets createDirectories
		// create "video" as well.
		StringBuilder sb = new StringBuilder(Environment
				.getExternalStorageDirectory().getPath());
		sb.append("/snapshot/video/");
		createDirectories(null, sb.toString());

		// configureOEM fills the OEM module singleton used later by getAlarmTypes and others.
		configureOEM(context);
	}

	public static void refreshAlarmActivity(Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity instanceof AlarmActivity) {
			AlarmActivity mainActivity = (AlarmActivity) activity;
			mainActivity.refresh();
		}
	}


	public static boolean deleteDirectoryContents(String path) {
		boolean result = false;
		// A separator is appended so the path always denotes the directory itself.
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File directoryFile = new File(path);
		if (directoryFile.exists() && directoryFile.isDirectory()) {
			// Files and subfolders are removed in listing order. The first failure stops the loop,
			// so later entries remain and false is returned. The directory itself is kept.
			File[] files = directoryFile.listFiles();
			if (null!= files) {
				result = true;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						result = deleteFile(files[i].getAbsolutePath());
						if (!result) {
							break;
						}
					} else {
						result = deleteDirectory(files[i].getAbsolutePath());
						if (!result) {
							break;
						}
					}
				}
			}else {
				// A null listing, such as an unreadable directory, is reported as success with
				// nothing deleted.
				result = true;
			}
			if (result) {
				result = true;
			}			
		}		
		
		// Returns false when the path does not exist or is not a directory.
		return result;
	}

	private static Toast toast = null;
	
	public static String getVideoFeatureList() {
		StringBuilder videoFeature = new StringBuilder();
		
		if ("Plus".equals("Pad") 
                || "EasyViewerPlus".equals("Pad") 
                || "Pad".equals("Pad")
                || "PadLite".equals("Pad")
                ) {
			videoFeature.append("SmartTrack,");
			videoFeature.append("PTZ,");
			videoFeature.append("Zoom,");
			videoFeature.append("Focus,");
			videoFeature.append("Rotate,");
			videoFeature.append("Playback,");
			videoFeature.append("FishEye,");
			videoFeature.append("ColorSetting,");
			videoFeature.append("AlarmOut,");
			videoFeature.append("NetAdapt,");
			videoFeature.append("Wiper,");
			// The list is comma-separated with no trailing comma.
			videoFeature.append("LightSound");
		}else if ("Lite".equals("Pad") || "EasyViewerLite".equals("Pad")) {
			videoFeature.append("SmartTrack,");
			videoFeature.append("PTZ,");
			videoFeature.append("Zoom,");
			videoFeature.append("Focus,");
			videoFeature.append("Rotate,");
			videoFeature.append("Playback,");
			videoFeature.append("FishEye,");
			videoFeature.append("ColorSetting,");
			videoFeature.append("AlarmOut,");
			videoFeature.append("NetAdapt,");
			videoFeature.append("Wiper,");
			videoFeature.append("LightSound");
		}
		return videoFeature.toString();
	}

	public static String getAlarmFeatureList() {
		StringBuilder alarmFeature = new StringBuilder();
		
		if ("Plus".equals("Pad") 
                || "EasyViewerPlus".equals("Pad") 
                || "Pad".equals("Pad")
                || "PadLite".equals("Pad")) {
			alarmFeature.append("IVS,");
			alarmFeature.append("ThermalImage,");
			alarmFeature.append("CamMasking,");
			alarmFeature.append("Defocus,");
			alarmFeature.append("FaceDetect,");
			alarmFeature.append("AudioDetect,");
			alarmFeature.append("HddAlarm,");
			alarmFeature.append("VoltageTest,");
			alarmFeature.append("NetworkAlarm,");
			alarmFeature.append("SensorAlarm,");
			alarmFeature.append("LowPowerAlarm,");
		}else if ("Lite".equals("Pad") || "EasyViewerLite".equals("Pad")) {
			alarmFeature.append("IVS,");
			alarmFeature.append("ThermalImage,");
			alarmFeature.append("CamMasking,");
			alarmFeature.append("Defocus,");
			alarmFeature.append("FaceDetect,");
			alarmFeature.append("AudioDetect,");
			alarmFeature.append("HddAlarm,");
			alarmFeature.append("VoltageTest,");
            alarmFeature.append("NetworkAlarm,");
            alarmFeature.append("SensorAlarm,");
			// Unlike the video list, this one ends with a trailing comma after "LowPowerAlarm".
			alarmFeature.append("LowPowerAlarm,");
		}
		return alarmFeature.toString();
	}
	
	public static void configureOEM(Context context) {
		OEMMoudle.instance().setSenderID("YOUR_SENDER_ID");
		OEMMoudle.instance().setApiKey("YOUR_API_KEY");
		OEMMoudle.instance().setIdentifier("KV");
		OEMMoudle.instance().setIsIdentifier("true");
		// Door alarms are enabled here, which makes getAlarmTypes return the lists without "10".
		OEMMoudle.instance().setEnableDoorAlarm(true);
		if ("Lite".equals("Pad")) {
			OEMMoudle.instance().setIsOSVersion("false");
		}else if ("Plus".equals("Pad")) {
			OEMMoudle.instance().setIsOSVersion("true");
		}else if ("Pad".equals("Pad")) {
			// Only the "Pad" branch matches, so the OS-version flag is "true".
			OEMMoudle.instance().setIsOSVersion("true");
		}else if ("PadLite".equals("Pad")) {
            OEMMoudle.instance().setIsOSVersion("false");
		}else if ("EasyViewerLite".equals("Pad")) {
			OEMMoudle.instance().setIsOSVersion("true");
		}else if ("EasyViewerPlus".equals("Pad")) {
			OEMMoudle.instance().setIsOSVersion("true");
		}
		// RegionHelper supplies the device's country code. A null result takes the else branch.
		String region = RegionHelper.getCountryCode(context);
		if (region != null
				&& (region.equals("CA") || region.equals("US")
						|| isPadLite()) ){
			OEMMoudle.instance().setNeedCloudAccount(false);
		} else {
			OEMMoudle.instance().setNeedCloudAccount(false);
		}
	}
	/**
	 * Clears the contents first, then removes the now-empty directory. If any entry cannot be
	 * deleted, the directory is kept and false is returned. This mutual recursion with
	 * deleteDirectoryContents is what walks nested trees.
	 */
	private static boolean deleteDirectory(String dir) {
		boolean result = false;
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);

		if (deleteDirectoryContents(dir)) {
			result = dirFile.delete();
			if (result) {
				result = true;
			}
		}
		return result;
	}

	//获取应用名称
	public static String getAppName(Context context) {
		String appName = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the "app_name" entry from the application's manifest meta-data. An empty
			// string is returned if the package lookup fails.
			appName = info.metaData.getString("app_name");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static boolean hasEnoughStorage(){
		boolean enough = false;
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free space is available blocks times block size, in bytes.
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		long AvailableSpare = freeBlocks * blockSize;

		//预留30M空间
		if (AvailableSpare > 20*1024*1024*1.5){
			enough = true;
		}

		return enough;
	}

	public static Animation createFadeAnimation() {
		// This is the same half-opacity fade as setViewEnabledWithFade, but it runs over 100 ms
		// instead of instantly.
		Animation anim = new AlphaAnimation(1.0f, 0.5f);
		anim.setDuration(100);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		return anim;
	}

	//获取版本名称
	public static String getVersionName(Context context) {
		// If the package lookup fails, this literal is returned instead of the manifest
		// versionName.
		String versionName = "2.60";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static List<Map<String, Object>> loadItemList(final Context context) {
		final List<Map<String, Object>> result = new ArrayList<>();
		// A single map is filled by the child-element listeners of the current item. It is copied
		// when the item ends, because the same instance is reused for every item.
		final Map<String, Object> currentItem = new HashMap<String, Object>();
		// Item ids are kept only if they appear in this edition's alarm type list. A null list
		// keeps every item.
		final String[] enabledTypes = getAlarmTypes(context.getApplicationContext());

		RootElement root = new RootElement("items");
		Element itemElement = root.getChild("item");
		itemElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				if(null!=enabledTypes){
					boolean bFind=false;
					for(int i=0;i<enabledTypes.length;i++){
						// ids are stored as Integer and compared by their decimal text. For
						// example, with door alarms enabled, an item with id 10 matches nothing
						// and is dropped.
						if(enabledTypes[i].equals(currentItem.get("id").toString())){
							bFind=true;
							break;
						}
					}
					if(bFind){
						result.add(new HashMap<String, Object>(currentItem));
					}

				}else{
					result.add(new HashMap<String, Object>(currentItem));
				}
			}
		});

		Element imageElement = itemElement.getChild("image");;
		imageElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String s) {
				// With a null type argument, getIdentifier expects the text to name the resource
				// fully, such as type/name. It returns 0 when nothing matches.
				int ImageId = context.getResources().getIdentifier(s, null, context.getPackageName());
				currentItem.put("image", ImageId);
			}
		});

		Element titleElement = itemElement.getChild("title");
		titleElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String s) {
				int titleId = context.getResources().getIdentifier(s, null, context.getPackageName());
				String title = context.getString(titleId);
				currentItem.put("title", title);
			}
		});
		Element iId = itemElement.getChild("id");
		iId.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String s) {
				// A non-numeric id throws NumberFormatException, which the outer catch rethrows as
				// RuntimeException.
				currentItem.put("id",Integer.parseInt(s));
			}
		});
		try {
			int resourceID = AppSession.getInstance().getResourceId();
			// Listeners must be attached before Xml.parse runs, so the optional selectedimg
			// handler is registered here, ahead of parsing.
			if(AppSession.getInstance().isSelectedImageEnabled()){
				Element selectedImageElement = itemElement.getChild("selectedimg");
				selectedImageElement.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String s) {
						int ImageId = context.getResources().getIdentifier(s, null, context.getPackageName());
						currentItem.put("selectedimg", ImageId);
					}
				});
			}
			InputStream in = context.getResources().openRawResource(resourceID);
			try {
				// Parsing is synchronous, so result is complete when parse returns. The finally
				// block closes the stream even if parsing throws.
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a bad resource id or malformed XML, is surfaced as an
			// unchecked exception instead of a partial list.
			throw new RuntimeException(e);
		}

		return result;
	}

	public static boolean isFastClick() {
		boolean result;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Unlike isRapidTap, every call resets the reference time. A steady stream of clicks 300
		// ms apart is therefore reported as fast on every click after the first.
		if ( timeD < 500) {
			lastClickTime = time;
			LogHelper.d("fast","快速点击",null);
			result = true;
		} else {
			LogHelper.d("fast","正常点击",null);
			lastClickTime = time;
			result = false;
		}
		return result;
	}
}
