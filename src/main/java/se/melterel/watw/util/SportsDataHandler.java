package se.melterel.watw.util;

import com.aldabex.libpbx.PDL;
import com.aldabex.libpbx.PMath;
import com.aldabex.libpbx.PSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * @brief this class handles all data. The static instance holds/handles the logic for the sports data
 *         screen.
 */
public class SportsDataHandler
{
    // Various enums for formatting

    // Time settings
    public static final int TIMEFORMAT_HHmmss = 0;
    public static final int TIMEFORMAT_hmmss = 1;

    // Distance settings
    public static final int DISTFORMAT_mi = 0;
    public static final int DISTFORMAT_km = 1;

    // Energy settings
    public static final int ENERGYFORMAT_Cal = 0;
    public static final int ENERGYFORMAT_J = 1;

    // Speed settings
    public static final int SPEEDFORMAT_mph = 0;
    public static final int SPEEDFORMAT_kph = 1;
    public static final int SPEEDFORMAT_mps = 2;
    public static final int SPEEDFORMAT_mpm = 3;
    public static final int SPEEDFORMAT_mpk = 4;

    // Date settings
    public static final int DATEFORMAT_MMDDYY = 0;
    public static final int DATEFORMAT_YYMMDD = 1;
    public static final int DATEFORMAT_DDMMYY = 2;
    public static final int DATEFORMAT_DDMMYY2 = 3;
    public static final int DATEFORMAT_YYMMDD2 = 4;

    // Medals
    public static final int MEDAL_Fitness = 0;
    public static final int MEDAL_TotalFitness = 1;
    public static final int MEDAL_EnergyBoost = 2;
    public static final int MEDAL_WeightWatcher = 3;
    public static final int MEDAL_Vagabond = 4;
    public static final int MEDAL_Wanderer = 5;
    public static final int MEDAL_Jogger = 6;
    public static final int MEDAL_Endurance = 7;
    public static final int MEDAL_Runner = 8;
    public static final int MEDAL_Sprinter = 9;
    public static final int MEDAL_AroundTheWorld = 10;
    public static final int MEDAL_QuizMaster = 11;

    // Award levels
    public static final int AWARD_None = 0;
    public static final int AWARD_Bronze = 1;
    public static final int AWARD_Silver = 2;
    public static final int AWARD_Gold = 3;

    // Preferences
    protected int m_timeFormat = TIMEFORMAT_HHmmss;
    protected int m_distFormat = DISTFORMAT_km;
    protected int m_energyFormat = ENERGYFORMAT_Cal;
    protected int m_speedFormat = SPEEDFORMAT_kph;
    protected int m_dateFormat = DATEFORMAT_YYMMDD2;

    // Token separator
    protected char m_cTokenSeparator = ',';

    // Record store used to handle saved data
    private static RecordStore l_recordStore = null;

    // Data handles
    static final int MAX_SESSIONS_SAVED = 20;
    static final int MAX_DAYS_SAVED = 14;
    static final int MAX_MONTHS_SAVED = 12;
    static final int MAX_WEEKS_SAVED = 10;
    static final int MAX_YEARS_SAVED = 5;

    /**
     * Index 0 of each array is the newest session or period, and higher indexes are older.
     */
    public CollectedData[] m_sessionData = new CollectedData[MAX_SESSIONS_SAVED];
    public CollectedData[] m_daysData = new CollectedData[MAX_DAYS_SAVED];
    public CollectedData[] m_weeksData = new CollectedData[MAX_WEEKS_SAVED];
    public CollectedData[] m_monthsData = new CollectedData[MAX_MONTHS_SAVED];
    public CollectedData[] m_yearsData = new CollectedData[MAX_YEARS_SAVED];

    protected PDL m_automaticDataList = new PDL();
    protected PDL m_trainingSessionDataList = new PDL();
    
    /**
     * Indexed by the MEDAL_ constants 0..11, which is why the loops over these arrays use a
     * literal 12.
     */
    public int[] m_medalAchieved = new int[12];
    public int[] m_medalAwarded = new int[12];

    protected TotalData m_totalData = new TotalData();

    // Generated data
    public int m_nQuizCorrect = 0;
    public float m_fQuizTime = 0.0f;
    
    // Helpers for updating units
    public static int m_speedUnit=SPEEDFORMAT_kph;
    /**
     * Static display units with defaults kph, Cal and km, matching the instance defaults. They are
     * overwritten by LoadCollectedData and at the end of a successful Update, and they are saved
     * with the data.
     */
    public static int m_energyUnit=ENERGYFORMAT_Cal;
    public static int m_distanceUnit=DISTFORMAT_km;
    
    
    /**
     * @brief the shared static instance
     */
    protected static SportsDataHandler theDataHandler;

    // Helpers for timestamp class
    private static Calendar l_calendar = Calendar.getInstance();
    private static TimeZone l_timeZone = TimeZone.getDefault();

    private static String oldestDate = "";

    
    // Limits for medal awarding.
    
    public static final float REQ_Fitness_Bronze = 3.0f;
    public static final float REQ_Fitness_Silver = 6.0f;
    public static final float REQ_Fitness_Gold = 15.0f;
    
    public static final float REQ_TotalFitness_Bronze = 10.0f;
    public static final float REQ_TotalFitness_Silver = 100.0f;
    public static final float REQ_TotalFitness_Gold = 1000.0f;
    
    public static final float REQ_EnergyBoost_Bronze = 2000.0f;
    public static final float REQ_EnergyBoost_Silver = 3500.0f;
    public static final float REQ_EnergyBoost_Gold = 5000.0f;
    
    public static final float REQ_WeightWatcher_Bronze = 10000.0f;
    public static final float REQ_WeightWatcher_Silver = 20000.0f;
    public static final float REQ_WeightWatcher_Gold = 100000.0f;    
    
    public static final int REQ_Vagabond_Bronze = 2000;
    public static final int REQ_Vagabond_Silver = 3500;
    public static final int REQ_Vagabond_Gold = 5000;
    
    public static final int REQ_Wanderer_Bronze = 25000;
    public static final int REQ_Wanderer_Silver = 100000;
    public static final int REQ_Wanderer_Gold = 250000;
    
    public static final float REQ_Jogger_Bronze = 10.0f;
    public static final float REQ_Jogger_Silver = 100.0f;
    public static final float REQ_Jogger_Gold = 1000.0f;
    
    public static final float REQ_Endurance_Bronze = 3.0f;
    public static final float REQ_Endurance_Silver = 6.0f;
    public static final float REQ_Endurance_Gold = 10.0f;
    
    public static final float REQ_Runner_Bronze = 3.0f;
    public static final float REQ_Runner_Silver = 4.0f;
    public static final float REQ_Runner_Gold = 5.0f;
    
    public static final float REQ_Sprinter_Bronze = 4.0f;
    public static final float REQ_Sprinter_Silver = 6.0f;
    public static final float REQ_Sprinter_Gold = 7.0f;
    
    public static final float REQ_AroundTheWorld_Bronze = 100.0f;
    public static final float REQ_AroundTheWorld_Silver = 500.0f;
    public static final float REQ_AroundTheWorld_Gold = 2500.0f;
    
    public static final int REQ_QuizMaster1_Bronze = 8;
    public static final int REQ_QuizMaster1_Silver = 10;
    public static final int REQ_QuizMaster1_Gold = 10;
    
    public static final int REQ_QuizMaster2_Bronze = 2;
    public static final int REQ_QuizMaster2_Silver = 2;
    public static final int REQ_QuizMaster2_Gold = 1;
    

    /**
     * @brief constructor, creates the collected data slots
     */
    public SportsDataHandler()
    {
        // Every slot object is allocated once here. Later code only moves and reuses these
        // objects, so no code here puts null in the arrays.
        int q = 0;

        for (q = 0; q < MAX_SESSIONS_SAVED; q++)
        {
            m_sessionData[q] = new CollectedData(CollectedData.TYPE_Session);
        }
        for (q = 0; q < MAX_DAYS_SAVED; q++)
        {
            m_daysData[q] = new CollectedData(CollectedData.TYPE_Day);
        }
        for (q = 0; q < MAX_WEEKS_SAVED; q++)
        {
            m_weeksData[q] = new CollectedData(CollectedData.TYPE_Week);
        }
        for (q = 0; q < MAX_MONTHS_SAVED; q++)
        {
            m_monthsData[q] = new CollectedData(CollectedData.TYPE_Month);
        }
        for (q = 0; q < MAX_YEARS_SAVED; q++)
        {
            m_yearsData[q] = new CollectedData(CollectedData.TYPE_Year);
        }
    }

    /**
     * @return the static instance of the sports data handler
     */
    public static SportsDataHandler GetStaticInstance()
    {
        // Created on the first call; every later call returns the same instance.
        if (theDataHandler == null)
            theDataHandler = new SportsDataHandler();

        return theDataHandler;
    }

    /**
     * @brief given a double value, convert it to String with min/max amount of decimals
     * @param dVal  The double value to convert to string
     * @param minDecimals  Least amount of decimals
     * @param maxDecimals  Max amount of decimals 
     * @return the data as string
     */
    public static String DoubleToString(double dVal, int minDecimals, int maxDecimals)
    {
        String temp;
        int q;
        double dSizer = 1;
        int eIndex = -1;
        int dotIndex = -1;

        // A max below the min is raised to the min, so the min wins.
        if (maxDecimals < minDecimals)
        {
            maxDecimals = minDecimals;
        }

        // Check special values
        if (Double.isInfinite(dVal))
            return "INF";
        if (Double.isNaN(dVal))
            return "NaN";

        // dSizer becomes 10 to the power maxDecimals: 2 decimals gives 100.
        for (q = 0; q < maxDecimals; q++)
            dSizer *= 10;

        // Not in the area where we can handle it?
        if (!(dVal > -10000000 && dVal < 10000000))
        {
            // Values of magnitude 10^7 or more skip rounding. This also keeps dVal * dSizer within
            // long range for up to 11 decimals: 1e7 * 1e11 = 1e18.
            return Double.toString(dVal);
        }

        // Round to the wanted amount of decimals
        temp = Double.toString(((long)PMath.pbrounddouble(dVal * dSizer) / dSizer));

        // Double.toString switches to E notation below 10^-3. With maxDecimals 4, 0.0005 rounds to
        // 5/10000 and comes back as "5.0E-4", unchanged.
        eIndex = temp.indexOf('E');
        dotIndex = temp.indexOf('.');

        // Exponent notation is returned as is
        if (eIndex != -1)
            return temp;

        // If there is no dot in it, we can only add the amount of decimals we need
        if (dotIndex == -1)
        {
            if (minDecimals == 0)
                return temp;

            temp = temp + ".";
            for (q = 0; q < minDecimals; q++)
                temp = temp + "0";

            return temp;
        }

        // Example: 3.14159 with 1..2 decimals scales by 100, rounds to 314, divides back and shows
        // "3.14". The value 2.0 with min 0 gives "2", and 3.5 with min 2 gives "3.50".
        int decimalsShown = temp.length() - dotIndex - 1;

        // Strip off ending zero?
        if (decimalsShown == 1 && temp.charAt(dotIndex + 1) == '0' && minDecimals == 0)
        {
            // Remove the ".0"
            temp = temp.substring(0, dotIndex);
            return temp;
        }

        // Too few decimals?
        if (decimalsShown < minDecimals)
        {
            for (q = decimalsShown; q < minDecimals; q++)
            {
                temp = temp + "0";
            }
        }

        // Too many decimals?
        if (decimalsShown > maxDecimals)
        {
            // Dividing by dSizer can leave binary residue such as 0.30000000000000004. The cut to
            // maxDecimals removes it without further rounding.
            if (maxDecimals == 0)
                temp = temp.substring(0, dotIndex);
            else
                temp = temp.substring(0, dotIndex + 1 + maxDecimals);
        }

        return temp;
    }
    
    
    
    
    /**
     * @brief converts any value represented in a different format to SI units. Output is a float value to keep the most amount of precision we can
     * @param nFormat  The format of the value.
     * @param fVal  The distance to convert to SI
     * @return the converted value in SI units
     */
    public static float ConvertDistanceToSI(int nFormat, float fVal)
    {
        switch (nFormat)
        {
            case DISTFORMAT_mi:
                // One mile is 1.609344 km, and km passes through unchanged, so stored distances
                // are in km, not metres: 5 mi becomes 8.04672.
                return fVal * 1.609344f;
            case DISTFORMAT_km:
                return fVal;
        }

        return fVal;
    }

