/*
 * Finds an Android resource ID by type and name. It tries the resource table under a fixed package
 * first, then reflects over the running app's generated R class when that returns 0.
 */
package com.jalvavan.function;

import android.content.Context;

/** 调用此类获取资源ID**/
public class ResourceUtil {

    public static int getResId(Context context, String resType, String resName) {
    	
		int res = context.getResources().getIdentifier(resName, resType,
				"com.jalvavan");
		if (res == 0) {// 如果通过getIdentifier返回的不是0，那就是找资源ID成功，失败执行下面方法
			res = findIdByReflection(context, resType, resName);
		}
		
		return res;
    } 
    
    public static int[] getResIntArray(Context context, String resType, String resName){
    	int res = context.getResources().getIdentifier(resName, resType,
				"com.jalvavan");
    	if (res == 0) {
    		res = findIdByReflection(context, resType, resName);
    	}
    	
    	return context.getResources().getIntArray(res);
    }

	private static int findIdByReflection(Context context, String resType,
			String resName) {
		// The R class is looked up under the running app's package name, which can differ from the
		// fixed package used by getIdentifier.
		String packageName = context.getPackageName();
		Class<?> r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return id;
		}

		Class<?>[] classes = r.getClasses();

		Class<?> desireClass = null;

		for (int j = 0; j < classes.length; ++j) {
			
			// Nested class names have the form pkg.R$layout, so the text after '$' is compared
			// with resType, such as "drawable".
			if (classes[j].getName().split("\\$")[1].equals(resType)) {
				desireClass = classes[j];
				break;
			}
		}

		if (desireClass != null)
			try {
				// The field is static, so the argument to getInt is not used; a missing field
				// leaves id at 0.
				id = desireClass.getField(resName).getInt(desireClass);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		
		return id;
	}
}
