/*
 * Extends AdModel with a theme topic name and an integer topic type.
 */
package com.yy.only.base.ad.model;

public class ThemeTopicAdModel extends AdModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the inherited strings, this name starts null, not empty.
	 */
	private String mThemeTopicName;
	private int mThemeTopicType;

	public ThemeTopicAdModel()
	{
		super();
	}

	public String getThemeTopicName()
	{
		return mThemeTopicName;
	}

	public int getThemeTopicType()
	{
		return mThemeTopicType;
	}

	public void setThemeTopicName(String themeTopicName)
	{
		this.mThemeTopicName = themeTopicName;
	}

	public void setThemeTopicType(int themeTopicType)
	{
		this.mThemeTopicType = themeTopicType;
	}
}
