package com.zc.tanchi1.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The envelope of every backend reply: {"success":"true"|"false", "code", "message", "data"}.
 * data is read as Gson's plain objects: a JSON object becomes a Map, an array a List, a number a
 * Double.
 */
public class CommonResponse
{
	private String success;
	private String code;
	private String message;
	private Object data;

	public static CommonResponse getResponseFromJson(String json)
	{
		return new Gson().fromJson(json, CommonResponse.class);
	}

	public String getSuccess()
	{
		return success;
	}

	public String getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public Object getData()
	{
		return data;
	}

	/**
	 * data read again as type (e.g. new TypeToken<User>(){}.getType()).
	 */
	public <T> T getDataFromJson(Type type)
	{
		return getDataFromJson(type, data);
	}

	/**
	 * part, a value taken out of data (e.g. one entry of its Map), read as type.
	 */
	public <T> T getDataFromJson(Type type, Object part)
	{
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(part), type);
	}
}
