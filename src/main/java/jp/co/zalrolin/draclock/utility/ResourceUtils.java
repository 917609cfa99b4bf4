/*
 * Static helpers for reading app resources; the class cannot be instantiated.
 */
package jp.co.zalrolin.draclock.utility;

import android.content.res.Resources;
import android.content.res.TypedArray;

public final class ResourceUtils {
	
	private ResourceUtils() {
	}

	/**
	 * 配列リソースからリソースIDの一覧を読み込む
	 * @param res
	 * @param arrayId
	 * @return
	 */
	public static int[] foundResourceIdsByArrayId(Resources res, int arrayId) {
		TypedArray tmpTypedArray = res.obtainTypedArray(arrayId);
		int[] tmpIntArray = new int[tmpTypedArray.length()];
		for (int i=0; i < tmpIntArray.length; i++) {
			// An entry that is not a resource reference is stored as 0.
			tmpIntArray[i] = tmpTypedArray.getResourceId(i, 0);
		}
		// Recycling is done only after every id has been copied out, since the TypedArray must not
		// be read once recycled.
		tmpTypedArray.recycle();
		
		return tmpIntArray;
	}

}
