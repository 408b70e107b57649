/*
 * Picks an integer in [from, to) from one shared Random; to must exceed from, e.g. random(1,4)
 * gives 1 to 3.
 */
package com.evletec.v8.im.utils;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	public static int random(int from, int to) {
		return from + random.nextInt(to - from);
	}
}
