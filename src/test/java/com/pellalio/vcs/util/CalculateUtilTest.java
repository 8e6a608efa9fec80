/*
 * Pins CalculateUtil's cal sample by sample and calcNetLevel on Gson-built beans, joining the
 * results into one string per case.
 */
package com.pellalio.vcs.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pellalio.vcs.bean.UploadInfoBean;

import org.junit.Test;

public class CalculateUtilTest {

    private static String cal(float... samples) {
        // A fresh instance for each sequence, so history never carries over.
        CalculateUtil util = new CalculateUtil();
        StringBuilder out = new StringBuilder();
        for (float x : samples) out.append(util.cal(x)).append(' ');
        return out.toString().trim();
    }

    // first sample at once, -1 until 8, the steadier history (first on a tie), then every second call
    @Test
    public void calAnswersFirstThenFullWindows() {
        assertEquals("1 -1 -1 -1 -1 -1 -1 1 -1 1", cal(10, 10, 10, 10, 10, 10, 10, 10, 10, 10));
        assertEquals("0 -1 -1 -1 -1 -1 -1 1", cal(5, 7, 5, 7, 5, 7, 5, 16));
        String firsts = "";
        // Every sample here is a first call, answered at once; 5.9, 6, 15.9, 16, 25.9 and 26 give
        // 0, 1, 1, 2, 2, 3.
        for (float x : new float[]{5.9f, 6, 15.9f, 16, 25.9f, 26}) firsts += cal(x);
        assertEquals("011223", firsts);
    }

    @Test
    public void calcNetLevelKeepsTheWorseBand() {
        String levels = "";
        for (String c : "50,0.1 60,0.03 61,0 120,0.08 121,0.081 300,0 301,0 -1,0 0,0.151 0,-0.1 0,NaN".split(" ")) {
            String[] p = c.split(",");
            // Each case is delay,loss_r with loss_r quoted. For example, 61,0 gives 3 and
            // 121,0.081 gives 2.
            String json = "{\"delay\":" + p[0] + ",\"loss_r\":\"" + p[1] + "\"}";
            levels += new CalculateUtil().calcNetLevel(new Gson().fromJson(json, UploadInfoBean.UploadBean.class));
        }
        assertEquals("24332210111", levels);
    }
}
