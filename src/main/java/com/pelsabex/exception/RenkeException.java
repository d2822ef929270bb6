/*
 * Checked exception that carries a message and, optionally, a cause.
 */
package com.pelsabex.exception;

public class RenkeException extends Exception{
	//带字符串参数的构造函数
	public RenkeException(String msg) {
		super(msg);
	}
	//带字符串和Throwable的构造函数
	public RenkeException(String msg,Throwable e) {
		super(msg,e);
	}
}
