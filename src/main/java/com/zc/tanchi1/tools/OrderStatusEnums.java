/*
 * Maps order status codes "0" to "4" to text labels; getByKey() turns a code into its constant.
 */
package com.zc.tanchi1.tools;

public enum OrderStatusEnums
{
	_0("0", "\ufffd\ufffd\ufffd\u05f9\u0631\ufffd"),
	_1("1", "\ufffd\ufffd\ufffd\u05f3\u0279\ufffd"),
	_2("2", "\ufffd\ufffd\ufffd\u05f9\u0631\ufffd"),
	_3("3", "\ufffd\ufffd\ufffd\u05f9\u0631\ufffd"),
	_4("4", "\ufffd\ufffd\ufffd\u05f9\u0631\ufffd")
	;
	
	private String key;
	private String value;
	
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
	
	OrderStatusEnums(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Compares in declaration order, so if setKey() gives two constants the same key, the earlier
	 * one is returned. A null or unknown key returns null.
	 */
	public static OrderStatusEnums getByKey(String key)
	{
		for(OrderStatusEnums cenum : OrderStatusEnums.values())
		{
			if(cenum.getKey().equals(key))
			{
				return cenum;
			}
		}
		return null;
	}
}
