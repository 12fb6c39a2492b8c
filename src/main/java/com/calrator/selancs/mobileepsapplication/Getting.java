/*
 * Formats the current moment into date, time and code strings. The Calendar is captured once when
 * the object is created, so every method on the same instance formats that same instant, and a new
 * Getting is needed for a fresh time. The formatters use the device's default locale and time
 * zone.
 */
package com.calrator.selancs.mobileepsapplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class Getting {

    SimpleDateFormat dateyear = new SimpleDateFormat("yyyy");
    SimpleDateFormat datemonth = new SimpleDateFormat("MM");
    SimpleDateFormat dateday = new SimpleDateFormat("dd");
    SimpleDateFormat datehour = new SimpleDateFormat("HH");
    SimpleDateFormat datemin = new SimpleDateFormat("mm");
    SimpleDateFormat datesec = new SimpleDateFormat("ss");
    SimpleDateFormat datemil = new SimpleDateFormat("SSS");

    Calendar cal = Calendar.getInstance();

    private UUID mUUID;

    public Getting(){
    }

    // 날짜 yyyy-MM-dd 형식으로 변환
    public String gettingDate(){
        String dateys = dateyear.format(cal.getTime());
        String datemt = datemonth.format(cal.getTime());
        String dateds = dateday.format(cal.getTime());
        String sDate = dateys + "-" + datemt + "-" + dateds;

        return sDate;
    }

    // 날짜 MM-dd-yyyy 형식으로 변환
    public String gettingMMDDYYYY(){
        String dateys = dateyear.format(cal.getTime());
        String datemt = datemonth.format(cal.getTime());
        String dateds = dateday.format(cal.getTime());
        String sDate = datemt + "-" + dateds + "-" + dateys;

        return sDate;
    }

    // 시간 만들기
    public String gettingTime(){
        // HH is the 0-23 clock, so the result looks like 09:05 or 21:40 with no AM/PM marker.
        String datehs = datehour.format(cal.getTime());
        String dateis = datemin.format(cal.getTime());
        String sTime = datehs + ":" + dateis;
        return sTime;
    }

    // 코드 만들기
    public String gettingCode(){

        String dateys = dateyear.format(cal.getTime());
        String datemt = datemonth.format(cal.getTime());
        String dateds = dateday.format(cal.getTime());
        String datehs = datehour.format(cal.getTime());
        String dateis = datemin.format(cal.getTime());
        String datess = datesec.format(cal.getTime());
        String datemis = datemil.format(cal.getTime());

        // The UUID is random on each call, so two codes from the same instance differ in their
        // last 8 characters even though the time part repeats.
        mUUID = UUID.randomUUID();
        String mSerialCode = mUUID.toString().substring(0,8);

        // Time parts are joined as year, month, day, then milliseconds, seconds, minutes, hours,
        // not in clock order; with 8 UUID hex characters this gives 4+2+2+3+2+2+2+8 = 25
        // characters.
        String mDateCode = dateys + datemt + dateds + datemis + datess + dateis + datehs + mSerialCode;

        return mDateCode;
    }

}
