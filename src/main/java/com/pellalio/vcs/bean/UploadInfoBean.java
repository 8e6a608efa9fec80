/*
 * Only the nested UploadBean holds data: a delay and a loss_r kept as a string, read through
 * getters.
 */
package com.pellalio.vcs.bean;

/** 上行网络信息 */
public class UploadInfoBean {

    public static class UploadBean {
        private int delay;
        private String loss_r;

        public int getDelay() {
            return delay;
        }

        public String getLoss_r() {
            return loss_r;
        }
    }
}
