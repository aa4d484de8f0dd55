/*
 * Describes one selectable image filter: a display name, a GPUImageFilterTools.FilterType, an int
 * resource id and an int value that starts as the chosen default. All fields stay mutable through
 * setters.
 */
package com.dorrovik.pose.model;

import com.dorrovik.pose.util.GPUImageFilterTools;

public class FilterInfo
{

	private String						filterName;
	private GPUImageFilterTools.FilterType	filterType;
	private int							filterResId;

	private int							filterValue;

	public FilterInfo(String filterName, GPUImageFilterTools.FilterType filterType, int filterResId,
			int progress)
	{
		this.filterName = filterName;
		this.filterType = filterType;
		this.filterResId = filterResId;
		this.filterValue = progress;
	}

	/**
	 * Delegates to the four-argument constructor with a value of 0. For example, new
	 * FilterInfo(name, type, id).getFilterValue() returns 0.
	 */
	public FilterInfo(String filterName, GPUImageFilterTools.FilterType filterType, int filterResId)
	{
		this(filterName, filterType, filterResId, 0);
	}

	public String getFilterName()
	{
		return filterName;
	}

	public void setFilterName(String filterName)
	{
		this.filterName = filterName;
	}
	
	public GPUImageFilterTools.FilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(GPUImageFilterTools.FilterType filterType) {
		this.filterType = filterType;
	}

	public int getFilterResId()
	{
		return filterResId;
	}

	public void setFilterResId(int filterResId)
	{
		this.filterResId = filterResId;
	}
	
	/**
	 * 获取滤镜的默认值
	 */
	public int getFilterValue()
	{
		return filterValue;
	}

	/**
	 * Stores any int, with no range check against the filter type.
	 */
	public void setFilterValue(int filterValue)
	{
		this.filterValue = filterValue;
	}

}
