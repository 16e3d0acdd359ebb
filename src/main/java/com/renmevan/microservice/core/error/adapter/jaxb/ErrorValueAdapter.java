/*
 * Marshals any value as text: null stays null, arrays go through CoreErrorUtil, and other objects
 * use toString. Unmarshalling returns the value unchanged.
 */
package com.renmevan.microservice.core.error.adapter.jaxb;

import com.renmevan.microservice.core.error.util.CoreErrorUtil;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ErrorValueAdapter extends XmlAdapter<Object, Object> {

	@Override
	public Object marshal(Object value) throws Exception {
		if(value == null) {
			return null;
		}
		// Arrays need this step because their own toString shows only type and hash.
		if(value.getClass().isArray()) {
			return CoreErrorUtil.convertArrayToString(value);
		}
		return value.toString();
	}

	@Override
	public Object unmarshal(Object value) throws Exception {
		return value;
	}

}
