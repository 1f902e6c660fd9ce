package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelor.greenservice.utils.InputValidator;
import com.garbelor.greenservice.utils.RatingUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The owner checks of the password forms and the refrigerant rules of the calculator. */
public class PasswordRulesTest {

	@Test
	public void ownerNameAndPhoneFormats() {
		assertTrue(InputValidator.isBlank(" \t"));
		assertFalse(InputValidator.isBlank(" A "));
		assertTrue(InputValidator.isValidName("欧阳·娜娜"));
		assertTrue(InputValidator.isValidName("Li Na"));
		assertFalse(InputValidator.isValidName("李娜1"));
		assertTrue(InputValidator.isValidPhone("13912345678"));
		assertTrue(InputValidator.isValidPhone("020-87654321"));
		assertFalse(InputValidator.isValidPhone("23912345678"));
		assertFalse(InputValidator.isValidPhone("139123456789"));
	}

	@Test
	public void indoorShareClassesAndTheirBounds() {
		ArrayList<Double> outdoor = new ArrayList<Double>(Arrays.asList(22.4, 28.0));
		assertEquals(-1, RatingUtil.classifyRatio(25.0, outdoor)); // 0.496
		assertEquals(0, RatingUtil.classifyRatio(25.2, outdoor)); // 0.5
		assertEquals(0, RatingUtil.classifyRatio(35.0, outdoor));
		assertEquals(1, RatingUtil.classifyRatio(40.0, outdoor));
		assertEquals(2, RatingUtil.classifyRatio(50.4, outdoor)); // 1.0
		assertEquals(3, RatingUtil.classifyRatio(68.0, outdoor));
		assertEquals(-1, RatingUtil.classifyRatio(70.0, outdoor));
		assertEquals(-1, RatingUtil.classifyRatio(10.0, new ArrayList<Double>()));
	}

	@Test
	public void tableAmountsAddUpPerOutdoorUnit() {
		// 5S: a224 + a560, four or more indoor units, class 3
		assertEquals(3.5 + 6, RatingUtil.sumTableValues(2, new ArrayList<Integer>(Arrays.asList(0, 7)), 4, 3), 1e-9);
		// ES a900 with three indoor units, class 2; TOPS a450 with five, class 1
		assertEquals(4, RatingUtil.sumTableValues(1, new ArrayList<Integer>(Arrays.asList(7)), 3, 2), 1e-9);
		assertEquals(2, RatingUtil.sumTableValues(3, new ArrayList<Integer>(Arrays.asList(4)), 5, 1), 1e-9);
	}

	@Test
	public void pipeWeights() {
		assertEquals(0.68 + 0.52 * 2 + 0.022 * 10,
				RatingUtil.weightedScore(new double[] {1, 2, 0, 0, 0, 0, 0, 10}), 1e-9);
		assertEquals(0.022 * 1 + 0.054 * 2 + 0.11 * 3, RatingUtil.weightedTotal(1, 2, 3), 1e-9);
		// home multi-split: the first 20 m are free, the thicker pipe is counted first
		assertEquals(0, RatingUtil.tieredCharge(12, 8), 1e-9);
		assertEquals((25 - 20) * 0.054 + 5 * 0.022, RatingUtil.tieredCharge(25, 5), 1e-9);
		assertEquals((15 + 10 - 20) * 0.022, RatingUtil.tieredCharge(15, 10), 1e-9);
	}
}
