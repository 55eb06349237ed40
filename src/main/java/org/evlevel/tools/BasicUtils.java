/*
 * Static Android helpers for version lookup, screen size and dp conversion, toasts, PNG assets,
 * reflection, a persisted device id, width-based string cutting, a root check and small searches.
 * Most methods stand alone; getAssetsFiles produces the paths that the asset image methods open,
 * while showToast(int) and getDeviceKey delegate to their siblings.
 */
package org.evlevel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evlevel.tools.string.StringUtils;

public class BasicUtils {
	/**
	 * Returns null if the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 두자릿수
	 */
	public static String doubleString(int num) {
		// Pads only single-digit values: 5 gives 05, while 12 stays 12.
		return (num < 10) ? "0" + num : "" + num;
	}

	public static void printTask(Context ctx, String tag) {
		Log.i(tag,"------------------------------------------");
	}

	/**
	 * 현재 디스플레이 사이즈확인
	 * @param ctx
	 * @return
	 */
	public static int getDeviceSizeWith(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceSizeHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showToast(Context ctx, int strID) {
		String str = ctx.getResources().getString(strID);
		showToast(ctx, str);
	}

	public static void showToast(Context ctx, String str) {
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 지정된 단위의 dp를 pixel단위로 변환함
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int getDipToPixel(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * asset에 저장되어 있는 파일목록을 구한다.
	 * 
	 * @param context
	 * @param dir
	 * @param maxCount
	 * @return Images Path List , error of null returns
	 */
	public static ArrayList<String> getAssetsFiles(Context context, String dir, int maxCount) {
		ArrayList<String> imgList = new ArrayList<String>();
		String[] list = null;
		try {
			// Returns null when listing fails or gives no array, unlike the empty list returned
			// when nothing matches.
			list = context.getAssets().list(dir);
			if (list == null) return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		for (String s : list) {
			// The whole name must end in .png, case-sensitively. Each hit is returned as dir/name.
			// A positive maxCount stops the scan after that many hits, while zero or less means no
			// limit.
			if (s.matches(".+\\.png")) {
				imgList.add(dir + "/" + s);
				if (maxCount > 0 && imgList.size() >= maxCount) break;
			}
		}
		return imgList;
	}

	/**
	 * asset에 저장되어 있는 파일목록을 구한다.
	 * 
	 * @param context
	 * @param imgList
	 * @param dir
	 * @param maxCount
	 * @return Images Path List
	 */
	public static ArrayList<String> getAssetsFiles(Context context, ArrayList<String> imgList, String dir, int maxCount) {
		// A null or empty list is replaced by a new one, while a non-empty one is appended to in
		// place, so callers must use the returned list.
		if (imgList == null || imgList.size() == 0) {
			imgList = new ArrayList<String>();
		}
		ArrayList<String> newList = getAssetsFiles(context, dir, maxCount);
		for (int i = 0; i < newList.size(); i++) {
			imgList.add(newList.get(i));
		}
		return imgList;
	}

	/**
	 * asset에 저장되어 있는 파일목록을 이미지배열로 구하기
	 * 
	 * @param context
	 * @param dir
	 * @param maxCount
	 * @return drawable bitmap list
	 */
	public static ArrayList<Bitmap> getAssetsImages(Context context, String dir, int maxCount) {
		ArrayList<Bitmap> drawableList = new ArrayList<Bitmap>();
		try {
			ArrayList<String> imgList = getAssetsFiles(context, dir, maxCount);
			// An IOException ends the loop, so the result holds only the bitmaps decoded before
			// it; a file that cannot be decoded adds a null entry.
			for (int i = 0; i < imgList.size(); i++) {
				InputStream istr = context.getAssets().open(imgList.get(i));
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				drawableList.add(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawableList;
	}

	/**
	 * imgList에 저장되어 있던 파일들에 오브젝트화 하여 리스트를 반환한다.
	 * 
	 * @param context
	 * @param imgList
	 * @return Bitmap List, if error of null returned
	 */
	public static ArrayList<Bitmap> getAssetsImages(Context context, ArrayList<String> imgList) {
		// Unlike the directory version, null or empty input gives null rather than an empty list.
		if (imgList == null || imgList.size() == 0) {
			return null;
		}
		ArrayList<Bitmap> drawableList = new ArrayList<Bitmap>();
		Bitmap bitmap = null;
		try {
			for (int i = 0; i < imgList.size(); i++) {
				InputStream istr = context.getAssets().open(imgList.get(i));
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				drawableList.add(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawableList;
	}

	/**
	 * asset에 저장되어 있는 이미지위치를 받아서 이미지(bitmap)로 반환한다.
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static Bitmap getAssetsImage(Context context, String path) {
		Bitmap bitmap = null;
		// Returns null for a null path, a missing asset or undecodable data.
		if (path == null) {
			return null;
		}
		try {
			InputStream istr = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 2차원 벡터를 덤프한다.
	 * @param vector
	 */
	public static void debugVector(Vector<String[]> vector) {
		if( vector == null ) return;
		for( String[] arr : vector ) {
			int size = arr.length;
			String str = "";
			for( int i=0; i<size; i++){
				str += arr[i] + ", \t";
			}
			System.out.println(str);
		}
	}

	/**
	 * 출력용
	 * @param map
	 */
	public static void debugMap(HashMap<String, String> map) {
		String str = "";
		Set<String> keys = map.keySet();
		for(String key : keys){
			str += key + ":" + map.get(key) + "\n";
		}
		System.out.println(str);
	}

	/**
	 * 클래스에서 필드를 값으로 변환해서 반환
	 * @param cls
	 * @param fieldname
	 * @return
	 */
	public static int getResourceField(Class<?> cls, String fieldname){
		int val = 0;
		// Returns 0 for a null class or a null or blank name, and also when the field is missing
		// or inaccessible, since those exceptions are caught.
		if( cls != null && fieldname != null && !"".equals( fieldname.trim() )){
			try {
				Field field = cls.getField(fieldname);
				// Passing null reads a static field; a field whose value is not an Integer throws
				// ClassCastException, which is not caught.
				val = (Integer) field.get(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	/**
	 * 첫줄만 가져오기
	 * @param p
	 * @return
	 */
	public static String getFirstLine(String p) {
		// The delimiter set is backslash and newline, so either one splits; the first non-blank
		// token is returned trimmed. For example, two spaces, newline, Hello world gives Hello
		// world, and all-blank input gives an empty string.
		StringTokenizer tokens = new StringTokenizer(p, "\\\n");
		while (tokens.hasMoreElements()) {
			String pre = tokens.nextToken();
			if (pre == null || "".equals(pre.trim())) continue;
			return pre.trim();
		}
		return "";
	}
	
	/**
	 * 디바이스 아이디를 반환한다.
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		String key = sharedPreferences.getString("uuid", null);
		// A random UUID is made on the first call and saved under uuid in the private pref file,
		// so later calls return the same value until app data is cleared.
		if (StringUtils.isNullOrEmpty(key)) {
			key = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("uuid", key).apply();
		}
		return key;
	}

	/**
	 * 디바이스 아이디를 반환한다.
	 * @param context
	 * @return
	 */
	public static String getDeviceKey(Context context) {
		return getDeviceId(context);
	}

	public static String getDeviceIdOld(Context context) {
		return null;
	}

	/**
	 * 멀티바이트 문자 한 글자는 2, 그 외 문자 한 글자는 1로 세어 자른다.
	 * @param str
	 * @param bp
	 * @return
	 */
	public static String strCut(String str, String bp, int cutLength, int beforePos, boolean tag, boolean drawDot) {
		if (tag) {
			Pattern p = Pattern.compile("<(/?)([^<>]*)?>", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(str);
			str = m.replaceAll("");
		}
		str = str.replaceAll("&amp;", "&");
		// Removes carriage returns, newlines, &nbsp; and the two-character sequence !/ so they
		// take no width.
		str = str.replaceAll("(!/|\r|\n|&nbsp;)", "");
		String charset = "";
		try {
			charset = "UTF-8";

			// Width is counted on the UTF-8 bytes: a byte with the high bit set counts as a
			// three-byte character of width 2, and any other byte counts as width 1.
			byte[] strBuff = str.getBytes(charset);
			int startPos = 0;
			int startBPos = 0;
			int curLength = 0;
			int curBPos = 0;
			int index = -1;

			int fbp = 0;
			// When bp is given, the cut starts about beforePos width units before its first
			// occurrence; if bp is absent the index is 0 and the cut starts at the beginning.
			if (bp != null && !bp.equals("")) {
				if (str.indexOf(bp) != -1) {
					index = str.indexOf(bp);
				} else {
					index = 0;
				}
				String subStr = str.substring(0, index);
				// MS949 gives one byte per ASCII character and two per Hangul character, so this
				// count matches the width rule of the loops below; a negative result is clamped to
				// 0.
				fbp = subStr.getBytes("MS949").length - beforePos;
			}
			if (fbp < 0) fbp = 0;
			int len = strBuff.length;
			// Walks forward about fbp width units; startBPos, copied into startPos afterwards,
			// becomes the byte offset where the output begins.
			if (fbp > 0) {
				while (startPos < len) {
					if ((strBuff[startPos] & 0x80) != 0) {
						curLength += 2;
						startBPos += 3;
						if (curLength + 2 <= fbp) {
							startPos += 3;
						} else {
							break;
						}
					} else {
						if (curLength + 1 <= fbp) {
							curLength++;
							startPos++;
							startBPos++;
						} else {
							break;
						}
					}
				}
				startPos = startBPos;
				curBPos = curLength = 0;
			}

			// Takes characters while the running width stays within cutLength, and curBPos counts
			// their bytes. For example, three 3-byte characters with cutLength 5 yield two of
			// them, width 4, since the third would make 6.
			while (startPos < len) {
				if ((strBuff[startPos] & 0x80) != 0) {
					curLength += 2;
					if (curLength <= cutLength) {
						curBPos += 3;
						startPos += 3;
					} else break;
				} else {
					if (curLength + 1 <= cutLength) {
						curLength++;
						curBPos++;
						startPos++;
					} else break;
				}

			}

			str = new String(strBuff, startBPos, curBPos, charset);
			// Dots are added only if at least three bytes remain after the cut. For example, hello
			// world with bp world, beforePos 2 and cutLength 5 gives fbp 6-2=4, skips hell and
			// takes o wor. It adds no dots because 4+5+3 exceeds the 11 bytes.
			if (drawDot && startBPos + curBPos + 3 <= strBuff.length) str += "...";

		} catch (UnsupportedEncodingException e) {
			// If a charset is unsupported, the string is returned after tag and entity stripping,
			// but uncut.
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * map 프린트
	 * @param map
	 */
	public static void printMap(HashMap<String, String> map) {
		if (map == null) return;
		String str = "";
		Set<String> keyset = map.keySet();
		for (String key : keyset) {
			String value = map.get(key);
			// Values under the key memo are left out; only values are logged, not keys.
			if ("memo".equals(key)) continue;
			str += value + ", ";
		}
		Log.d("", str);
	}

	/**
	 * rooting check
	 * @return
	 */
	public static boolean isRooted() {
		String sroot = Environment.getExternalStorageDirectory() + "";
		String paths[] = {
			sroot + "/system/bin/su",
			sroot + "/system/xbin/su",
			sroot + "/system/app/SuperUser.apk",
			sroot + "/data/data/com.noshufou.android.su",
			sroot + "/sbin/su"
		};
		boolean isroot = false;
		try {
			// 명령어 실행.
			Runtime.getRuntime().exec("su");
			isroot = true;
		} catch (Exception e) {}
		if (!isroot) { // 특정파일 존재유무를 체크.
			for (String path : paths) {
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					isroot = true;
					break;
				}
			}
		}
		return isroot;
	}
	
	public static boolean inArray(String[] ar, String val){
		// Null or empty arrays give false; matching uses equals.
		if( ar != null && ar.length > 0 ){
			List<String> list = Arrays.asList(ar);
			return list.contains(val);
		}
		return false;
	}

	/**
	 * 배열내 검색
	 * @param ar
	 * @param val
	 * @return
	 */
	public static boolean inArray(ArrayList<String> ar, String val){
		if( ar != null && ar.size() > 0 ){
			return ar.contains(val);
		}
		return false;
	}

	/**
	 * drawable 얻기 
	 * @param ctx
	 * @param resName
	 * @return
	 */
	public static int getDrawableResourceId(Context ctx, String resName) {
		if( StringUtils.isNullOrEmpty(resName) ) return 0;
		String packageName = ctx.getPackageName();
		// Returns 0 for a null or empty name, and also when getIdentifier finds no drawable by
		// that name in this package.
		return ctx.getResources().getIdentifier("@drawable/" + resName, "drawable", packageName);
	}

	/**
	 * 스피너에서 문자열과 동일한 데이터의 위치를 검색한다.
	 * @param spinner
	 * @param needle
	 * @return
	 */
	public static int findSpinnerPosition(Spinner spinner, String needle) {
		// Returns 0 both when the needle matches the first item and when nothing matches, so the
		// result cannot tell the two apart; items are compared by their toString.
		if( spinner == null || StringUtils.isNullOrEmpty(needle) ) return 0;
		Adapter adapter = spinner.getAdapter();
		int n = adapter.getCount();
		for (int i = 0; i < n; i++) {
			Object haystack = adapter.getItem(i);
			String haystackStr = haystack.toString();
			if (needle.equals(haystackStr)) {
				return i;
			}
		}//for
		return 0;
	}
}
