/*
 * Prints sample output from string formatting, clock reads, date parsing, elapsed-time formatting,
 * decimal subtraction and substring splitting, and is run by hand through main.
 */
package com.privivio.juba;

import com.privivio.juba.tools.Arith;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class Test {

	public static void main(String[] args) {
		float a = 1.23456f;
		// %.1f rounds to one decimal, so 1.23456 prints as 1.2, and %02d pads to two digits.
		System.out.println(String.format("aaa %.1f bbbb", a));
		System.out.println(String.format("%02d", 22));
		System.out.println(new Date().getTime());
		System.out.println(System.currentTimeMillis());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date start = null;
		try {
			start = sdf.parse("2015-05-04 01:03");
		} catch (ParseException e) {
		}
		long now = System.currentTimeMillis();
		long mills = now - start.getTime();
		System.out.println(mills);
		if(mills <= 0){
			mills = 0;
		}
		
		
		// Formatting a duration as a time of day in GMT+0 shows elapsed hours, minutes and
		// seconds, but the hours wrap every 24 hours.
		String format = DateFormatUtils.format(mills, "HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
		System.out.println(format);
		
		
		double b = Arith.sub(55, 54.99);
		System.out.println(b);
		System.out.println(0);
		
		String a1="100.00", a2="100";
		// substringBefore returns the whole string when the separator is absent, so both calls
		// print 100.
		System.out.println(StringUtils.substringBefore(a1, "."));
		System.out.println(StringUtils.substringBefore(a2, "."));
		
		System.out.println(DateFormatUtils.format(new Date(0l), "yyyy-MM-dd HH:mm:ss"));
	}

}
