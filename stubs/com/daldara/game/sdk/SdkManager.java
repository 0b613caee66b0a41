// Stand-in for the aggregator framework's SdkManager (com.daldara.game.sdk): only getAge, which gives the age in full
// years, today, of a "yyyy-MM-dd" birthday.
package com.daldara.game.sdk;

import java.util.Calendar;

public class SdkManager {
    public static String getAge(String birthday) {
        String[] parts = birthday.trim().split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return String.valueOf(Math.max(age, 0));
    }
}
