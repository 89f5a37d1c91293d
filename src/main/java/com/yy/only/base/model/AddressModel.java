/*
 * Serializable value holding a place's description and its latitude and longitude.
 */
package com.yy.only.base.model;

import java.io.Serializable;

public class AddressModel implements Serializable {
	public String addressDesc;
	public double latitude;
	public double longitude;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AddressModel that = (AddressModel) o;

		// Coordinates are ignored: two models with the same description, or both null, are equal
		// even at different positions.
		return addressDesc != null ? addressDesc.equals(that.addressDesc) : that.addressDesc == null;
	}

	@Override
	public int hashCode() {
		return addressDesc != null ? addressDesc.hashCode() : 0;
	}
}