    /**
     * @brief converts any value represented in a different format to SI units. Output is a float value to keep the most amount of precision we can
     * @param nFormat  The format of the value.
     * @param fVal  The speed to convert to SI
     * @return the converted value in SI units
     */
    public static float ConvertSpeedToSI(int nFormat, float fVal)
    {
        switch (nFormat)
        {
            case SPEEDFORMAT_mph:
                // One m/s is 2.2369363 mph and 3.6 km/h, so 36 km/h becomes 10 m/s.
                return fVal / 2.2369363f; // mph -> m/s
            case SPEEDFORMAT_kph:
                return fVal / 3.6f; // kph -> m/s
            // Already in m/s
            case SPEEDFORMAT_mps:
                return fVal;

            // Pace formats (minutes per mile / per km) are inverted into m/s
            case SPEEDFORMAT_mpm:
                // A pace at or near zero has no finite speed, so 0 is returned instead of
                // dividing. A pace of 8 min/mile gives 1609.344 / 480 ≈ 3.35 m/s; 5 min/km gives
                // 1000 / 300 ≈ 3.33 m/s.
                if (fVal <= 1e-4f)
                    return 0.0f;
                return 1609.344f / (60.0f*fVal);
            case SPEEDFORMAT_mpk:
                if (fVal <= 1e-4f)
                    return 0.0f;
                return 1000.0f / (60.0f*fVal);
        }

        return fVal;
    }

    /**
     * @brief converts any value represented in a different format to SI units. Output is a float value to keep the most amount of precision we can
     * @param nFormat  The format of the value.
     * @param fVal  The energy to convert to SI
     * @return the converted value in SI units
     */
    public static float ConvertEnergyToSI(int nFormat, float fVal)
    {
        switch (nFormat)
        {
            case ENERGYFORMAT_Cal:
                // One Cal (kcal) is 4.1868 kJ, so 500 Cal is stored as 2093.4.
                return fVal * 4.1868f; // Cal -> kJ
            case ENERGYFORMAT_J:
                return fVal; // kJ is already the stored unit
        }

        return fVal;
    }
    
    
    
    /**
     * @brief converts any value from SI units represented in a different format.
     * @param fSpeed  The speed as SI
     * @return the converted conv-value
     */
    public static float GetConvertedSpeed( float fSpeed )
    {
        // This reads the static m_speedUnit, not the instance m_speedFormat. Pace uses the same
        // formula in both directions, because p = 1609.344 / (60v) and v = 1609.344 / (60p)
        // describe one relation: 3.35 m/s shows as about 8 min/mile.
        switch (m_speedUnit)
        {
            case SPEEDFORMAT_mph:
                return fSpeed * 2.2369363f; // m/s -> mph 
            case SPEEDFORMAT_kph:
                return fSpeed * 3.6f; // m/s -> kph
            case SPEEDFORMAT_mps:
                return fSpeed;

            case SPEEDFORMAT_mpm:
                if (fSpeed <= 1e-5f)
                    return 0.0f;
                return 1609.344f/(60f*fSpeed);
            case SPEEDFORMAT_mpk:
                if (fSpeed <= 1e-5f)
                    return 0.0f;
                return 1000.0f/(60f*fSpeed);
        }

        return fSpeed;    
    }

    
    /**
     * @brief converts any value from SI units represented in a different format.
     * @param fDistance  The distance as SI
     * @return the converted conv-value
     */
    public static float GetConvertedDistance( float fDistance )
    {
        switch (m_distanceUnit)
        {
            case DISTFORMAT_mi:
                // Stored km back to miles: 8.04672 shows as 5.
                return fDistance/1.609344f;
            case DISTFORMAT_km:
                return fDistance;
        }

        return fDistance;        
    }

    
    /**
     * @brief converts any value from SI units represented in a different format.
     * @param fEnergy  The energy as SI
     * @return the converted conv-value
     */
    public static float GetConvertedEnergy( float fEnergy )
    {
        switch (m_energyUnit)
        {
            case ENERGYFORMAT_Cal:
                // Stored kJ back to Cal: 2093.4 shows as 500.
                return fEnergy/4.1868f;
            case ENERGYFORMAT_J:
                return fEnergy;
        }

        return fEnergy;        
    }



    /**
     * @brief produces a string representation of the given time span
     * @param fHours  The time value, in floating point, to get string presentation of
     * @param bSeconds  If true, then we show seconds in the end
     * @return the formatted string
     */
    public static String HoursToTimeString(float fHours, boolean bSeconds)
    {
        long hours = 0, minutes = 0, seconds = 0;
        String ret;

        hours = ((long)fHours);
        minutes = (long)((fHours - hours) * 60);
        // Example: 1.5125 h gives hours 1 and minutes 30 (0.5125 * 60 = 30.75, truncated), then
        // (0.5125 - 0.5) * 3600 = 45 seconds, so "1:30:45". Every part is truncated, not rounded.
        // Hours are not zero-padded; minutes and seconds are.
        seconds = (long)((fHours - hours - minutes / 60.0f) * (60 * 60));

        if (minutes < 10)
            ret = hours + ":0" + minutes;
        else
            ret = hours + ":" + minutes;

        if (bSeconds)
        {
            if (seconds < 10)
                ret = ret + ":0" + seconds;
            else
                ret = ret + ":" + seconds;
        }

        return ret;
    }

    /**
     * @return the m_totalData subobject, holding total data collected overall. No need to have separate get and set for this
     */
    public TotalData GetTotalData()
    {
        return m_totalData;
    }

    /**
     * @return the m_trainingSesionDataList subobject, holding training session data. No need to have separate get and set for this
     */
    public PDL GetTrainingSessionDataList()
    {
        return m_trainingSessionDataList;
    }

    /**
     * @return the m_automaticDataList subobject, holding automatic data. No need to have separate get and set for this
     */
    public PDL GetAutomaticDataList()
    {
        return m_automaticDataList;
    }

    /**
     * @brief resets all data, both collected and total, and saves the result
     * @param bDebug  If true, the reference date is moved 300 days back and m_resetTS is set 5 years further back
     */
    public void ResetData(boolean bDebug)
    {
        TimeStamp ts = TimeStamp.GetToday();
        
        if (bDebug)
        {
            // In debug mode every slot and timestamp is dated 300 days before today.
            ts.AddDays(-300);
        }

        for (int q = 0; q < 12; q++)
        {
        	m_medalAwarded[q] = 0;
        	m_medalAchieved[q] = 0;
        }

        ClearSavedDataToCurrentDate(ts, true, true, true, true, true, true);

        m_totalData.m_lastDayRegisteredTS.Set(ts);
        m_totalData.m_lastSessionRegisteredTS.Set(ts);
        m_totalData.m_resetTS.Set(ts);
        // 5 * 365 = 1825 days further back. The quiz count is kept in debug mode, but the quiz
        // time is zeroed in both modes.
        if (bDebug)
            m_totalData.m_resetTS.AddDays(-365 * 5);
        else 
        {
            m_nQuizCorrect=0;
        }
    
        m_fQuizTime=0.0f;

        // The reset is written out at once, replacing the stored record.
        SaveCollectedData();
    }

    /**
     * @brief given time, clear all collected data sets to the current timestamp. This is usually done when resetting data sets. Any saved data is wiped
     * @param ts  The timestamp to use to reference against
     * @param bClearTotal  If true, then we clear the total data too
     * @param bClearSessions  If true, we clear session data
     * @param bClearDays  If true, we clear days
     * @param bClearWeeks  If true, we clear weeks
     * @param bClearMonths  If true, we clear months
     * @param bClearYears  If true, we clear year data
     */
    public void ClearSavedDataToCurrentDate(TimeStamp ts, boolean bClearTotal, boolean bClearSessions, boolean bClearDays, boolean bClearWeeks, boolean bClearMonths,
            boolean bClearYears)
    {
        // Clear all data sets. 

        if (bClearTotal)
            m_totalData.Clear();

        // Session slots are marked invalid and only become valid through AddData. Day, week, month
        // and year slots are valid and dated straight away, with slot q lying q units before ts.
        if (bClearSessions)
        {
            m_automaticDataList.Clear();
            m_trainingSessionDataList.Clear();
            for (int q = 0; q < MAX_SESSIONS_SAVED; q++)
            {
                m_sessionData[q].Clear();
                m_sessionData[q].m_startTS.Set(ts);
                m_sessionData[q].m_bIsValid = false;
            }
        }
        if (bClearDays)
        {
            for (int q = 0; q < MAX_DAYS_SAVED; q++)
            {
                m_daysData[q].Clear();
                m_daysData[q].m_startTS.Set(ts);
                // Unlike PushSavedDataToCurrentDate, the day slots here keep ts's time of day.
                if (q != 0)
                    m_daysData[q].m_startTS.AddDays(-q);
                m_daysData[q].m_bIsValid = true;
            }
        }
        if (bClearWeeks)
        {
            // Clear all the other units
            for (int q = 0; q < MAX_WEEKS_SAVED; q++)
            {
                m_weeksData[q].Clear();
                m_weeksData[q].m_startTS.Set(ts);
                // Each slot starts at the start of ts's week and moves 7 days back per slot: slot
                // 2 starts 14 days before slot 0.
                m_weeksData[q].m_startTS.SetToWeekStart();
                if (q != 0)
                    m_weeksData[q].m_startTS.AddDays(-q * 7);
                m_weeksData[q].m_bIsValid = true;
            }
        }
        if (bClearMonths)
        {
            // Clear all the other units
            for (int q = 0; q < MAX_MONTHS_SAVED; q++)
            {
                m_monthsData[q].Clear();
                m_monthsData[q].m_startTS.Set(ts);
                m_monthsData[q].m_startTS.SetToMonthStart();

                // Step back one month per slot, since months differ in length
                for (int w = 0; w < q; w++)
                {
                    // Go to the last day of the previous month, then to its start
                    m_monthsData[q].m_startTS.AddDays(-1);
                    // Slot 0 starts on the 1st of ts's month. For slot 1, one day back is the last
                    // day of the previous month, whose month start is that month's 1st.
                    m_monthsData[q].m_startTS.SetToMonthStart();
                }
                m_monthsData[q].m_bIsValid = true;
            }
        }
        if (bClearYears)
        {
            // Clear all the other units
            for (int q = 0; q < MAX_YEARS_SAVED; q++)
            {
                m_yearsData[q].Clear();
                m_yearsData[q].m_startTS.Set(ts);
                m_yearsData[q].m_startTS.SetToYearStart();

                // Step back one year per slot
                for (int w = 0; w < q; w++)
                {
                    // Go to the last day of the previous year, then to its start
                    m_yearsData[q].m_startTS.AddDays(-1);
                    m_yearsData[q].m_startTS.SetToYearStart();
                }

                m_yearsData[q].m_bIsValid = true;
            }
        }
    }

