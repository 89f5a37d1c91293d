/*
 * Serializable report event holding a name and string parameters; the constructor starts it with
 * an empty name and an empty map, and getParams returns that stored map itself for in-place edits.
 */
package com.yy.only.base.report;

import java.io.Serializable;
import java.util.HashMap;

public class Event implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mName;
	private HashMap<String, String> mParams;

	public Event() {
		setName("");
		setParams(new HashMap<>());
	}

	public String getName() {
		return mName;
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setParams(HashMap<String, String> params) {
		this.mParams = params;
	}
}
