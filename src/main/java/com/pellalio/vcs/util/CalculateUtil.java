/*
 * Turns a stream of loss readings into network grades. cal maps each reading onto two overlapping
 * four-band scales and keeps both band histories in parallel lists. Once enough readings are held,
 * the scale whose recent history jumps around less decides the answer. calcNetLevel separately
 * grades one upload sample by delay and loss rate and returns the worse of the two grades.
 */
package com.pellalio.vcs.util;

import android.util.Log;

import com.pellalio.vcs.bean.UploadInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 网络等级计算
 */
public class CalculateUtil {
    private static final float DELTA = 6.0f;
    /**
     * Band histories for the first and second scale. cal always adds to both together, so they
     * keep equal length.
     */
    List<Integer> list1 = new ArrayList<>();
    List<Integer> list2 = new ArrayList<>();
    private boolean log;
    private static final int LIST_CALCULATE_SIZE = 8;
    public static int GEAR_0 = 6;
    public static int GEAR_1 = 16;
    public static int GEAR_2 = 26;
    public static int GEAR_3 = 12;
    public static int GEAR_4 = 22;
    public static int GEAR_5 = 32;


    public void enableLog(boolean log) {
        this.log = log;
    }


    /**
     * Returns the first reading's band at once, then -1 until eight readings are held. At eight,
     * each list's dispersion is measured and the two oldest entries of each are dropped, leaving
     * six. The band from the steadier list wins, and ties go to the first scale. After warm-up a
     * grade therefore comes back on every second call. Example: lrd 10 gives band 1 on the first
     * scale (6 to 16) and band 0 on the second (below 12).
     */
    public int cal(final float lrd) {
        int result = -1;
        int value1 = getOriginIntervalValue(lrd);
        int value2 = getDeltaIntervalValue(lrd, DELTA);
        if (log) {
            Log.e("RoomClient", "onDownstreamLevel:区间一：" + value1 + "   区间二：" + value2);
        }
        list1.add(value1);
        list2.add(value2);
        if (list1.size() == 1) {
            result = value1;
        } else if (list1.size() >= LIST_CALCULATE_SIZE) {
            int sumD1 = calculateDispersion(list1);
            int sumD2 = calculateDispersion(list2);
            list1.remove(0);
            list2.remove(0);
            list1.remove(0);
            list2.remove(0);
            if (sumD1 <= sumD2) {
                result = value1;
            } else {
                result = value2;
            }
        }
        return result;
    }

    /**
     * Splits into bands 0 to 3 at GEAR_0, GEAR_1 and GEAR_2. A value on a boundary falls into the
     * higher band, so 16 gives 2.
     */
    private int getOriginIntervalValue(float loss) {
        int netDelta;
        if (loss < GEAR_0) {
            netDelta = 0;
        } else if (loss < GEAR_1) {
            netDelta = 1;
        } else if (loss < GEAR_2) {
            netDelta = 2;
        } else {
            netDelta = 3;
        }
        return netDelta;
    }

    /**
     * Same banding, shifted to split at GEAR_3, GEAR_4 and GEAR_5.
     */
    private int getDeltaIntervalValue(float loss, float delta) {
        int netDelta;
        if (loss < GEAR_3) {
            netDelta = 0;
        } else if (loss < GEAR_4) {
            netDelta = 1;
        } else if (loss < GEAR_5) {
            netDelta = 2;
        } else {
            netDelta = 3;
        }
        return netDelta;
    }

    /**
     * 计算相邻元素差值的绝对值之和
     */
    private int calculateDispersion(List<Integer> list) {
        int sum = 0;
        int len = list.size();
        for (int i = 1; i < len; i++) {
            int c = list.get(i) - list.get(i - 1);
            sum += Math.abs(c);
        }
        return sum;
    }

    /**
     * 计算综合等级
     */
    public int calcNetLevel(UploadInfoBean.UploadBean uploadBean) {
        int level;
        int delay = uploadBean.getDelay();
        // Loss arrives as a string, and text that is not a float makes parseFloat throw
        // NumberFormatException. A negative or NaN loss falls to the last branch, level 1.
        float loss = Float.parseFloat(uploadBean.getLoss_r());
        int delayLevel, lossLevel;
        // Higher is better here, with 4 best. A negative delay gives 0, which the min below makes
        // the overall result. Example: delay 100 gives 3 and loss 0.05 gives 3, so the level is 3.
        if (delay < 0) {
            delayLevel = 0;
        } else if (delay <= 60) {
            delayLevel = 4;
        } else if (delay <= 120) {
            delayLevel = 3;
        } else if (delay <= 300) {
            delayLevel = 2;
        } else {
            delayLevel = 1;
        }
        if (0 <= loss && loss <= 0.03) {
            lossLevel = 4;
        } else if (0.03 < loss && loss <= 0.08) {
            lossLevel = 3;
        } else if (0.08 < loss && loss <= 0.15) {
            lossLevel = 2;
        } else {
            lossLevel = 1;
        }
        level = Math.min(delayLevel, lossLevel);
        return level;
    }

}