    /**
     * @brief given a current timestamp, loop through all data sets and push the last saved data if needed. A large date change will cause loss of saved data,
     *        but all timestamps will reflect the new current date
     * @param ts  The timestamp to reference against
     * @return true if successful
     */
    public boolean PushSavedDataToCurrentDate(TimeStamp ts)
    {
        // The current date is before the latest saved data timestamp, so the data sets are shifted backwards
        if (ts.IsDateBefore(m_daysData[0].m_startTS))
        {
            int daysBetween = 0;

            // Shift the days data; anything outside the saved range is lost
            daysBetween = ts.GetDaysApart(m_daysData[0].m_startTS);
            // When ts is earlier than the newest day slot, the data moves toward index 0, the
            // opposite of the forward case below.
            if (daysBetween < MAX_DAYS_SAVED)
            {
                int q = 0;
                
                // Loop and shift away the data set
                for (q = 0; q < (MAX_DAYS_SAVED - daysBetween); q++)
                {
                    m_daysData[q].Set(m_daysData[q + daysBetween]);
                }
                for (; q < MAX_DAYS_SAVED; q++)
                {
                    // Clear the rest and make sure the timestamps now refer to the "ts"
                    m_daysData[q].Clear();
                    m_daysData[q].m_bIsValid = true;
                    m_daysData[q].m_startTS.Set(ts);
                    m_daysData[q].m_startTS.SetToDayStart();
                    if (q != 0)
                        m_daysData[q].m_startTS.AddDays(-q);
                }
            }
            else
            {
                ClearSavedDataToCurrentDate(ts, false, false, true, false, false, false);
            }

            // The weeks data can be "saved" IF the latest update has not been very long ago
            daysBetween = ts.GetDaysApart(m_weeksData[0].m_startTS);
            if (daysBetween >= MAX_WEEKS_SAVED * 7)
            {
                ClearSavedDataToCurrentDate(ts, false, false, false, true, false, false);                
            }
            else if (daysBetween >= 7)
            {
                int q = 0;
                int weeksBetween = daysBetween/7;
                
                for (; q < (MAX_WEEKS_SAVED - weeksBetween); q++)
                {
                    m_weeksData[q].Set(m_weeksData[q + weeksBetween]);
                }
                for (; q < MAX_WEEKS_SAVED; q++)
                {
                    // Clear the rest and make sure the timestamps now refer to the "ts"
                    m_weeksData[q].Clear();
                    m_weeksData[q].m_bIsValid = true;
                    m_weeksData[q].m_startTS.Set(ts);
                    m_weeksData[q].m_startTS.SetToWeekStart();
                    if (q != 0)
                        m_weeksData[q].m_startTS.AddDays(-q*7);
                }
            }
            
            TimeStamp ts2 = new TimeStamp();
            ts2.Set(ts);
            ts2.SetToMonthStart();

            // Check so that we are in the correct month. This is sort of heavy. Walk it back....
            while (!m_monthsData[0].m_startTS.SameMonth(ts2))
            {
                // Shift months down
                for (int q = 0; q < (MAX_MONTHS_SAVED - 1); q++)
                {
                    m_monthsData[q].Set(m_monthsData[q + 1]);
                }

                // Set the last slot to the month before its neighbour
                m_monthsData[MAX_MONTHS_SAVED - 1].Clear();
                m_monthsData[MAX_MONTHS_SAVED - 1].m_bIsValid = true;
                m_monthsData[MAX_MONTHS_SAVED - 1].m_startTS.Set(m_monthsData[MAX_MONTHS_SAVED - 2].m_startTS);
                m_monthsData[MAX_MONTHS_SAVED - 1].m_startTS.AddDays(-1);
                m_monthsData[MAX_MONTHS_SAVED - 1].m_startTS.SetToMonthStart();
            }

            ts2.SetToYearStart();

            // Check so that we are in the correct year. This is sort of heavy. Walk it back....
            while (!m_yearsData[0].m_startTS.SameYear(ts2))
            {
                // Shift years down
                for (int q = 0; q < (MAX_YEARS_SAVED - 1); q++)
                {
                    m_yearsData[q].Set(m_yearsData[q + 1]);
                }

                // Set the last slot to the year before its neighbour
                m_yearsData[MAX_YEARS_SAVED - 1].Clear();
                m_yearsData[MAX_YEARS_SAVED - 1].m_bIsValid = true;
                m_yearsData[MAX_YEARS_SAVED - 1].m_startTS.Set(m_yearsData[MAX_YEARS_SAVED - 2].m_startTS);
                m_yearsData[MAX_YEARS_SAVED - 1].m_startTS.AddDays(-1);
                m_yearsData[MAX_YEARS_SAVED - 1].m_startTS.SetToYearStart();
            }

            return true;
        }

        int daysBetween = 0;

        // Shift the days data forward; anything older than the saved range is lost
        daysBetween = ts.GetDaysApart(m_daysData[0].m_startTS);
        if (daysBetween < MAX_DAYS_SAVED)
        {
            // The loop runs from the top slot down, so each source slot q - daysBetween is read
            // before it is overwritten. With daysBetween 3, slot 13 takes slot 10, down to slot 3
            // taking slot 0, and the old contents of slots 11..13 are dropped. Slots 0..2 are then
            // cleared and dated today, yesterday and the day before. With daysBetween 0, each slot
            // is set from itself and nothing is cleared.
            int q = MAX_DAYS_SAVED - 1;
            
            // Loop and shift away the data set
            for (; q >= daysBetween; q--)
            {
                m_daysData[q].Set(m_daysData[q - daysBetween]);
            }
            for (q = 0; q < daysBetween; q++)
            {
                // Clear the rest and make sure the timestamps now refer to the "ts"
                m_daysData[q].Clear();
                m_daysData[q].m_bIsValid = true;
                m_daysData[q].m_startTS.Set(ts);
                m_daysData[q].m_startTS.SetToDayStart();
                if (q != 0)
                    m_daysData[q].m_startTS.AddDays(-q);
            }
        }
        else
        {
            ClearSavedDataToCurrentDate(ts, false, false, true, false, false, false);
        }

        // The weeks data can be "saved" IF the latest update has not been very long ago
        daysBetween = ts.GetDaysApart(m_weeksData[0].m_startTS);
        if (daysBetween >= MAX_WEEKS_SAVED * 7)
        {
            ClearSavedDataToCurrentDate(ts, false, false, false, true, false, false);                
        }
        else if (daysBetween >= 7)
        {
            int q = MAX_WEEKS_SAVED - 1;
            // Only whole weeks count: 13 days apart shifts the slots by one week. Fewer than 7
            // days apart leaves the week slots as they are.
            int weeksBetween = daysBetween/7;
            
            for (; q >= weeksBetween; q--)
            {
                m_weeksData[q].Set(m_weeksData[q - weeksBetween]);
            }
            for (q = 0; q < weeksBetween; q++)
            {
                // Clear the rest and make sure the timestamps now refer to the "ts"
                m_weeksData[q].Clear();
                m_weeksData[q].m_bIsValid = true;
                m_weeksData[q].m_startTS.Set(ts);
                m_weeksData[q].m_startTS.SetToWeekStart();
                if (q != 0)
                    m_weeksData[q].m_startTS.AddDays(-q*7);
            }
        }

        TimeStamp ts2 = new TimeStamp();
        ts2.Set(ts);
        ts2.SetToMonthStart();

        // Check so that we are in the correct month. This is sort of heavy. Walk it back....
        while (!m_monthsData[0].m_startTS.SameMonth(ts2))
        {
            // Shift months down
            for (int q = MAX_MONTHS_SAVED - 1; q >= 1; q--)
            {
                // Each pass moves the slots by one month, and the loop repeats until slot 0 is in
                // ts's month. A gap of n months costs n passes over 12 slots, and slots pushed
                // past index 11 are lost.
                m_monthsData[q].Set(m_monthsData[q - 1]);
            }

            // Set the NEWEST data (1 month forward).
            m_monthsData[0].Clear();
            m_monthsData[0].m_bIsValid = true;
            m_monthsData[0].m_startTS.Set(m_monthsData[1].m_startTS);
            // Adding 32 days to the 1st of a month always lands in the following month, since no
            // month has more than 31 days. The 1st of a 31-day month plus 32 is the 2nd of the
            // month after, and SetToMonthStart brings it back to the 1st.
            m_monthsData[0].m_startTS.AddDays(32);
            m_monthsData[0].m_startTS.SetToMonthStart();
        }

        ts2.SetToYearStart();

        // Check so that we are in the correct year. This is sort of heavy. Walk it back....
        while (!m_yearsData[0].m_startTS.SameYear(ts2))
        {
            // Shift years down
            for (int q = MAX_YEARS_SAVED - 1; q >= 1; q--)
            {
                m_yearsData[q].Set(m_yearsData[q - 1]);
            }

            // Set the NEWEST data (1 year forward).
            m_yearsData[0].Clear();
            m_yearsData[0].m_bIsValid = true;
            m_yearsData[0].m_startTS.Set(m_yearsData[1].m_startTS);
            // 370 days from the first day of a year always lands in the next year, because a year
            // has at most 366 days and two years at least 730. SetToYearStart then returns to that
            // year's first day.
            m_yearsData[0].m_startTS.AddDays(370);
            m_yearsData[0].m_startTS.SetToYearStart();
        }

        return true;
    }
    

