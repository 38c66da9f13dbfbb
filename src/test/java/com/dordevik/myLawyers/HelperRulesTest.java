/*
 * Checks three helper rules under Robolectric. The ad database returns only ads whose start-to-end
 * window contains the current time. Number and date strings keep a fixed format whatever the
 * default locale is. Long numbers are masked except for a given count of leading and trailing
 * digits.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordevik.db.ImageAdDbHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.model.ImageAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
	/**
	 * One day in milliseconds (86,400,000), so DAY / 24 is one hour.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * start and end are millisecond offsets from the current time, so a negative value lies in the
	 * past; every ad gets the same home-header type.
	 */
	ImageAd ad(String name, long start, long end) {
		ImageAd ad = new ImageAd();
		ad.Name = name;
		ad.Type = ImageAd.EAdType.App首页头部;
		ad.StartDate = new Date(System.currentTimeMillis() + start);
		ad.EndDate = new Date(System.currentTimeMillis() + end);
		return ad;
	}

	@Test
	public void theDbKeepsOnlyAdsWhoseDateWindowHoldsNow() {
		// MainActivity is built and created before ImageAdDbHelper is used.
		Robolectric.buildActivity(MainActivity.class).create();
		// Dates a month apart and an hour apart: the stored strings must compare as the dates do.
		ImageAdDbHelper.updateList(Arrays.asList(ad("now", -40 * DAY, DAY / 24), ad("past", -40 * DAY, -DAY / 24),
				ad("future", DAY / 24, 40 * DAY)));
		List<String> names = new ArrayList<String>();
		// "now" runs from 40 days ago to an hour ahead and is the only one returned; "past" ended
		// an hour ago and "future" starts in an hour.
		for (ImageAd ad : ImageAdDbHelper.get(ImageAd.EAdType.App首页头部, 0)) names.add(ad.Name);
		assertEquals(Arrays.asList("now"), names);
	}

	@Test
	public void datesAndPricesKeepTheirWireFormat() {
		// Germany writes 12345,5 with a comma, so the expected "12345.5" shows DoubleToString
		// ignores the default locale; 150.0 must also lose its ".0".
		Locale.setDefault(Locale.GERMANY);
		assertEquals("12345.5", CommonHelper.DoubleToString(12345.5));
		assertEquals("150", CommonHelper.DoubleToString(150.0));
		Date date = CommonHelper.StringToDate("2026-03-04 05:06:07");
		assertEquals("2026-03-04 05:06:07", CommonHelper.DateToString(date));
		assertEquals("2026-03-04", CommonHelper.DateToShortString(date));
		// A null string gives a null date, and a null date gives the empty string.
		assertNull(CommonHelper.StringToDate(null));
		assertEquals("", CommonHelper.DateToString(null));
	}

	@Test
	public void numbersAreMaskedButTheirEnds() {
		// 18 characters with 6 kept in front and 0 at the end leave 12 stars; the next case has 17
		// characters, keeps 6 + 4 and stars 7.
		assertEquals("330102************", CommonHelper.getEncryString("330102199001011234", 6, 0));
		assertEquals("133012*******5678", CommonHelper.getEncryString("13301234567895678", 6, 4));
		// The two-argument-free overload on 11 digits keeps 3 in front and 4 at the end, masking
		// the middle 4.
		assertEquals("138****0000", CommonHelper.getEncryString("13800000000"));
	}
}
