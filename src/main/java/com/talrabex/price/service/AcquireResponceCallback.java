/*
 * Delivers an asynchronous result: a value, or an error code and message.
 */
package com.talrabex.price.service;

public interface AcquireResponceCallback<T> {

	enum DataTypeService {
		DATA_SET_CATEGORIES, DATA_SET_COMMODITY_CARD,
	}

	void onSucceed(T t);

	void onError(int code, String message);
}
