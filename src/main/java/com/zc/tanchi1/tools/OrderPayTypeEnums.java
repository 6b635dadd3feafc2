/*
 * Maps the pay-type codes "1" to "4" to text labels; getByKey() finds the constant for a code.
 */
package com.zc.tanchi1.tools;

public enum OrderPayTypeEnums
{
	PAY("1", "\ufffd\ufffd\ufffd\ufffd"),
	RECHARE_("2", "\ufffd\ufffd\ufffd\u0473\ufffd\ufffd\ufffd"),
	WRITEOFF("3", "\ufffd\ufffd\ufffd\ufffd"),
	RECHARE("4", "\ufffd\ufffd\u05b5")
	;
	
	/**
	 * Enum constants are single shared instances, so setKey() or setValue() changes them for the
	 * whole process.
	 */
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
	
	OrderPayTypeEnums(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Scans the four constants in declaration order. An unknown or null key returns null.
	 */
	public static OrderPayTypeEnums getByKey(String key)
	{
		for(OrderPayTypeEnums cenum : OrderPayTypeEnums.values())
		{
			if(cenum.getKey().equals(key))
			{
				return cenum;
			}
		}
		return null;
	}
}
