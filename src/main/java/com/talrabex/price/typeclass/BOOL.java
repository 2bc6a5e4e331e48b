package com.talrabex.price.typeclass;

/**
 * Integer flag as the server sends it: 1 = yes (recommended), 2 = no, 0 = not set.
 */
public class BOOL {
	private int value;

	public BOOL() {
	}

	public BOOL(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
