/*
 * Stand-in for utilcode's bus Gradle plugin (com.blankj:bus-gradle-plugin). At build time that
 * plugin finds every @BusUtils.Bus method and writes its registration into BusUtils.init(); this
 * build has no Gradle, so the app registers the same table at start through init(). Keep the
 * table in step with the @BusUtils.Bus methods of src/main/java.
 */
package com.blankj.utilcode.util;

public final class BusPlugin {

    /** tag, class, method, parameter type ("" for none), threadMode */
    private static final String[][] BUSES = {
            {"login_overdue", "com.valbenor.app.project.MainActivity", "loginOverdue", "", "MAIN"},
            {"update_main_tab", "com.valbenor.app.project.MainActivity", "updateTab", "int", "MAIN"},
            {"wx_login_code", "com.valbenor.app.project.activity.login_register.LoginActivity", "receiveMessage", "java.lang.String", "MAIN"},
            {"ali_login_code", "com.valbenor.app.project.activity.login_register.LoginActivity", "aliLogin", "java.lang.String", "MAIN"},
            {"wx_login_code", "com.valbenor.app.project.activity.login_register.LoginOtherPhoneActivity", "receiveMessage", "java.lang.String", "MAIN"},
            {"ali_login_code", "com.valbenor.app.project.activity.login_register.LoginOtherPhoneActivity", "aliLogin", "java.lang.String", "MAIN"},
            {"pay_success", "com.valbenor.app.project.activity.order.OrderPayActivity", "paySuccess", "", "MAIN"},
            {"pay_fail", "com.valbenor.app.project.activity.order.OrderPayActivity", "payFailure", "", "MAIN"},
    };

    private static boolean done;

    private BusPlugin() {
    }

    public static synchronized void init() {
        if (done) return;
        done = true;
        for (String[] bus : BUSES) {
            String paramName = bus[3].isEmpty() ? "" : "param";
            // Sticky is always false and priority always 0 here, while the real plugin takes both
            // from each @Bus annotation.
            BusUtils.registerBus4Test(bus[0], bus[1], bus[2], bus[3], paramName, false, bus[4], 0);
        }
    }
}
