/*
 * Bit-flag helpers on ints. The in methods test that every given flag is set. The remove methods
 * XOR flags out. getName splits a value into powers of two and names each one by matching the int
 * values of a class's public fields.
 */
package com.dordevik.helper;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnumHelper {
	/**
	 * True only when all bits of value1 are set in value. For example, in(6, 2) is true and in(6,
	 * 3) is false.
	 */
	public static boolean in(int value, int value1) {
		return (value & value1) == value1;
	}

	public static boolean in(int value, int value1, int value2) {
		return in(value, value1) && in(value, value2);
	}

	public static boolean in(int value, int value1, int value2, int value3) {
		return in(value, value1) && in(value, value2) && in(value, value3);
	}

	/**
	 * XOR flips each bit of value1 in value, so remove(5, 1) gives 4.
	 */
	public static int remove(int value, int value1) {
		value = value ^ value1;
		return value;
	}

	public static int remove(int value, int value1, int value2) {
		value = remove(value, value1);
		return remove(value, value2);
	}

	public static int remove(int value, int value1, int value2, int value3) {
		value = remove(value, value1);
		value = remove(value, value2);
		return remove(value, value3);
	}

	/**
	 * dataType must be a class with a no-argument constructor whose public fields read as ints.
	 * Names are prepended, so [4, 2] becomes "name of 2|name of 4" once the trailing bar is cut.
	 * Any exception is logged, and the result is then "".
	 */
	public static String getName(int value, Type dataType) {
		ArrayList<Integer> array = getValues(value);
		try {
			Class<?> c = (Class<?>) dataType;
			Object o = c.newInstance();
			c.getFields();
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (Field field : c.getFields()) {
				map.put(field.getInt(o), field.getName());
			}
			String ret = "";
			for (Integer integer : array) {
				if (map.containsKey(integer))
					ret = map.get(integer) + "|" + ret;
			}
			if (ret.length() > 0)
				ret = ret.substring(0, ret.length() - 1);
			return ret;
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		return "";
	}

	/**
	 * Takes the largest power of two each time. For 6, getMaxValue gives 4, leaving 2, then 2,
	 * leaving 0, so the result is [4, 2]. The loop ends early once a 1 is taken.
	 */
	static ArrayList<Integer> getValues(int value) {
		ArrayList<Integer> array = new ArrayList<Integer>();
		while (true) {
			int maxValue = getMaxValue(1, value);
			array.add(maxValue);
			if (maxValue == 1)
				break;
			value -= maxValue;
			if (value > 0) {
				continue;
			} else
				break;
		}
		return array;
	}

	/**
	 * Doubles startValue while the doubled value still fits, so getMaxValue(1, 6) steps through 2
	 * and 4 and returns 4.
	 */
	static int getMaxValue(int startValue, int Value) {
		if (startValue * 2 <= Value)
			return getMaxValue(startValue * 2, Value);
		else
			return startValue;
	}
}
