/*
 * A holder for the status of one reply: a result code, a message and the paging figures, each
 * field filled by its own setter.
 */
package com.zc.tanchi1.tools;

/**
 * The status part of an XML reply, as XMLCheckError reads it.
 */
public class XML_Resp
{
	/**
	 * result and message give the outcome, while the four paging fields below say which page of a
	 * longer list the reply carries.
	 */
	private int result;
	private String message;
	private int totalcount;
	private int pageSize;
	private int currentPage;
	private int totalPageCount;

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setTotalcount(int totalcount)
	{
		this.totalcount = totalcount;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public void setTotalPageCount(int totalPageCount)
	{
		this.totalPageCount = totalPageCount;
	}
}
