/*
 * Wraps a string's UTF-8 bytes in an in-memory InputStream.
 */
package com.zc.tanchi1.tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringTOInputStream
{
	public static InputStream StringTOInput(String in)throws Exception
	{
		return new ByteArrayInputStream(in.getBytes("UTF-8"));
	}
}
