/*
 * Serializable record of a name, text, two int values and a URL.
 */
package com.dordevik.model;

import java.io.Serializable;

public class Version implements Serializable {
	public String Name;
	public String Content;
	public int VerValue;
	public int MinValue;
	public String UpdateUrl;
}
