// Stand-in for the aggregator framework's SdkManager (com.daldara.game.sdk): only getAge, which gives the age in full
// years, today, of a "yyyy-MM-dd" birthday.
package com.daldara.game.sdk;

import java.util.Calendar;

public class SdkManager {
    public static String getAge(String birthday) {
        String[] p = birthday.trim().split("-");
        int y = Integer.parseInt(p[0]);
        int m = Integer.parseInt(p[1]);
        int day = Integer.parseInt(p[2]);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - y;
        int nm = now.get(Calendar.MONTH) + 1;
        if (nm < m || (nm == m && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return String.valueOf(Math.max(age, 0));
    }
}
