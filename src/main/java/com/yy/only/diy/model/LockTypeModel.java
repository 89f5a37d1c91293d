/*
 * Pairs a lock type code with a text id and an image id, plus a checked flag, in a plain holder
 * that extends nothing, unlike the element models.
 */
package com.yy.only.diy.model;

public class LockTypeModel{
	/**
	 * Takes the text id, then the image id, then the type, which differs from the field order, and
	 * leaves the checked flag false.
	 */
	public LockTypeModel(int lockTypeTextId, int lockTypeImageId, int lockType) {
		this.lockTypeTextId = lockTypeTextId;
		this.lockType = lockType;
		this.lockTypeImageId = lockTypeImageId;
	}
	private int lockTypeTextId;
	private int lockType;
	private int lockTypeImageId;
	private boolean isCheck;
	public int getLockTypeTextId() {
		return lockTypeTextId;
	}
	public void setLockTypeTextId(int lockTypeTextId) {
		this.lockTypeTextId = lockTypeTextId;
	}
	public int getLockType() {
		return lockType;
	}
	public void setLockType(int lockType) {
		this.lockType = lockType;
	}
	public int getLockTypeImageId() {
		return lockTypeImageId;
	}
	public void setLockTypeImageId(int lockTypeImageId) {
		this.lockTypeImageId = lockTypeImageId;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
