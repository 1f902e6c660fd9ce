/*
 * Computes charge amounts from pipe lengths and from fixed lookup tables. getRate turns total
 * indoor capacity over summed module capacity into a band index, which getRefrigerantCount_A uses
 * as the column when summing table entries for the chosen capacity positions in one table group.
 * The B, module4 and module_else methods add up lengths times fixed per-length factors.
 */
package com.garbelor.greenservice.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class RefrigerantCalculatorUtil {

	/**
	 * Factors applied in order to the eight lengths passed to getRefrigerantCount_B; the last
	 * three reappear as literals in getRefrigerantCount_module_else and
	 * getRefrigerantCount_module4.
	 */
	static double[] b = new double[] { 0.68, 0.52, 0.35, 0.25, 0.17, 0.11, 0.054, 0.022 };

	/**
	 * Each table has two rows, picked by indoor-unit count (row 0 below four units, row 1 from
	 * four up), and four columns, picked by the rate band; the groups below share these table
	 * objects, so editing an entry changes every group that lists it.
	 */
	static double[][] a224 = new double[][] { 
		new double[] { 0, 0.5, 1, 2 },
		new double[] { 0.5, 1, 2, 3.5 } };
	static double[][] a250 = new double[][] { 
		new double[] { 0, 0.5, 1, 2 },
		new double[] { 0.5, 1, 2, 3.5 } };
	static double[][] a252 = new double[][] { 
		new double[] { 0, 0.5, 1, 2 },
		new double[] { 0.5, 1, 2, 3.5 } };
	static double[][] a280 = new double[][] { 
		new double[] { 0, 0.5, 1, 2 },
		new double[] { 0.5, 1, 2, 3.5 } };
	static double[][] a300 = new double[][] { 
		new double[] { 0, 0.5, 1, 2 },
		new double[] { 0.5, 1, 2, 3.5 } };
	static double[][] a335 = new double[][] { 
		new double[] { 0, 1, 1.5, 2.5 },
		new double[] { 0.5, 1.5, 3, 4 } };
	static double[][] a350 = new double[][] { 
		new double[] { 0, 1, 1.5, 2.5 },
		new double[] { 0.5, 1.5, 3, 4 } };
	static double[][] a400 = new double[][] { 
		new double[] { 0, 1.5, 2, 3 },
		new double[] { 0.5, 2, 3.5, 5 } };
	static double[][] a450 = new double[][] { 
		new double[] { 0, 1.5, 2, 3 },
		new double[] { 0.5, 2, 3.5, 5 } };
	static double[][] a504 = new double[][] { 
		new double[] { 0, 1.5, 2.5, 3.5 },
		new double[] { 0.5, 2.5, 4, 5.5 } };
	static double[][] a560 = new double[][] { 
		new double[] { 0, 2, 3, 4 },
		new double[] { 1, 3, 4.5, 6 } };
	static double[][] a615 = new double[][] { 
		new double[] { 0, 2, 3.5, 4 },
		new double[] { 1.5, 3.5, 5, 6 } };

	static double[][] a785 = new double[][] { 
		new double[] { 0, 3, 4, 5 },
		new double[] { 2, 3.5, 5, 7 } };

	static double[][] a900 = new double[][] { 
		new double[] { 0, 3, 4, 6 },
		new double[] { 2, 4, 6, 8 } };

	
	/**
	 * The index into each group is the capacity position callers pass: A_5S accepts 0 to 8, A_ES 0
	 * to 7 and A_TOPS 0 to 4, and anything else throws ArrayIndexOutOfBoundsException.
	 */
	static double[][][] A_5S = new double[][][] {
													RefrigerantCalculatorUtil.a224,
													RefrigerantCalculatorUtil.a252,
													RefrigerantCalculatorUtil.a280,
													RefrigerantCalculatorUtil.a335,
													RefrigerantCalculatorUtil.a400,
													RefrigerantCalculatorUtil.a450,
													RefrigerantCalculatorUtil.a504,
													RefrigerantCalculatorUtil.a560,
													RefrigerantCalculatorUtil.a615
													};
	
	static double[][][] A_ES = new double[][][] {
													RefrigerantCalculatorUtil.a250,
													RefrigerantCalculatorUtil.a300,
													RefrigerantCalculatorUtil.a350,
													RefrigerantCalculatorUtil.a400,
													RefrigerantCalculatorUtil.a450,
													RefrigerantCalculatorUtil.a615,
													RefrigerantCalculatorUtil.a785,
													RefrigerantCalculatorUtil.a900
													};
	
	static double[][][] A_TOPS = new double[][][] {
													RefrigerantCalculatorUtil.a250,
													RefrigerantCalculatorUtil.a300,
													RefrigerantCalculatorUtil.a350,
													RefrigerantCalculatorUtil.a400,
													RefrigerantCalculatorUtil.a450
													};
	
	/**
	 * 获取模块机的其他回路制冷剂（间接）的充注量
	 * @param length022
	 * @param length054
	 * @param length011
	 * @return
	 */
	public static double getRefrigerantCount_module_else(double length022, double length054, double length011) {

		// For example, lengths 10, 10 and 10 give 0.22 + 0.54 + 1.1 = 1.86.
		return 0.11 * length011 + 0.054 * length054 + 0.022 * length022;
	}
	
	/**
	 * 获取模块机的其他回路制冷剂（间接）的充注量
	 * @param length054
	 * @param length022
	 * @return
	 */
	public static double getRefrigerantCount_module4(double length054, double length022) {
		
		double result = 0;
		
		// The first 20 of the combined length add nothing and are taken from length054 first: (25,
		// 10) gives 5 × 0.054 + 10 × 0.022 = 0.49, (12, 10) gives 2 × 0.022 = 0.044, and a total
		// of 20 or less gives 0.
		if(length022 + length054 > 20){
			if(length054 >= 20){
				result = (length054 - 20) * 0.054 + length022 * 0.022;
			}else{
				result = (length022 + length054 - 20) * 0.022;
			}
		}
		
		return result;
	}

	/**
	 * 根据液管长度获取制冷剂充注量
	 * @param ioConnectionLengthList
	 * @return
	 */
	public static double getRefrigerantCount_B(double[] ioConnectionLengthList) {
		
		double result = 0;
		// Exactly the first eight entries are read: a shorter array throws and extra entries are
		// ignored; a first length of 10 with the rest 0 gives 6.8.
		for(int i = 0;i < 8;i++){
			double ioConnectionLength = ioConnectionLengthList[i];
			result += RefrigerantCalculatorUtil.b[i] * ioConnectionLength;
		}
		
		return result;
	}

	/**
	 * 获取室内机的充注量
	 * @param moduleId 1:ES系列中央空调;2:5S系列中央空调;3:A-TOP经济型中央空调(V型)
	 * @param module_capacity_position 机组编号
	 * @param inner_count 室内机数量
	 * @param rate_position 匹配率档位
	 * @return
	 */
	public static double getRefrigerantCount_A(int moduleId,ArrayList<Integer> module_capacity_position,int inner_count,int rate_position) {

		double result = 0;
		// Must be 0 to 3; the -1 that getRate returns outside every band throws
		// ArrayIndexOutOfBoundsException.
		int rateIndex = rate_position;
		
		int innerIndex = inner_count >= 4 ? 1 : 0;

		Iterator<Integer> iterator = module_capacity_position.iterator();
		while (iterator.hasNext()) {
			int capacityIndex = iterator.next().intValue();
			
			// Each position adds one entry and duplicates count twice; an unknown moduleId yields
			// 0. For example, moduleId 2, positions [0, 3], five indoor units and rate 2 give
			// a224[1][2] + a335[1][2] = 2 + 3 = 5.
			switch (moduleId) {
			case 1:
				result += RefrigerantCalculatorUtil.A_ES[capacityIndex][innerIndex][rateIndex];
				break;
				
			case 2:
				result += RefrigerantCalculatorUtil.A_5S[capacityIndex][innerIndex][rateIndex];
				break;
				
			case 3:
				result += RefrigerantCalculatorUtil.A_TOPS[capacityIndex][innerIndex][rateIndex];
				break;
				
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * 获取匹配率档位对应下标
	 * @param inner_capacityCount
	 * @param module_capacity
	 * @return
	 */
	public static int getRate(Double inner_capacityCount, ArrayList<Double> module_capacity) {
		
		double result = 0;
		double module_capacity_sum = 0;
		for(int i = 0;i < module_capacity.size();i++){
			module_capacity_sum += module_capacity.get(i).doubleValue();
		}
		
		// A zero total leaves the ratio at 0, which falls in no band and returns -1.
		if (module_capacity_sum != 0)
			result = inner_capacityCount / module_capacity_sum;
		
		// 根据计算结果获取匹配率档位对应下标
		int rate_position = -1;
		// Bands are closed on the right: 0.5 to 0.7 gives 0, up to 0.9 gives 1, up to 1.05 gives
		// 2, up to 1.35 gives 3, and anything else gives -1; for example, 9 over modules [5, 5] is
		// 0.9, giving 1.
		if (0.5 <= result && result <= 0.7) {
			rate_position = 0;
		} else if (0.7 < result && result <= 0.9) {
			rate_position = 1;
		} else if (0.9 < result && result <= 1.05) {
			rate_position = 2;
		} else if (1.05 < result && result <= 1.35) {
			rate_position = 3;
		}
		
		return rate_position;
	}
}
