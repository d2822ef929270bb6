package com.pelsabex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * 错误堆栈信息转换成字符串
	 * 
	 * @param e
	 * @return
	 */
	public static String printStack2String(Throwable e) {
		StringWriter error = new StringWriter();
		e.printStackTrace(new PrintWriter(error));
		return (error.getBuffer() != null ? error.getBuffer().toString() : "");
	}

}