    /**
     * @brief puts a given standarddata object into the correct timeframe spot and sums it to existing data. Also, add data to top of latest n-saved objects. End result
     *        is that new data is immediately usable.
     * @param data  The data object to insert
     * @return true if successful
     */
    public boolean AddData(StandardData data)
    {
        // Data dated after the newest day slot is refused, so PushSavedDataToCurrentDate must
        // already have moved the slots to at least that date. Data older than every slot of a
        // level is not added to that level, and the call still returns true.
        int q = 0;

        // If the data to be added is in the future (relative to the latest data set open) then we will not allow adding, we need to
        // repull the data.
        if (data.m_startTS.IsDateAfter(m_daysData[0].m_startTS))
            return false;

        // Add sessions data first
        if (data.IsTraining())
        {
            TrainingSessionData td = (TrainingSessionData) data;
            // The oldest session slot object is reused. Every slot moves one place toward the end
            // and the last one becomes slot 0, so the array keeps 20 distinct objects with the
            // newest session at index 0.
            CollectedData cd = m_sessionData[MAX_SESSIONS_SAVED - 1];

            // Shift all data down
            for (q = MAX_SESSIONS_SAVED - 2; q >= 0; q--)
            {
                m_sessionData[q + 1] = m_sessionData[q];
            }
            m_sessionData[0] = cd;

            // Clear object
            cd.Clear();

            // Write data stuff
            cd.m_bIsValid = true;
            cd.m_startTS.Set(td.m_startTS);
            cd.m_nTrainingSessions = 1; // We just add one!
            cd.m_fTotalTrainingDistance = td.GetTotalDistance();
            cd.m_fTotalTrainingTime = td.GetTotalDuration();
            cd.m_fTotalTrainingEnergy = td.GetTotalEnergy();
            cd.m_nTotalStepCount = td.GetTotalSteps();
            cd.m_fTotalDistance = td.GetTotalDistance();
            cd.m_fTotalEnergy = td.GetTotalEnergy();
            cd.m_fTotalAverageSpeed = td.GetTotalAverageSpeed();
            cd.m_nDaysRegistered = 0;
            cd.m_uniqueID = td.m_uniqueID;
        }

        // Any changes in days?
        for (q = 0; q < MAX_DAYS_SAVED; q++)
        {
            // Only the first matching slot at each level is updated.
            if (m_daysData[q].m_startTS.SameDate(data.m_startTS))
            {
                if (data.IsAutomatic())
                {
                    // Day slots take automatic values by assignment, while week, month and year
                    // slots add them. A day slot therefore holds a single automatic record's
                    // values, and its m_nDaysRegistered is 1.
                    m_daysData[q].m_nTotalStepCount = data.m_nStepsTaken;
                    m_daysData[q].m_fTotalDistance = data.m_fDistance;
                    m_daysData[q].m_fTotalEnergy = data.m_fEnergy;
                    m_daysData[q].m_nDaysRegistered = 1;
                }
                else
                {
                    TrainingSessionData td = (TrainingSessionData) data;
                    m_daysData[q].m_fTotalTrainingDistance += td.GetTotalDistance();
                    m_daysData[q].m_fTotalTrainingEnergy += td.GetTotalEnergy();
                    m_daysData[q].m_fTotalTrainingTime += td.GetTotalDuration();
                    // This accumulates the sum of each session's average speed, not an average.
                    m_daysData[q].m_fTotalAverageSpeed += td.GetTotalAverageSpeed();
                    m_daysData[q].m_nTrainingSessions++;
                }
                break;
            }
        }

        // Any changes in weeks?
        for (q = 0; q < MAX_WEEKS_SAVED; q++)
        {
            if (m_weeksData[q].m_startTS.SameWeek(data.m_startTS))
            {
                if (data.IsAutomatic())
                {
                    m_weeksData[q].m_nTotalStepCount += data.m_nStepsTaken;
                    m_weeksData[q].m_fTotalDistance += data.m_fDistance;
                    m_weeksData[q].m_fTotalEnergy += data.m_fEnergy;
                    m_weeksData[q].m_nDaysRegistered++;
                }
                else
                {
                    TrainingSessionData td = (TrainingSessionData) data;
                    m_weeksData[q].m_fTotalTrainingDistance += td.GetTotalDistance();
                    m_weeksData[q].m_fTotalTrainingEnergy += td.GetTotalEnergy();
                    m_weeksData[q].m_fTotalTrainingTime += td.GetTotalDuration();
                    m_weeksData[q].m_fTotalAverageSpeed += td.GetTotalAverageSpeed();
                    m_weeksData[q].m_nTrainingSessions++;
                }
                break;
            }
        }

        // Any changes in months?
        for (q = 0; q < MAX_MONTHS_SAVED; q++)
        {
            if (m_monthsData[q].m_startTS.SameMonth(data.m_startTS))
            {
                if (data.IsAutomatic())
                {
                    m_monthsData[q].m_nTotalStepCount += data.m_nStepsTaken;
                    m_monthsData[q].m_fTotalDistance += data.m_fDistance;
                    m_monthsData[q].m_fTotalEnergy += data.m_fEnergy;
                    m_monthsData[q].m_nDaysRegistered++;
                }
                else
                {
                    TrainingSessionData td = (TrainingSessionData) data;
                    m_monthsData[q].m_fTotalTrainingDistance += td.GetTotalDistance();
                    m_monthsData[q].m_fTotalTrainingEnergy += td.GetTotalEnergy();
                    m_monthsData[q].m_fTotalTrainingTime += td.GetTotalDuration();
                    m_monthsData[q].m_fTotalAverageSpeed += td.GetTotalAverageSpeed();
                    m_monthsData[q].m_nTrainingSessions++;
                }
                break;
            }
        }

        // Any changes in years?
        for (q = 0; q < MAX_YEARS_SAVED; q++)
        {
            if (m_yearsData[q].m_startTS.SameYear(data.m_startTS))
            {
                if (data.IsAutomatic())
                {
                    m_yearsData[q].m_nTotalStepCount += data.m_nStepsTaken;
                    m_yearsData[q].m_fTotalDistance += data.m_fDistance;
                    m_yearsData[q].m_fTotalEnergy += data.m_fEnergy;
                    m_yearsData[q].m_nDaysRegistered++;
                }
                else
                {
                    TrainingSessionData td = (TrainingSessionData) data;
                    m_yearsData[q].m_fTotalTrainingDistance += td.GetTotalDistance();
                    m_yearsData[q].m_fTotalTrainingEnergy += td.GetTotalEnergy();
                    m_yearsData[q].m_fTotalTrainingTime += td.GetTotalDuration();
                    m_yearsData[q].m_fTotalAverageSpeed += td.GetTotalAverageSpeed();
                    m_yearsData[q].m_nTrainingSessions++;
                }
                break;
            }
        }

        return true;
    }

    // Remove a session from all collected data (comes in handy when editing or removing a session before it gets pushed out of these memory stores). Note
    // that we use the timestamp which MUST match the object we are removing

