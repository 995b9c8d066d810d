/*
 * Carries one page of query results together with the paging numbers needed to move between pages.
 * setResult stores the record list and its size together, while callers set the page index, page
 * size and total row count. Row bounds, page count and next/previous page are worked out on each
 * call from those stored values. A value of -1 in the row counters marks a count not known yet;
 * the getters report it as 0, or as -1 for the page count.
 */
package com.telbetia.android.resource;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 分页结果类
 * 
 * @param <T>
 *            分页记录类型
 */
public class VOResult<T> implements Serializable {
	private static final long serialVersionUID = -8411702657561502021L;
	/**
	 * 结果记录
	 */
	private List<T> result;

	/**
	 * 消耗时间，默认为0秒
	 */
	private double spendSeconds = 0;

	/**
	 * Stays -1 until setResult receives a non-null list or setRowNumber is called.
	 */
	private int rowNumber = -1;

	/**
	 * 总行数
	 */
	private long totalRow = -1;

	/**
	 * 当前页索引，从1开始
	 */
	private int beginPage = 0;

	/**
	 * 分页大小，默认为20行
	 */
	private int pageSize = 20;

	/**
	 * Explicit row bounds; zero or a negative value means derive them from beginPage and pageSize
	 * instead.
	 */
	private int beginRownum = 0;
	private int endRownum = 0;

	public int getEndRownum() {
		if (endRownum > 0) {
			return endRownum;
		}
		// Example: beginPage 3 and pageSize 20 give begin row 40 and end row 40 + 20 - 1 = 59, so
		// getNextRownum yields 60.
		return getBeginRownum() + pageSize - 1;
	}

	public void setEndRownum(int endRownum) {
		this.endRownum = endRownum;
	}

	public int getBeginRownum() {
		if (beginRownum > 0) {
			return beginRownum;
		}
		// Zero-based offset of the page's first row, counting pages from 1.
		return (beginPage - 1) * pageSize;
	}

	public void setBeginRownum(int beginRownum) {
		this.beginRownum = beginRownum;
	}

	public VOResult() {
		super();
	}

	public VOResult(List<T> result, long totalRow) {
		// Delegates first so rowNumber is filled from the list, then records the overall total.
		this(result);
		this.totalRow = totalRow;
	}

	public VOResult(List<T> result) {
		super();
		setResult(result);
	}

	public List<T> getResult() {
		// Never returns null, but Collections.EMPTY_LIST is a shared immutable list, so callers
		// cannot add to what comes back when nothing was set.
		return result != null ? result : Collections.EMPTY_LIST;
	}

	public void setResult(List<T> result) {
		this.result = result;
		// A null list leaves rowNumber at its previous value.
		if (result != null) {
			this.rowNumber = result.size();
		}
	}

	/**
	 * 下一页结果行号
	 * 
	 * @return
	 */
	public int getNextRownum() {
		return getEndRownum() + 1;
	}

	/**
	 * 所有页数
	 * 
	 * @return
	 */
	public int getTotalPages() {
		int totalPage = -1;
		if (totalRow != -1) {
			// Ceiling division: 45 rows at 20 per page give 2 full pages plus a remainder of 5, so
			// 3 pages. An unknown total of -1 skips this block and returns -1.
			totalPage = (int) (totalRow / pageSize);
			if ((totalRow % pageSize) > 0) {
				totalPage++;
			}
		}
		return totalPage;
	}

	/**
	 * 是否有下一页
	 * 
	 * @return
	 */
	public boolean isHasNext() {
		// With an unknown total the page count is -1, so this is false for any beginPage of 0 or
		// more.
		return beginPage + 1 <= getTotalPages();
	}

	/**
	 * 下一页页码
	 * 
	 * @return
	 */
	public int getNextPage() {
		return isHasNext() ? beginPage + 1 : beginPage;
	}

	/**
	 * 是否有上一页
	 * 
	 * @return
	 */
	public boolean isHasPre() {
		return (beginPage - 1) >= 1;
	}

	/**
	 * 上一页页码
	 * 
	 * @return
	 */
	public int getPrePage() {
		return isHasPre() ? beginPage - 1 : beginPage;
	}

	/**
	 * 结果行数
	 * 
	 * @return
	 */
	public int getRowNumber() {
		return rowNumber > -1 ? rowNumber : 0;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * 查询到的总行数
	 * 
	 * @return
	 */
	public long getTotalRow() {
		return totalRow > -1 ? totalRow : 0;
	}

	public void setTotalRow(long totalRow) {
		this.totalRow = totalRow;
	}

	public int getBeginPage() {
		return beginPage;
	}

	public void setBeginPage(int beginPage) {
		this.beginPage = beginPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSpendSeconds(double spendSeconds) {
		this.spendSeconds = spendSeconds;
	}

	public double getSpendSeconds() {
		return spendSeconds;
	}

	public boolean isEmpty() {
		return result == null || result.size() == 0;
	}

	@Override
	public String toString() {
		return new StringBuffer(super.toString())
				.append("\n\tbeginPage: ").append(this.getBeginPage())
				.append("\n\tbeginRownum: ").append(this.getBeginRownum())
				.append("\n\tpageSize: ").append(this.getPageSize())
				.append("\n\ttotalPage: ").append(this.getTotalPages())
				.append("\n\ttotalRow: ").append(this.getTotalRow())
				.append("\n\trownum: ").append(this.getRowNumber())
				.append("\n\tendRownum: ").append(this.getEndRownum())
				.append("\n\tspendSeconds: ").append(this.getSpendSeconds())
				.append("\n\t").append(result).toString();
	}
}
