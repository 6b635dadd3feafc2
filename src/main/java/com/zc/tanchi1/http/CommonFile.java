package com.zc.tanchi1.http;

import java.util.ArrayList;

/**
 * One class for StringRexTools to write: its name and its property names (as read, and with the
 * first letter upper-case).
 */
public class CommonFile
{
	private String classname;
	private ArrayList<String> propertyName = new ArrayList<String>();
	private ArrayList<String> propertyNameUpper = new ArrayList<String>();

	public String getClassname()
	{
		return classname;
	}

	public void setClassname(String classname)
	{
		this.classname = classname;
	}

	public ArrayList<String> getPropertyName()
	{
		return propertyName;
	}

	public ArrayList<String> getPropertyNameUpper()
	{
		return propertyNameUpper;
	}
}
