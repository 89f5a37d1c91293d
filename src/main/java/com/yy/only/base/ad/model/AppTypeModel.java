/*
 * Holds a name, an icon url and an integer code for one app type, with plain getters and setters.
 */
package com.yy.only.base.ad.model;

import com.yy.only.diy.model.Model;

public class AppTypeModel extends Model
{
	private static final long serialVersionUID = 1L;
	/**
	 * No field is initialised, so the strings start null and the code starts at 0.
	 */
	private String mTypeName;
	private String mTypeIconUrl;
	private int mTypeCode;

	public int getTypeCode()
	{
		return mTypeCode;
	}

	public String getTypeIconUrl()
	{
		return mTypeIconUrl;
	}

	public String getTypeName()
	{
		return mTypeName;
	}

	public void setTypeCode(int typeCode)
	{
		this.mTypeCode = typeCode;
	}

	public void setTypeIconUrl(String typeIconUrl)
	{
		this.mTypeIconUrl = typeIconUrl;
	}

	public void setTypeName(String typeName)
	{
		this.mTypeName = typeName;
	}
}