    /**
     * @brief removes a training session from the collected data sets
     * @param ts  The timestamp of the session to remove. It must match the stored session's timestamp exactly.
     * @param uniqueID  The unique ID of the session to remove
     * @return false if the timestamp is after the newest day, otherwise true
     */
    public boolean RemoveData(TimeStamp ts, int uniqueID)
    {
        int q = 0;
        CollectedData cd = null;

        // Not a valid date to remove into these sets?
        if (ts.IsDateAfter(m_daysData[0].m_startTS))
            return false;

        // Both the ID and the exact timestamp must match. A session no longer among the 20 saved
        // slots is not found; then no aggregate changes, and the call still returns true.
        for (q = 0; q < MAX_SESSIONS_SAVED; q++)
        {
            // Both the unique ID and the timestamp must match
            if( m_sessionData[q].m_uniqueID == uniqueID && m_sessionData[q].m_startTS.IsSame(ts) )
            {
                // Found the session in here!
                cd = m_sessionData[q];
                
                // Later slots move up one place, and the found object goes to the end marked
                // invalid. The remaining sessions keep their newest-first order.
                for (int w = q+1; w < MAX_SESSIONS_SAVED; w++)
                {
                    // Loop and shift away the data set
                    m_sessionData[w-1] = m_sessionData[w];
                }            
                
                // Put this one at the end     
                m_sessionData[MAX_SESSIONS_SAVED-1] = cd;
                cd.m_bIsValid = false;
                break;
            }
        }

        // Element found?
        if (cd != null)
        {
            // Remove it from all stored sets if not in session set
            for (q = 0; q < MAX_DAYS_SAVED; q++)
            {
                if (m_daysData[q].m_startTS.SameDate(ts))
                {
                    // Training totals are subtracted only while the slot still counts a session,
                    // so the count never drops below 0.
                    if (m_daysData[q].m_nTrainingSessions > 0)
                    {
                        m_daysData[q].m_fTotalTrainingDistance -= cd.m_fTotalTrainingDistance;
                        m_daysData[q].m_fTotalTrainingEnergy -= cd.m_fTotalTrainingEnergy;
                        m_daysData[q].m_fTotalTrainingTime -= cd.m_fTotalTrainingTime;
                        m_daysData[q].m_fTotalAverageSpeed -= cd.m_fTotalAverageSpeed;
                        m_daysData[q].m_nTrainingSessions--;
                    }
                    break;
                }
            }

            // Any changes in weeks?
            for (q = 0; q < MAX_WEEKS_SAVED; q++)
            {
                if (m_weeksData[q].m_startTS.SameWeek(ts))
                {
                    if (m_weeksData[q].m_nTrainingSessions > 0)
                    {
                        m_weeksData[q].m_fTotalTrainingDistance -= cd.m_fTotalTrainingDistance;
                        m_weeksData[q].m_fTotalTrainingEnergy -= cd.m_fTotalTrainingEnergy;
                        m_weeksData[q].m_fTotalTrainingTime -= cd.m_fTotalTrainingTime;
                        m_weeksData[q].m_fTotalAverageSpeed -= cd.m_fTotalAverageSpeed;
                        m_weeksData[q].m_nTrainingSessions--;
                    }
                    break;
                }
            }

            // Any changes in months?
            for (q = 0; q < MAX_MONTHS_SAVED; q++)
            {
                if (m_monthsData[q].m_startTS.SameMonth(ts))
                {
                    if (m_monthsData[q].m_nTrainingSessions > 0)
                    {
                        m_monthsData[q].m_fTotalTrainingDistance -= cd.m_fTotalTrainingDistance;
                        m_monthsData[q].m_fTotalTrainingEnergy -= cd.m_fTotalTrainingEnergy;
                        m_monthsData[q].m_fTotalTrainingTime -= cd.m_fTotalTrainingTime;
                        m_monthsData[q].m_fTotalAverageSpeed -= cd.m_fTotalAverageSpeed;
                        m_monthsData[q].m_nTrainingSessions--;
                    }
                    break;
                }
            }

            // Any changes in years?
            for (q = 0; q < MAX_YEARS_SAVED; q++)
            {
                if (m_yearsData[q].m_startTS.SameYear(ts))
                {
                    if (m_yearsData[q].m_nTrainingSessions > 0)
                    {
                        m_yearsData[q].m_fTotalTrainingDistance -= cd.m_fTotalTrainingDistance;
                        m_yearsData[q].m_fTotalTrainingEnergy -= cd.m_fTotalTrainingEnergy;
                        m_yearsData[q].m_fTotalTrainingTime -= cd.m_fTotalTrainingTime;
                        m_yearsData[q].m_fTotalAverageSpeed -= cd.m_fTotalAverageSpeed;
                        m_yearsData[q].m_nTrainingSessions--;
                    }
                    break;
                }
            }

            // Clear it
            cd.Clear();
            // The subtraction above reads cd's totals, so the clear must come after it.
            cd.m_bIsValid = false;
        }

        return true;
    }

    
    
    
    /**
     * @brief using the record store for our data storage, load it.
     * @return true if success
     */
    public boolean LoadCollectedData()
    {
    	PSystem.Info("Loading collected data...");
        // Get all records from the object store
        RecordEnumeration re = null;
        try {
	        // A null filter and null comparator list every record, in no defined order.
	        re = l_recordStore.enumerateRecords(null, null, false);
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();        	
        }
        
        try
        {
        	// Each record is read as a full snapshot into the same fields. With more than one
        	// record, the last one enumerated wins.
        	while (re.hasNextElement()) 
        	{
        		int id = re.nextRecordId();
        		ByteArrayInputStream bais =
        		new ByteArrayInputStream(l_recordStore.getRecord(id));
        		DataInputStream inputStream = new DataInputStream(bais);
        		int q=0;
        		try 
        		{
	                // Fields are read in exactly the order SaveCollectedData writes them: total
	                // data, 20 session slots, 14 day slots, 10 week slots, 12 month slots, 5 year
	                // slots, 12 medal ints, quiz count, quiz time, then the speed, energy and
	                // distance units. A change on one side must be mirrored on the other, or every
	                // later field is read from the wrong offset.
	                m_totalData.Load(inputStream);
	                
	                for (q=0;q<MAX_SESSIONS_SAVED;q++)
	                {
	                	m_sessionData[q].Load(inputStream);
	                }	    
	                for (q=0;q<MAX_DAYS_SAVED;q++)
	                {
	                	m_daysData[q].Load(inputStream);
	                }	                	                
	                for (q=0;q<MAX_WEEKS_SAVED;q++)
	                {
	                	m_weeksData[q].Load(inputStream);
	                }	                	                
	                for (q=0;q<MAX_MONTHS_SAVED;q++)
	                {
	                	m_monthsData[q].Load(inputStream);
	                }	                
	                for (q=0;q<MAX_YEARS_SAVED;q++)
	                {
	                	m_yearsData[q].Load(inputStream);
	                }	                
                
	                for (q=0;q< 12 ;q++)
	                {
	                	m_medalAchieved[q] = inputStream.readInt();
	                	m_medalAwarded[q] = m_medalAchieved[q];
	                }
	                
	                m_nQuizCorrect = inputStream.readInt();
	                m_fQuizTime = inputStream.readFloat() ;
	
	                // Restoring the units here makes the GetConverted methods show the units of
	                // the last imported file.
	                m_speedUnit = inputStream.readInt();
	                m_energyUnit = inputStream.readInt();
	                m_distanceUnit = inputStream.readInt();
                                	                
        		}
        		catch (EOFException eofe )
        		{
        			// Missing data, e.g. when the stored record is shorter than expected. Reset all stores.
        			ResetData(true);
        			// A record shorter than the layout above throws EOFException part way through.
        			// The stores are then rebuilt by ResetData(true), which dates everything 300
        			// days back, moves the reset timestamp a further 1825 days back, and saves
        			// over the short record. Values read before the end stay as read unless
        			// ResetData overwrites them.
        			return true;
        		}	                	                                                	                
        	}
        	re.destroy();
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();        	
        }
        catch (IOException ioe)
        {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        return true;
    }

    
    
    /**
     * @brief clears any recorded data
     */
    public void ClearRecordedData()
    {
    	PSystem.Info( "Clearing recorded data...");
        // Get all records from the object store
        RecordEnumeration re = null;
        try {
	        re = l_recordStore.enumerateRecords(null, null, false);
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();        	
        }
        
        try
        {
        	while (re.hasNextElement()) 
        	{
        		int id = re.nextRecordId();
        		l_recordStore.deleteRecord(id);
        	}
        	re.destroy();
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();        	
        }

    }
    
    
    /**
     * @brief using the record store for our data storage, write it back. first rewrites the object, then saves to data store
     * @return true if success
     */
    public boolean SaveCollectedData()
    {
    	PSystem.Info( "Saving collected data...");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(baos);
        try 
        {

        	// Write some data to the stream
            m_totalData.Save(outputStream);
            int q=0;
            
            for (q=0;q<MAX_SESSIONS_SAVED;q++)
            {
            	m_sessionData[q].Save(outputStream);
            }	    
            for (q=0;q<MAX_DAYS_SAVED;q++)
            {
            	m_daysData[q].Save(outputStream);
            }	                	                
            for (q=0;q<MAX_WEEKS_SAVED;q++)
            {
            	m_weeksData[q].Save(outputStream);
            }	                	                
            for (q=0;q<MAX_MONTHS_SAVED;q++)
            {
            	m_monthsData[q].Save(outputStream);
            }	                
            for (q=0;q<MAX_YEARS_SAVED;q++)
            {
            	m_yearsData[q].Save(outputStream);
            }	                            
        	// Only m_medalAchieved is written. On load m_medalAwarded is set equal to it, so a
        	// medal that IsAwarded reports (awarded above achieved) reads as not awarded after a
        	// save and reload.
        	for (q=0;q< 12 ;q++)
        	{
        		outputStream.writeInt(m_medalAchieved[q]);
        	}	            
        	outputStream.writeInt(m_nQuizCorrect);
        	outputStream.writeFloat(m_fQuizTime);
        	outputStream.writeInt(m_speedUnit);
        	outputStream.writeInt(m_energyUnit);
        	outputStream.writeInt(m_distanceUnit);
        	
            // The data from the stream is now written to the baos.
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        
        // Every existing record is deleted before the new one is added, so after a successful save
        // the store holds exactly one record. If addRecord then throws, the store is left with no
        // record.
        ClearRecordedData();
        
        byte b[] = baos.toByteArray();
        try
        {
	        l_recordStore.addRecord(b, 0, b.length);
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();
        }

        return true;
    }
    
    
    /**
     * @brief given a raw data stream, this function splits it into lines
     * @param data  The data stream of bytes to interpret as CSV
     * @param dataLen  Length of the data stream
     * @return PDL of Strings!
     */
    public PDL ParseStream(byte[] data, long dataLen)
    {
        int index = 0;
        PDL resultList = new PDL();

        String currentString = "";
        // The bytes are decoded with the platform default encoding. dataLen counts bytes while the
        // indices below count chars; the two agree only for single-byte text.
        String dataString = new String(data,0,(int)dataLen);

        PSystem.Info("Data Length: "+dataLen);
        
        int index2 = index;
        // The loop stops one byte before the end, so a trailing newline does not add an empty last
        // line.
        while (index < dataLen-1)
        {
            index2 = dataString.indexOf('\n',index);
            // A "\r\n" ending is cut before the '\r'. The index2 > 0 test keeps a '\n' at position
            // 0 from reading charAt(-1).
            if (index2 > 0 && dataString.charAt(index2-1)=='\r')
                index2--;

            // Text after the last '\n' becomes the final line.
            if (index2 == -1)
                index2 = (int)dataLen ;

           	currentString = dataString.substring( index, index2 );
                
            resultList.AddLast(new String(currentString));

            index = index2 + 1;            
            // After a "\r\n" the cut point was the '\r', so the index steps past both characters.
            // Example: "a\r\nb\n" gives "a", then "b".
            if (index2 < dataString.length() && dataString.charAt(index2)=='\r')
                index++;

        }
        
        if( resultList.GetLength() == 0 )
        {
        	PSystem.Warning( "No data found in CSV file!");
        }

        return resultList;
    }

    /**
     * @brief Given a date string, parse into timestamp. Time is set to 00:00:00 here
     * @param dateString  The date part
     * @return the created timestamp object, or null if the date could not be parsed
     */
    public TimeStamp ParseTimestamp(String dateString)
    {
        // The date-only form still passes through the time switch, so its result also depends on
        // m_timeFormat.
        return ParseTimestamp( dateString, "00:00:00");
    }

    /**
     * @brief Given a date string and a time string, parse into timestamp
     * @param dateString  The date part
     * @param timeString  The time part
     * @return the created timestamp object, or null if the date or time could not be parsed
     */
    public TimeStamp ParseTimestamp(String dateString, String timeString)
    {
       // m_dateFormat and m_timeFormat are set from the file header in Update. Before that, the
       // defaults YYYY-MM-DD and HH:mm:ss apply.
       TimeStamp ts = new TimeStamp();

       // Validate the layout of the date string for the selected format, then extract year, month and day
       switch (m_dateFormat)
       {
           case DATEFORMAT_MMDDYY:
           {
               // Every date layout requires a four-digit year, including those whose header names
               // say YY. "MM/DD/YY" means ten characters, with the year in positions 6 to 9.
               if( dateString.length() != 10 )
                   return null;
               
               if( dateString.charAt(2) != '/' )
                   return null;

               if( dateString.charAt(5) != '/' )
                   return null;
               
               if( !Character.isDigit(dateString.charAt(0)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(1)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(3)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(4)) )
                   return null;            
                               
               if( !Character.isDigit(dateString.charAt(6)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(7)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(8)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(9)) )
                   return null;

               // Each digit is its char minus '0'. The year is d0*1000 + d1*100 + d2*10 + d3, so
               // the digits 1, 2, 3, 4 give 1234, which the range check below then rejects.
               ts.year =  (dateString.charAt(6)-'0')*1000 +
                               (dateString.charAt(7)-'0')*100 +
                               (dateString.charAt(8)-'0')*10 +
                               (dateString.charAt(9)-'0');               
               
               ts.month = (byte ) ((dateString.charAt(0)-'0')*10 +
               (dateString.charAt(1)-'0'));

               ts.day = (byte) ((dateString.charAt(3)-'0')*10 +
               (dateString.charAt(4)-'0'));               
               
               // The day is checked only against 1..31, whatever the month.
               if( ts.year < 1900 || ts.year > 2200 )
                   return null;

               if( ts.month < 1 || ts.month > 12 )
                   return null;

               if( ts.day < 1 || ts.day > 31 )
                   return null;
               
               break;
           }

           case DATEFORMAT_YYMMDD:
           {
               // This layout is eight digits with no separators, year first: four year digits,
               // then two for the month, then two for the day.
               if( dateString.length() != 8 )
                   return null;
               
               if( !Character.isDigit(dateString.charAt(0)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(1)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(2)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(3)) )
                   return null;            
                               
               if( !Character.isDigit(dateString.charAt(4)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(5)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(6)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(7)) )
                   return null;

               ts.year =  (dateString.charAt(0)-'0')*1000 +
                               (dateString.charAt(1)-'0')*100 +
                               (dateString.charAt(2)-'0')*10 +
                               (dateString.charAt(3)-'0');               
               
               ts.month = (byte ) ((dateString.charAt(4)-'0')*10 +
               (dateString.charAt(5)-'0'));

               ts.day = (byte) ((dateString.charAt(6)-'0')*10 +
               (dateString.charAt(7)-'0'));               
               
               if( ts.year < 1900 || ts.year > 2200 )
                   return null;

               if( ts.month < 1 || ts.month > 12 )
                   return null;

               if( ts.day < 1 || ts.day > 31 )
                   return null;
               
               break;
           }


           case DATEFORMAT_DDMMYY:
           {
               if( dateString.length() != 10 )
                   return null;
               
               if( dateString.charAt(2) != '/' )
                   return null;

               if( dateString.charAt(5) != '/' )
                   return null;
               
               if( !Character.isDigit(dateString.charAt(0)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(1)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(3)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(4)) )
                   return null;            
                               
               if( !Character.isDigit(dateString.charAt(6)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(7)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(8)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(9)) )
                   return null;

               ts.year =  (dateString.charAt(6)-'0')*1000 +
                               (dateString.charAt(7)-'0')*100 +
                               (dateString.charAt(8)-'0')*10 +
                               (dateString.charAt(9)-'0');               
               
               ts.month = (byte ) ((dateString.charAt(3)-'0')*10 +
               (dateString.charAt(4)-'0'));

               ts.day = (byte) ((dateString.charAt(0)-'0')*10 +
               (dateString.charAt(1)-'0'));               
               
               if( ts.year < 1900 || ts.year > 2200 )
                   return null;

               if( ts.month < 1 || ts.month > 12 )
                   return null;

               if( ts.day < 1 || ts.day > 31 )
                   return null;
               
               break;
           }
           
           case DATEFORMAT_DDMMYY2:
           {
               if( dateString.length() != 10 )
                   return null;
               
               if( dateString.charAt(2) != '.' )
                   return null;

               if( dateString.charAt(5) != '.' )
                   return null;
               
               if( !Character.isDigit(dateString.charAt(0)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(1)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(3)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(4)) )
                   return null;            
                               
               if( !Character.isDigit(dateString.charAt(6)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(7)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(8)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(9)) )
                   return null;

               ts.year =  (dateString.charAt(6)-'0')*1000 +
                               (dateString.charAt(7)-'0')*100 +
                               (dateString.charAt(8)-'0')*10 +
                               (dateString.charAt(9)-'0');               
               
               ts.month = (byte ) ((dateString.charAt(3)-'0')*10 +
               (dateString.charAt(4)-'0'));

               ts.day = (byte) ((dateString.charAt(0)-'0')*10 +
               (dateString.charAt(1)-'0'));               
               
               if( ts.year < 1900 || ts.year > 2200 )
                   return null;

               if( ts.month < 1 || ts.month > 12 )
                   return null;

               if( ts.day < 1 || ts.day > 31 )
                   return null;
               
               break;
           }
           
           case DATEFORMAT_YYMMDD2:
           {
               if( dateString.length() != 10 )
                   return null;
               
               if( dateString.charAt(4) != '-' )
                   return null;

               if( dateString.charAt(7) != '-' )
                   return null;
               
               if( !Character.isDigit(dateString.charAt(0)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(1)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(2)) )
                   return null;            
               if( !Character.isDigit(dateString.charAt(3)) )
                   return null;            
                               
               if( !Character.isDigit(dateString.charAt(5)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(6)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(8)) )
                   return null;
               if( !Character.isDigit(dateString.charAt(9)) )
                   return null;

               ts.year =  (dateString.charAt(0)-'0')*1000 +
                               (dateString.charAt(1)-'0')*100 +
                               (dateString.charAt(2)-'0')*10 +
                               (dateString.charAt(3)-'0');               
               
               ts.month = (byte ) ((dateString.charAt(5)-'0')*10 +
               (dateString.charAt(6)-'0'));

               ts.day = (byte) ((dateString.charAt(8)-'0')*10 +
               (dateString.charAt(9)-'0'));               
               
               if( ts.year < 1900 || ts.year > 2200 )
                   return null;

               if( ts.month < 1 || ts.month > 12 )
                   return null;

               if( ts.day < 1 || ts.day > 31 )
                   return null;
               
               break;
           }
           
           default:
               return null; // Unknown date format
       }
        
       // Perform the same kind of check on the time
       switch (m_timeFormat)
       {
            case TIMEFORMAT_hmmss:
                // A one-digit hour gets its leading zero, and the time is then read as HH:mm:ss.
                if( timeString.length() == 7 )
                    timeString = "0" + timeString;
            case TIMEFORMAT_HHmmss:
            {
                if( timeString.length() != 8 )
                    return null;
                
                if( timeString.charAt(2) != ':' )
                    return null;


                if( timeString.charAt(5) != ':' )
                    return null;
                
                if( !Character.isDigit(timeString.charAt(0)) )
                    return null;            
                if( !Character.isDigit(timeString.charAt(1)) )
                    return null;            
                if( !Character.isDigit(timeString.charAt(3)) )
                    return null;            
                if( !Character.isDigit(timeString.charAt(4)) )
                    return null;            
                                
                if( !Character.isDigit(timeString.charAt(6)) )
                    return null;
                if( !Character.isDigit(timeString.charAt(7)) )
                    return null;
            
                ts.hour = (byte ) ((timeString.charAt(0)-'0')*10 +
                (timeString.charAt(1)-'0'));
 
                ts.minutes = (byte ) ((timeString.charAt(3)-'0')*10 +
                               (timeString.charAt(4)-'0'));               

                ts.seconds = (byte ) ((timeString.charAt(6)-'0')*10 +
                               (timeString.charAt(7)-'0'));               

                if( ts.hour > 23 || ts.minutes > 59 || ts.seconds > 59 || ts.hour < 0 || ts.minutes < 0 || ts.seconds < 0 )
                    return null;

                // Any exception thrown by GetAsLong makes the timestamp count as invalid.
                try
                {
                	// Silly test to get proper errorhandling
                	ts.GetAsLong();
                }
                catch (Exception e)
                {
                	// Catch it, we should just return null for illegal stuff!
                	return null;
                }
                
                break;
            }            
            default:
                return null;
       }

       return ts;
    }

    /**
     * @brief parse a step count
     * @param stepsPart  The string of the integer
     * @return the value, or 0 if it could not be parsed
     */
    int ParseSteps(String stepsPart )
    {
        try
        {
            // Negative step counts pass through here, unlike lap and ID values. Unparsable text
            // gives 0.
            return Integer.parseInt(stepsPart);
        }
        catch (Exception e)
        {
        	return 0;
        }
    }
    
    
    
    /**
     * @brief parse a distance
     * @param distancePart  The string of the float
     * @return the value as float
     */
    float ParseDistance(String distancePart)
    {

        try
        {
            float ret = ParseFloat(distancePart);
            // ParseFloat already logs and returns 0 for bad text, so this catch only sees other
            // exceptions. Negative distances become 0.
            if( ret < 0 )
                ret = 0;

            return ret;
        }
        catch (Exception e )
        {
        	return 0.0f;
        }
        

    }

    
    
    /**
     * @brief parse the energy consumption
     * @param energyPart  The string of the float
     * @return the value as float
     */
    float ParseEnergy(String energyPart)
    {
        try
        {
        	float ret = ParseFloat(energyPart);
        	if( ret < 0 )
        		ret = 0;
        	
        	return ret;
        }
        catch (Exception e)
        {
        	return 0.0f;
        }
        
    }

    
    
    /**
     * @brief parse a floatingpoint value
     * @param floatString  The string of the float
     * @return the value as float
     */
    float ParseFloat(String floatString)
    {

        try
        {
            // With ';' as the field separator the file may use a decimal comma, so ',' becomes '.'
            // before parsing: "3,5" reads as 3.5. With ',' as the separator, no field can contain
            // a comma.
            if( m_cTokenSeparator == ';')
            {
                return Float.parseFloat(floatString.replace(',', '.'));
            }
            
            return Float.parseFloat(floatString);
        }
        catch (Exception e )
        {
        	PSystem.Warning( "Failed to parse float in CSV file!" );
        	return 0.0f;
        }        
    }
    
    
    
    /**
     * @brief parse the duration, given in seconds, and _always_ write output in h
     * @param durationPart  The string of the duration in seconds
     * @return the duration in h
     */
    float ParseDuration(String durationPart)
    {
        try
        {
            // The file gives seconds, converted below to hours: 5400 becomes 1.5. Negative values
            // become 0.
            float ret = ParseFloat(durationPart);
            if( ret < 0 )
            	ret = 0.0f;
            
            // All formats need to be expressed in h
            ret = ret/3600.0f;
            return ret;

        }
        catch (Exception e ) {
        	return 0.0f;
        }
    }

    
    
    // Same as "Lap", just for uniqueid instead
    int ParseUniqueID(String idPart)
    {
        try
        {
        	int ret = Integer.parseInt(idPart);
        	if( ret < 0 )
        		ret = 0;
        	
        	return ret;        
        }
        catch (Exception e)
        {
        	return 0;
        }
    }
    
    
    // Parse a lap number; negative or invalid values become zero
    int ParseLap(String lapPart)
    {
        try
        {
        	int ret = Integer.parseInt(lapPart);
        	if( ret < 0 )
        		ret = 0;
        	
        	return ret;        
        }
        catch (Exception e)
        {
        	return 0;
        }
    }

    
    
    /**
     * @brief parse the speed
     * @param speedPart  The string of the speed in m_speedFormat
     * @return the speed, still in m_speedFormat
     */
    float ParseSpeed(String speedPart)
    {
        try
        {
            float ret = ParseFloat(speedPart);
            if( ret < 0 )
            	ret = 0.0f;
            
            return ret;                
        }
        catch (Exception e )
        {
        	return 0.0f;
        }
    }

    
    
    /**
     * @brief answers the question if the given result is better than the highscore
     * @param nCorrect  The number of correct answers
     * @param fTime  The referenced time
     * @return true if we have a new highscore
     */
    boolean IsQuizHiscore( int nCorrect, float fTime )
    {
    	// More correct answers always win. On a tie the new result wins when its time is equal or
    	// lower, so matching the stored score exactly counts as a new highscore. From the initial
    	// 0 and 0.0, a run with 0 correct in time 0 counts.
    	if( m_nQuizCorrect < nCorrect ||  ( m_nQuizCorrect == nCorrect && m_fQuizTime >= fTime  ) )
    	{
    		return true;
    	}
    	
    	return false;
    }   
    
    
    
    /**
     * @brief sets a new highscore for the quiz
     * @param nCorrect  The number of correct answers
     * @param fTime  The referenced time
     */
    void SetQuizHiscore( int nCorrect, float fTime )
    {
    	m_nQuizCorrect = nCorrect ;
    	m_fQuizTime = fTime;
    }
    

    
    /**
     * @brief checks whether any medal has an awarded level above its achieved level
     * @return true if such a medal exists
     */
    boolean IsAwarded()
    {
    	for( int q = 0 ; q < 12 ; q++ )
    	{
    		// ResetData and LoadCollectedData both leave the two arrays equal, which makes this
    		// return false until m_medalAwarded is raised above m_medalAchieved.
    		if( m_medalAchieved[q] < m_medalAwarded[q] )
    			return true;
    	}
    
    	return false;
    }
        
    
    /**
     * @brief Performs a relative test of a value with three different limits. The returned value is an indication of which accomplishment was reached, and how close to the next level it is.
     * @param val  The value to test relatively
     * @param limit1  The first limit, which is the testvalue required to reach the result 1 of this function
     * @param limit2  The second limit, which is the testvalue required to reach the result 2 of this function
     * @param limit3  The third limit, which is the testvalue required to reach the result 3 of this function
     * @return below 1 if val<limit1, 1..2 if val<limit2 but >= limit1, 2..3 if val<limit3 but >= limit2, and 3 if val >= limit3. The fractional part is the relative position between each level
     */
    float RelativeTestFloat( float val, float limit1, float limit2, float limit3  )
    {
    	// Worked example with the TotalFitness limits 10, 100 and 1000: val 5 gives 0.5, val 50
    	// gives 1 + 40/90 ≈ 1.44, and val 1000 or more gives 3. limit1 must not be 0. When two
    	// adjacent limits are equal, the earlier test already fails for val at or above them, so
    	// that pair causes no division by zero.
    	if( val < limit1 )
    		return val / limit1;
    	
    	if( val < limit2 )
    		return 1.0f + (val-limit1) / (limit2-limit1);
    	
    	if( val < limit3 )
    		return 2.0f + (val-limit2) / (limit3-limit2);
    	
    	return 3.0f;
    	
    }
    
    
    /**
     * @brief verbose version of comparing strings by characters
     * @param str1  The first string
     * @param str2  The second string
     * @return true if the strings are equal; differences are logged otherwise
     */    
    public static boolean StringsEqual(String str1, String str2)
    {
    	// Both arguments must be non-null. Every mismatch returns false. The logging only reports
    	// where the strings differ, using character codes, which exposes differences that plain
    	// text hides, such as a stray line-end character.
    	if( str1.equals(str2) )
    		return true;
    	
    	int str1len = str1.length();
    	int str2len = str2.length();
    	
    	if( str1len != str2len )
    	{
    		PSystem.Warning( "StringCompare fails because of length difference "+str1len+" "+str2len );
    		if( str1len > 0 )
    		{
        		PSystem.Warning( "Last char 1: "+((int)str1.charAt(str1len-1)) );    			    			
    		}
    		if( str2len > 0 )
    		{
        		PSystem.Warning( "Last char 2: "+((int)str2.charAt(str2len-1)) );    			    			
    		}
    		
    		return false;
    	}
    	
    	for( int q = 0 ; q < str1len ; q++ )
    	{
    		if( str1.charAt(q) != str2.charAt(q) )
    		{
        		PSystem.Warning( "StringCompare fails because of character "+q+" "+((int)str1.charAt(q))+" "+((int)str2.charAt(q)) );
    		}
    	}
    	
    	return false;
    }
    
    /**
     * @return the oldest date registered in the CSV file
     */
    
	public static String getOldestDate() {
		return oldestDate;
	}
    
    
    
    private static String[] GetMounts() {
        // Roots are copied in listing order. With no roots the array is empty.
        Enumeration e = FileSystemRegistry.listRoots();
        Vector v=new Vector();
        while(e.hasMoreElements()) {
            String rootName = (String)e.nextElement();
            v.addElement(rootName);
            PSystem.Info("Mounted root: "+rootName);
        }
        String[] s=new String[v.size()];
        for(int i=0;i<v.size();i++) {
            s[i]=(String)v.elementAt(i);
        }
        return s;
    }    
    
    /**
     * Data Format header string in CSV is: <DateFormat>w<TimeFormat>w<DistanceUnit>w<EnergyUnit>w<SpeedUnit>w<OldestDate>
     * where w denotes the separator used in the actual data (',' or ';')
     * 
     * DateFormat types: MM/DD/YY, YYMMDD, DD/MM/YY, DD.MM.YY, YYYY-MM-DD
     * TimeFormat types: HH:mm:ss, h:mm:ss
     * DistanceUnit types: Mi, Km
     * EnergyUnit types: Cal, kJ
     * SpeedUnit types: MPH, KPH, MPM, MPK, MPS
     * OldestDate: Date as <DateFormat>
     * 
     * Data header string in CSV is Id,DateStart,TimeStart,ItemType,LapNbr,Duration,StepsTaken,Distance,Energy,MaxSpeed,MinSpeed,AvgSpeed
     *
     * @brief updates the data collector, given that there is valid data on the memory stick
     * @return true if success and data was updated
     */
    public boolean Update()
    {
    	String[] files = null;
    	FileConnection fc = null;
    	
    	try {
    		files = GetMounts();
    		
    		boolean bFoundFile = false;
            for (int i = 0; i < files.length; i++) {
            	files[i] = "file:///" + files[i] + "Sports/sportsstats.csv";            	
                fc = (FileConnection) Connector.open(files[i]);
                // The first root holding a readable, non-empty file wins, and later roots are not
                // tried. With no roots at all, bFoundFile stays false.
                if( fc.exists() && fc.canRead() && fc.fileSize()!=0 )
                {                   
                    bFoundFile = true;
                    break;
                }
            }
            
            // No file found?
            if( !bFoundFile )
            {
            	PSystem.Warning( "Failed to find CSV file on memorystick or memorystick missing or file not readable!" );
            	return false;
            }
            
            // Attempt to use it now
            long dataLen = fc.fileSize();

            // Read the whole file into memory
            byte data[] = new byte[(int)dataLen];

            DataInputStream dis = fc.openDataInputStream();

            // A single read must return the whole file. A shorter read counts as a failed read and
            // Update returns false.
            if( dis.read(data) != dataLen )
            {
            	PSystem.Warning("Failed to read CSV file on memorystick!");
                return false;
            }

            dis.close();
            fc.close();

            // Success, parse it and fill the arrays
            PDL tokens = ParseStream(data,dataLen);

            // We expect five header lines to come first; the fourth one is skipped.
            String headerString = (String) tokens.FirstOut();
            // The header lines are taken in file order. A file with fewer lines yields nulls,
            // which the checks below reject.
            String formatHeaderString = (String) tokens.FirstOut();
            String formatString = (String) tokens.FirstOut();
            tokens.FirstOut();
            String dataHeaderString = (String) tokens.FirstOut();        
            
            // Analyze the format header string to get the proper format string
            try
            {
                // "DateFormat" is 10 characters long, so index 10 of the format header is the
                // separator that follows it. A null or shorter line throws here and ends in the
                // "(1)" warning.
                m_cTokenSeparator = formatHeaderString.charAt(10);
            }
            catch (Exception e)
            {
            	PSystem.Warning( "Invalid CSV file on memorystick (1)!");
            	return false;
            }
            	
            // Must be
            if( m_cTokenSeparator != ',' && m_cTokenSeparator != ';' )
            {
            	PSystem.Warning( "Invalid CSV file on memorystick (2)!");
            	return false;
            }
            
            
            
            // Log the header lines that were found
            if( headerString != null )
            	PSystem.Info( "CSV1: "+headerString);
            if( formatHeaderString != null )
            	PSystem.Info( "CSV2: "+formatHeaderString);
            if( formatString != null )
            	PSystem.Info( "CSV3: "+formatString);
            if( dataHeaderString != null )
            	PSystem.Info( "CSV4: "+dataHeaderString);
            
            // Only this header version is handled. If you change the format, you must recheck the parsing!
            if( headerString == null || !StringsEqual( headerString,  "[Sony Ericsson Training Data Export Format Version 1.0]" ) )
            {
            	PSystem.Warning( "Header string not found in CSV file. No data parsed!");
            	return false;
            }
            
            // If any is null, we must skip out
            if( formatHeaderString == null || formatString == null || dataHeaderString == null  )
            {
            	PSystem.Warning( "Data Format strings not found in CSV header!");
            	return false;
            }
            
            // Each data format header string is formatted like 'PARAM<token>PARAM<token>PARAM<token>PARAM' to make it easy to parse.
            
            // Verify
            if( !formatHeaderString.equals("DateFormat"+m_cTokenSeparator+"TimeFormat"+m_cTokenSeparator+"DistanceUnit"+m_cTokenSeparator+"EnergyUnit"+m_cTokenSeparator+"SpeedUnit"+m_cTokenSeparator+"OldestDate" ))
            {
            	PSystem.Warning( "Data Format header string invalid in CSV header!");
            	return false;
            }
            
            // The column header must match this exact column order, because the field splitting
            // below takes the fields by position.
            if( !dataHeaderString.equals("Id"+m_cTokenSeparator+"DateStart"+m_cTokenSeparator+"TimeStart"+m_cTokenSeparator+"ItemType"+m_cTokenSeparator+"LapNbr"+m_cTokenSeparator+"Duration"+m_cTokenSeparator+"StepsTaken"+m_cTokenSeparator+"Distance"+m_cTokenSeparator+"Energy"+m_cTokenSeparator+"MaxSpeed"+m_cTokenSeparator+"MinSpeed"+m_cTokenSeparator+"AvgSpeed") )
            {
            	PSystem.Warning( "Data header string invalid in CSV header!");
            	return false;
            }            

            // Parse further
            int idx1 = formatString.indexOf(m_cTokenSeparator);
            // The six format fields need five separators, with at least one character between each
            // pair and after the last. For "YYYY-MM-DD,HH:mm:ss,Km,kJ,KPH,<date>" the separators
            // sit at 10, 19, 22, 25 and 29, and the oldest date starts at 30.
            int idx2 = formatString.indexOf(m_cTokenSeparator, idx1+1);
            int idx3 = formatString.indexOf(m_cTokenSeparator, idx2+1);
            int idx4 = formatString.indexOf(m_cTokenSeparator, idx3+1);
            int idx5 = formatString.indexOf(m_cTokenSeparator, idx4+1);

            // Note that this is NOT a robust test
            if( !(idx1>0 && idx2!=-1 && idx3!=-1 && idx4!=-1 && idx2 > idx1+1 && idx3 > idx2+1 && idx4 > idx3+1 && idx5 > idx4+1 && idx5 < formatString.length()-1) )
            {
            	PSystem.Warning( "Format string invalid in CSV header!");
            	return false;
            }

            // Extract the substrings
            String dateFormat = formatString.substring(0, idx1);
            String timeFormat = formatString.substring( idx1+1, idx2 ) ;
            String distanceFormat = formatString.substring( idx2+1, idx3 );
            String energyFormat = formatString.substring( idx3+1, idx4 );
            String speedFormat = formatString.substring( idx4+1, idx5 );
            String oldestDateStr = formatString.substring( idx5+1 );
            // The static string is set before the unit names and the date are checked, so it keeps
            // the raw text even when Update returns false further down.
            oldestDate=oldestDateStr;
            
            // Check the extracted substrings and store the format values

            // Date format
            if( dateFormat.equals("MM/DD/YY") )                                        
                m_dateFormat = DATEFORMAT_MMDDYY;
            else if( dateFormat.equals("YYMMDD") )                                        
                m_dateFormat = DATEFORMAT_YYMMDD;
            else if( dateFormat.equals("DD/MM/YY") )
                m_dateFormat = DATEFORMAT_DDMMYY;
            else if( dateFormat.equals("DD.MM.YY") )
                m_dateFormat = DATEFORMAT_DDMMYY2;
            else if( dateFormat.equals("YYYY-MM-DD") )
                m_dateFormat = DATEFORMAT_YYMMDD2;
            else
            {                                    
            	PSystem.Warning( "Unknown date format in CSV header!");
            	return false;
            }
            
            // Time format
            if( timeFormat.equals("HH:mm:ss") )                                        
                m_timeFormat = TIMEFORMAT_HHmmss;
            else if( timeFormat.equals("h:mm:ss") )                                        
                m_timeFormat = TIMEFORMAT_hmmss;
            else
            {                                    
            	PSystem.Warning( "Unknown time format in CSV header!");
            	return false;
            }
            
            // Distance format
            if( distanceFormat.equals("Mi") )                                        
            	m_distFormat = DISTFORMAT_mi;
            else if( distanceFormat.equals("Km") )                                        
            	m_distFormat = DISTFORMAT_km;
            else
            {                                    
            	PSystem.Warning( "Unknown distance format in CSV header!");
            	return false;
            }
            
            // Energy format
            if( energyFormat.equals("Cal") )                                        
            	m_energyFormat = ENERGYFORMAT_Cal;
            else if( energyFormat.equals("kJ") )                                        
            	m_energyFormat = ENERGYFORMAT_J;
            else
            {                                    
            	PSystem.Warning( "Unknown energy format in CSV header!");
            	return false;
            }                                	

            if( speedFormat.equals("KPH") )
            {
            	m_speedFormat = SPEEDFORMAT_kph;
            }
            else if( speedFormat.equals("MPH") )
            {
            	m_speedFormat = SPEEDFORMAT_mph;
            }
            else if( speedFormat.equals("MPM") )
            {
            	m_speedFormat = SPEEDFORMAT_mpm;
            }
            else if( speedFormat.equals("MPK") )
            {
            	m_speedFormat = SPEEDFORMAT_mpk;
            }
            else if( speedFormat.equals("MPS") )
            {
            	m_speedFormat = SPEEDFORMAT_mps;
            }
            else
            {                                    
            	PSystem.Warning( "Unknown speed format in CSV header!");
            	return false;
            }
            
            // Date must also be parsed!
            TimeStamp oldestDateTS = ParseTimestamp(oldestDateStr);
            
            if( oldestDateTS == null )
            {
            	PSystem.Warning( "Unknown oldest date timestamp in CSV header!");
            	return false;                                		
            }

            // Header is now fully parsed, read the data lines
            String str;

            // The loop ends when FirstOut yields null. The five header lines have already been
            // taken off the front.
            while( (str = (String) tokens.FirstOut()) != null )
            {
            	int oldidx = 0;
            	int idx = 0;
            	// A data line needs eleven separators for its twelve fields. The first one missing
            	// skips the whole line with a warning. Blank lines from ParseStream end up here
            	// too.
            	idx = str.indexOf( m_cTokenSeparator );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}
            	
            	String idPart = str.substring(0, idx);
            	oldidx = idx;                                    	
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}
            	
            	String datePart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String timePart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String typePart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String lapPart = str.substring(oldidx+1, idx);                                    	
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String durationPart = str.substring(oldidx+1, idx);                                                                    	
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String stepsPart = str.substring(oldidx+1, idx);                                                                    	
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String distancePart = str.substring(oldidx+1, idx);                                    	
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String energyPart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String maxSpeedPart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	idx = str.indexOf( m_cTokenSeparator, idx+1 );
            	if( idx == -1 )
            	{
            		PSystem.Warning( "Invalid data in CVS file!" ) ;
            		continue;
            	}

            	String minSpeedPart = str.substring(oldidx+1, idx);
            	oldidx = idx;        
            	// The last field takes the rest of the line. Any extra separators end up inside
            	// avgSpeedPart, which then fails to parse and becomes 0.
            	String avgSpeedPart = str.substring(oldidx+1);
            	
            	// Now parse everything according to types. "AC" entries are ignored.

            	// If training session, we treat the lap structure underneath it
            	if( typePart.equals("TN") )
            	{
            		// Training rows need both a valid date and a valid time, or the row is
            		// skipped.
            		TimeStamp ts = ParseTimestamp(datePart,timePart);
            		if( ts == null)
            		{
                		PSystem.Warning( "Invalid timestamp in CVS file!" ) ;
                		continue;                                        			
            		}
            		
            		TrainingSessionData tn = new TrainingSessionData();
            		tn.m_uniqueID = ParseUniqueID(idPart);
            		tn.m_startTS = ts;
            		tn.m_fDuration = ParseDuration(durationPart);
            		tn.m_nLapNumber = ParseLap(lapPart);
            		tn.m_nStepsTaken =  ParseSteps(stepsPart);
            		
            		// Save always in SI
            		tn.m_fDistance = ConvertDistanceToSI( m_distFormat, ParseDistance(distancePart) );
            		tn.m_fEnergy = ConvertEnergyToSI( m_energyFormat, ParseEnergy(energyPart) );
            		tn.m_fMinSpeed = ConvertSpeedToSI( m_speedFormat, ParseSpeed(minSpeedPart) );
            		tn.m_fMaxSpeed = ConvertSpeedToSI( m_speedFormat, ParseSpeed(maxSpeedPart) );
            		tn.m_fAvgSpeed = ConvertSpeedToSI( m_speedFormat, ParseSpeed(avgSpeedPart) );                                    		
            		tn.m_nextLap = null;

            		// Attempt to find a session to attach it to as a lap
            		TrainingSessionData tempTN;
            		// Only the first row for an Id becomes a list entry. Every later row with the
            		// same Id is linked into that entry's lap chain and never enters the list
            		// itself.
            		PDL.PDLIter iter = new PDL.PDLIter( m_trainingSessionDataList );

            		iter.FastForward();
            		
            		// The search runs backwards from the end of the list. If no earlier row has
            		// this ID, GetBackStep ends the loop with null and tempTN is null.
            		while ((tempTN = (TrainingSessionData)  iter.GetBackStep()) != null )
            		{
            			if( tempTN.m_uniqueID == tn.m_uniqueID )
            			{
            				break;
            			}
            		}

            		// Found?
            		if( tempTN != null && tempTN.m_uniqueID == tn.m_uniqueID )
            		{
            			// Add this to the previous one as laps, at the end of the lap chain
                		while( tempTN.m_nextLap != null )
                			tempTN = tempTN.m_nextLap ;
                		
            			// A lap is appended after the last lap in the chain whatever its number. A
            			// gap or repeat in LapNbr only logs a warning.
            			if( tempTN.m_nLapNumber+1 != tn.m_nLapNumber )
            			{
            				PSystem.Warning( "Lap numbers out of order!!!!!!" );
            			}
                		
            			// Attach...
            			tempTN.m_nextLap = tn;
            		}
            		else
            		{
            			// A new session is only kept if it is after the last reset
            			if( tn.m_startTS.IsAfter( m_totalData.m_resetTS ) )
            				m_trainingSessionDataList.InsertSorted(tn,tn);
            		}
            	}
            	else if( typePart.equals("AD"))
            	{
            		// Automatic rows are parsed by date only, at 00:00:00. The file's time field
            		// is not used for them.
            		TimeStamp ts = ParseTimestamp(datePart);
            		if( ts == null)
            		{
                		PSystem.Warning( "Invalid timestamp in CVS file!" ) ;
                		continue;                                        			
            		}
            		
            		AutomaticData ad = new AutomaticData();
            		ad.m_uniqueID = ParseUniqueID(idPart);
            		ad.m_startTS = ts;
            		ad.m_nStepsTaken =  ParseSteps(stepsPart);
            		
            		// Save always in SI
            		ad.m_fDistance = ConvertDistanceToSI( m_distFormat, ParseDistance(distancePart) );
            		ad.m_fEnergy = ConvertEnergyToSI( m_energyFormat, ParseEnergy(energyPart) );
            		// Automatic rows are kept regardless of m_totalData.m_resetTS, unlike new
            		// training sessions.
            		m_automaticDataList.InsertSorted(ad,ad);
            	}
            	else if( typePart.equals("AC"))
            	{
            		// Silently ignore automatic calibration here
            	}
            	else
            	{
            		PSystem.Warning( "Unknown ItemType in CVS file!" ) ;
            	}
            }
            
            // Go through all training sessions and check if we have an AD element for that date; if not, auto create one!
            PDL.PDLIter iter = new PDL.PDLIter( m_trainingSessionDataList );
            PDL.PDLIter iter2 = new PDL.PDLIter( m_automaticDataList );
            // iter3 walks the same list as iter but separately, so summing the sessions of a date
            // does not move the outer loop's position.
            PDL.PDLIter iter3 = new PDL.PDLIter( m_trainingSessionDataList );
            TrainingSessionData td;
            
            while( (td = (TrainingSessionData) iter.GetStep()) != null )
            {
            	boolean foundIt = false;
            	
            	iter2.Rewind();
            	AutomaticData ad;
            	                                		
            	while( (ad= (AutomaticData) iter2.GetStep() ) != null )
            	{
            		if( td.m_startTS.SameDate(ad.m_startTS) )
            		{
            			foundIt=true;
            			break;                                				
            		}
            	}
            	
            	if( !foundIt )
            	{
            		PSystem.Info( "Creating AD data" );

            		ad = new AutomaticData();
                	// An ID of -1 marks an automatic entry built here from training sessions.
                	// ParseUniqueID turns negative file IDs into 0, so rows read from the file
                	// never carry -1.
                	ad.m_uniqueID = -1;
                	ad.m_startTS = new TimeStamp();
                	ad.m_startTS.Set(td.m_startTS);
                	ad.m_nStepsTaken = 0;
                	ad.m_fDistance = 0;
                	ad.m_fEnergy = 0;
                	
                	// Populate from all sessions of that date
                	iter3.Rewind();
                	TrainingSessionData td2;
                	                                    		
                	while( (td2= (TrainingSessionData) iter3.GetStep() ) != null )
                	{
                		if( ad.m_startTS.SameDate(td2.m_startTS) )
                		{
                    		PSystem.Info( "Filling AD data" );

                			ad.m_nStepsTaken += td2.GetTotalSteps();
                			ad.m_fDistance += td2.GetTotalDistance();
                			ad.m_fEnergy += td2.GetTotalEnergy();
                		}
                	}
                		                                
                	// Once inserted, this entry is found by iter2 for any later session on the
                	// same date, so each date gets at most one synthesized entry.
                	m_automaticDataList.InsertSorted(ad, ad);
            		
            	}
            }
            
            // Set the timestamps correctly to the current date
            TimeStamp ts = TimeStamp.GetToday();
            // The slots must be moved to today before any AddData call, because AddData refuses
            // data dated after m_daysData[0].
            PushSavedDataToCurrentDate(ts);

            // Every data element dated AFTER the latest registered date/session is added to our data
            ts = TimeStamp.GetToday();
            
            iter.SetList(m_automaticDataList);
            
            TimeStamp latestTS = new TimeStamp();                                	
            // latestTS is a separate copy. The IsAfter test keeps comparing against the value from
            // before this loop, while the newest counted date is tracked apart from it.
            latestTS.Set( m_totalData.m_lastDayRegisteredTS );

            AutomaticData ad;
            while( (ad = (AutomaticData) iter.GetStep() ) != null )
            {
            	// Today's automatic entry is never counted here. latestTS only advances to counted
            	// entries, so today's date stays after m_lastDayRegisteredTS and is picked up by
            	// an Update run on a later day.
            	if( ad.m_startTS.IsAfter( m_totalData.m_lastDayRegisteredTS ) && !ad.m_startTS.SameDate(ts) )
            	{                                			
            		m_totalData.m_nDaysRegistered++;
            		m_totalData.m_fTotalDistance += ad.m_fDistance;                                			
            		m_totalData.m_nTotalStepCount += ad.m_nStepsTaken;
            		m_totalData.m_fTotalEnergy += ad.m_fEnergy;
            		
            		// Does it ALSO affect the multiple-sets?
            		AddData(ad);
            		
            		if( ad.m_startTS.IsAfter(latestTS))
            		{
            			latestTS.Set( ad.m_startTS );
            		}
            	}
            }

            // Set the new latest registered
            m_totalData.m_lastDayRegisteredTS.Set(latestTS);

            // Do the same for the training sessions
            iter.SetList(m_trainingSessionDataList);
            latestTS.Set(m_totalData.m_lastSessionRegisteredTS);                                	

            while( (td = (TrainingSessionData) iter.GetStep() ) != null )
            {
            	if( td.m_startTS.IsAfter(m_totalData.m_lastSessionRegisteredTS ) )
            	{
            		m_totalData.m_nTrainingSessions++;
            		m_totalData.m_fTotalTrainingDistance += td.GetTotalDistance();                                			
            		m_totalData.m_fTotalTrainingEnergy += td.GetTotalEnergy();                                			
            		m_totalData.m_fTotalTrainingTime += td.GetTotalDuration();                                			
            		
            		// Speeds are stored in m/s, so this test does not depend on the file's speed
            		// unit: 1.5 m/s is 5.4 km/h. It reads the head row's own m_fAvgSpeed, not
            		// values from its laps.
            		if( td.m_fAvgSpeed > 1.5f )
            		{
            			m_totalData.m_fTotalJoggingDistance += td.GetTotalDistance();
            		}
            		
            		// Does it ALSO affect the multiple-sets?
            		AddData(td);
            		
            		if( td.m_startTS.IsAfter(latestTS))
            		{
            			latestTS.Set( td.m_startTS );
            		}
            	}
            }

            // Set the new latest registered
            m_totalData.m_lastSessionRegisteredTS.Set(latestTS);

            // The file's units become the display units used by the GetConverted methods, and
            // SaveCollectedData persists them.
            m_distanceUnit = m_distFormat;
            m_speedUnit = m_speedFormat;
            m_energyUnit = m_energyFormat;

            
            PSystem.Info( "Successfully updated data from CSV file..." );
            return true;
        }
        catch (Exception e)
        {
        	// An exception after parsing began leaves the lists and totals changed so far as they
        	// are, and Update returns false.
        	e.printStackTrace();
        	return false;
        }
         
    }
       
    // Function main init
    public boolean Init()
    {
        try
        {
            // The record store is static and opened once, created if it does not exist; later Init
            // calls reuse it.
            if (l_recordStore == null)
                l_recordStore = RecordStore.openRecordStore("sportsdata", true );
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();
        }
        
        try
		{
        	// An empty store gets fresh slots dated today and one saved record, so
        	// LoadCollectedData has a record to read.
        	if(  l_recordStore.getNumRecords() == 0)
        	{
        		PSystem.Info( "No recorded data, so create..." );
                TimeStamp ts = TimeStamp.GetToday();
                ClearSavedDataToCurrentDate(ts, true, true, true, true, true, true);
                SaveCollectedData();
        	}
		}
		catch (RecordStoreNotOpenException e1)
		{
			e1.printStackTrace();
		}
		
        return true;    	
    }
    
    // Function main term
    public boolean Term()
    {
        return true;
    }
    
}
