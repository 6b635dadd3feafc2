/*
 * Mutable data holder carrying an id, a name, an integer number, the doubles sunprice, allprive,
 * weight and allweight, several string fields, an incar flag, and a map plus a list of maps. Each
 * field has a plain getter and setter, and nothing is computed or validated in the class. The
 * fields are package-private, so code in this package can also read and write them without going
 * through the setters.
 */
package com.zc.tanchi1.emtity;

import java.util.ArrayList;
import java.util.Map;

public class Pricemodel {
	public Map<String, Object> getAcmap() {
		return acmap;
	}

	public void setAcmap(Map<String, Object> acmap) {
		this.acmap = acmap;
	}

	public ArrayList<Map<String, Object>> getCoulist() {
		return coulist;
	}

	public void setCoulist(ArrayList<Map<String, Object>> coulist) {
		this.coulist = coulist;
	}
	/**
	 * The setters store the map and list by reference, so a caller that later changes the passed
	 * collection changes what this model returns.
	 */
	Map<String,Object> acmap;
	ArrayList<Map<String,Object>> coulist;
	String isstaple;
	public String getIsstaple() {
		return isstaple;
	}

	public void setIsstaple(String isstaple) {
		this.isstaple = isstaple;
	}

	double allweight;
	public double getAllweight() {
		return allweight;
	}

	public void setAllweight(double allweight) {
		this.allweight = allweight;
	}

	double weight;
	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	boolean incar;

	public boolean isIncar() {
		return incar;
	}

	public void setIncar(boolean incar) {
		this.incar = incar;
	}

	/**
	 * Leaves every field at its Java default: null for strings and collections, 0 for numbers and
	 * false for incar.
	 */
	public Pricemodel() {

	}
	String cover;
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
	String buyqty;
	public String getBuyqty() {
		return buyqty;
	}

	public void setBuyqty(String buyqty) {
		this.buyqty = buyqty;
	}
	String content;
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	String overqty;
	public String getOverqty() {
		return overqty;
	}

	public void setOverqty(String overqty) {
		this.overqty = overqty;
	}

	/**
	 * Sets only id, name, number, sunprice and allprive; every other field keeps its default until
	 * its setter is called.
	 */
	public	Pricemodel(String id,String name,int number,double sunprice,double allprive)
	{
		this.id=id;
		this.name=name;
		this.number=number;
		this.sunprice=sunprice;
		this.allprive=allprive;
	}
	double allprive;
	public double getAllprive() {
		return allprive;
	}

	public void setAllprive(double allprive) {
		this.allprive = allprive;
	}

	String name;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	int number;
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	double sunprice;
	public double getSunprice() {
		return sunprice;
	}

	public void setSunprice(double sunprice) {
		this.sunprice = sunprice;
	}

	String id;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
