/*
 * Examples: isEmpty("") and isEmpty(false) give true, while isEmpty(0) and isEmpty(" ") give
 * false, because blanks are not trimmed.
 */
package com.briravio.comm.util;

/**
 * 判空工具
 */
public class EmptyUtil {

	/**
	 * @description null、空串与 false 为空；其它值（如数字 0）不为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj instanceof String) {
			return ((String) obj).isEmpty();
		}
		if (obj instanceof Boolean) {
			return !((Boolean) obj);
		}
		return obj == null;
	}
}
