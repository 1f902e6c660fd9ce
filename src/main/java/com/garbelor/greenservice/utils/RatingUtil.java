/*
 * Computes scores from fixed lookup data. sumTableValues adds cells from one of three table
 * groups, and weightedScore and weightedTotal apply fixed coefficients. tieredCharge applies rates
 * above a threshold of 20, and classifyRatio sorts a score into bands by its share of a list
 * total. The static arrays are only read, so the methods can be called in any order.
 */
package com.garbelor.greenservice.utils;

import java.util.ArrayList;

public class RatingUtil {
    /**
     * Eight weights, one for each category slot read by weightedScore; the last three equal the
     * coefficients used in weightedTotal.
     */
    static double[] weights = {0.68,0.52,0.35,0.25,0.17,0.11,0.054,0.022};
    /**
     * Every table has two rows, chosen in sumTableValues by whether the line is below 4 or at
     * least 4, and four columns indexed 0 to 3.
     */
    static double [][] tableB = new double[][]{{0,0.5,1,2},
            {0.5,1,2,3.5}};
    static double [][] tableC = new double[][]{{0,0.5,1,2},
            {0.5,1,2,3.5}};
    static double [][] tableD = new double[][]{{0,0.5,1,2},
            {0.5,1,2,3.5}};
    static double [][] tableE = new double[][]{{0,0.5,1,2},
            {0.5,1,2,3.5}};
    static double [][] tableF = new double[][]{{0,0.5,1,2},
            {0.5,1,2,3.5}};
    static double [][] tableG = new double[][]{{0,1,1.5,2.5},
            {0.5,1.5,3,4}};
    static double [][] tableH = new double[][]{{0,1,1.5,2.5},
            {0.5,1.5,3,4}};
    static double [][] tableI = new double[][]{{0,1.5,2,3},
            {0.5,2,3.5,5}};
    static double [][] tableJ = new double[][]{{0,1.5,2,3},
            {0.5,2,3.5,5}};
    static double [][] tableK = new double[][]{{0,1.5,2.5,3.5},
            {0.5,2.5,4,5.5}};
    static double [][] tableL = new double[][]{{0,2,3,4},
            {1,3,4.5,6}};
    static double [][] tableM = new double[][]{{0,2,3.5,4},
            {1.5,3.5,5,6}};
    static double [][] tableN = new double[][]{{0,3,4,5},
            {2,3.5,5,7}};
    static double [][] tableO = new double[][]{{0,3,4,6},
            {2,4,6,8}};

    /**
     * The groups share table instances; tableI and tableJ appear in all three. Valid indexes are
     * 0-7 here, 0-8 in secondaryTables and 0-4 in tertiaryTables, and anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    static double [][][] primaryTables = new double[][][]{tableC,tableF,tableH,tableI,tableJ,tableM,tableN,tableO};
    static double [][][] secondaryTables = new double[][][]{tableB,tableD,tableE,tableG,tableI,tableJ,tableK,tableL,tableM};
    static double [][][] tertiaryTables = new double[][][]{tableC,tableF,tableH,tableI,tableJ};

    public static double tieredCharge(double a,double b) {
        double sum = a+b;
        // Nothing is charged until a+b exceeds 20. If a alone reaches 20, its excess is charged at
        // 0.054 and all of b at 0.022: a=25, b=4 gives 0.088 + 0.27 = 0.358. Otherwise only the
        // excess of the sum is charged at 0.022: a=15, b=10 gives 0.11.
        if (sum > 20) {
            if (a >= 20) {
                return b*0.022 + (a-20)*0.054;
            }else {
                return (sum-20)*0.022;
            }
        }
        return 0;
    }

    public static double weightedTotal(double p,double s,double t) {
        // Example: p = s = t = 10 gives 0.22 + 0.54 + 1.1 = 1.86.
        return t*0.11 + s*0.054 + p*0.022;
    }


    public static double sumTableValues(int flag,ArrayList<Integer> tableIndexes,int tableLine,int tableColumn) {
        int lineIndex = 0;
        // Example: flag 1, indexes [0, 7], tableLine 5 and column 2 read row 1 of tableC (2) and
        // of tableO (6), for a sum of 8. A flag other than 1 to 3 adds 0 for every index.
        if (tableLine >= 4) {
            lineIndex = 1;
        }
        double sum = 0;
        for(Integer tableIndex : tableIndexes) {
            double tableValue = 0;
            switch (flag) {
                case 1:
                    tableValue = primaryTables[tableIndex][lineIndex][tableColumn];
                    break;
                case 2:
                    tableValue = secondaryTables[tableIndex][lineIndex][tableColumn];
                    break;
                case 3:
                    tableValue = tertiaryTables[tableIndex][lineIndex][tableColumn];
                    break;
            }
            sum += tableValue;
        }
        return sum;
    }

    public static double weightedScore(double[] categories) {
        double result = 0;
        // categories must hold at least eight entries, and any extras are ignored; eight ones give
        // the sum of the weights, 2.156.
        for(int i = 0;i < 8;i++) {
            result += categories[i]*weights[i];
        }
        return result;
    }

    public static int classifyRatio(Double score,ArrayList<Double> allScoreList) {
        double sum = 0;
        for(int i = 0;i < allScoreList.size();i++) {
            sum += allScoreList.get(i);
        }
        double ratio = 0;
        // score is unboxed only when the total is non-zero; an empty list or a zero total leaves
        // ratio at 0, which is classified -1.
        if (sum != 0)
            ratio = score/sum;
        int classification = 0;
        // Bands: [0.5, 0.7] gives 0, (0.7, 0.9] gives 1, (0.9, 1.05] gives 2, (1.05, 1.35] gives
        // 3, and anything else gives -1. Example: score 3 against [1, 2, 1] is 0.75, class 1.
        if (0.5<=ratio&&ratio<=0.7) {
            classification = 0;
        }else if (0.7<ratio&&ratio<=0.9) {
            classification = 1;
        }else if (0.9<ratio&&ratio<=1.05) {
            classification = 2;
        }else if (1.05<ratio&&ratio<=1.35) {
            classification = 3;
        }else {
            classification = -1;
        }
        return classification;
    }
}
