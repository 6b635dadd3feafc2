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
	 * Order matters: list1 becomes sex and list2 becomes vocation. Both are stored by reference.
	 */
	public MainClass(List<KeyValuePair> list1,List<KeyValuePair> list2)
	{
		this.sex = list1;
		this.vocation = list2;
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
