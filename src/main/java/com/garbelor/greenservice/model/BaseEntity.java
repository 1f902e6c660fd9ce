/*
 * Every model inherits Serializable with a fixed serialVersionUID and the int _id, which stays 0
 * until a caller assigns it.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;

/**
 * Base of the entities: passed between screens as Serializable extras; _id is the local row id.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int _id = 0;
}
