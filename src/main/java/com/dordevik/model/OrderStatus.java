/*
 * Serializable status entry pairing a time and user fields with an Order.EOrderStatus code.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class OrderStatus implements Serializable {
	public Date Time;
	public String UnityUserName;
	public String UnityUserID;
	public Order.EOrderStatus Status;
	public String StateStr;
}
