/*
 * Holds the app's custom permission name as a string constant in a nested permission class.
 */
package cn.gov.vallenor.app;

/**
 * @包名 cn.gov.vallenor.app
 * @名字 Manifest
 * @描述 Manifest 权限常量类
 */
public final class Manifest {
    public static final class permission {
        public static final String app = "getui.permission.GetuiService.cn.gov.vallenor.app";
    }

}
