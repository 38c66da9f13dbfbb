/*
 * Empty serializable type whose only member is a no-argument constructor.
 */
package com.dordevik.model;

import java.io.Serializable;

public class NullResult implements Serializable {
	public NullResult() {

	}
}
