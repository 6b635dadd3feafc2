package com.zc.tanchi1.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and this class is not Serializable. Callers may reach the lists directly or
 * through the getters.
 */
public class MainClass {
	public List<KeyValuePair> sex = new ArrayList<KeyValuePair>(); //性别
	public List<KeyValuePair> vocation = new ArrayList<KeyValuePair>(); //性质
	public MainClass()
	{
		
	}
	/**
	 * Order matters: the first list becomes sex and the second vocation. Both are stored by reference.
	 */
	public MainClass(List<KeyValuePair> sex,List<KeyValuePair> vocation)
	{
		this.sex = sex;
		this.vocation = vocation;
	}
	
	public List<KeyValuePair> getSex(){
		return sex;
	}
	public void setSex(List<KeyValuePair> values){
		this.sex = values;
	}
	public List<KeyValuePair> getVocation(){
		return vocation;
	}
	public void setVocation(List<KeyValuePair> values){
		this.vocation = values;
	}
}
