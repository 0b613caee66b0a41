// Stand-in for the aggregator framework's SdkManager (com.daldara.game.sdk): only getAge, which gives the age in full
// years, today, of a birthday written year, month, day ("yyyy-MM-dd", "yyyy/MM/dd" or "yyyyMMdd").
package com.daldara.game.sdk;

import java.util.Calendar;

public class SdkManager {
    public static String getAge(String birthday) {
        String d = birthday.replaceAll("\\D", "");
        String[] p = birthday.trim().split("\\D+");
        int y, m, day;
        if (p.length >= 3) {
            y = Integer.parseInt(p[0]);
            m = Integer.parseInt(p[1]);
            day = Integer.parseInt(p[2]);
        } else if (d.length() == 8) {
            y = Integer.parseInt(d.substring(0, 4));
            m = Integer.parseInt(d.substring(4, 6));
            day = Integer.parseInt(d.substring(6));
        } else {
            throw new IllegalArgumentException("birthday: " + birthday);
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - y;
        int nm = now.get(Calendar.MONTH) + 1;
        if (nm < m || (nm == m && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return String.valueOf(Math.max(age, 0));
    }
}
