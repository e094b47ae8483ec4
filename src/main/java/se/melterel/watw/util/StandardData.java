package se.melterel.watw.util;

import com.aldabex.libpbx.PSorter;

class StandardData implements PSorter
{
	// Constants
	static public final int DATA_AUTOMATIC = 0;
	static public final int DATA_TRAINING = 1;
	// Types	
	public int m_type;
	// The unique ID
	public int m_uniqueID;
	// The start time stamp
	public TimeStamp m_startTS = new TimeStamp();
	public int m_nStepsTaken;
	public float m_fDistance;
	public float m_fEnergy;

	// Compares by start time stamp, difference in seconds
	public int Compare(Object obj1,Object obj2)
	{
		StandardData sd1 = (StandardData)obj1;
		StandardData sd2 = (StandardData)obj2;
		
		long ts1 = sd1.m_startTS.GetAsLong();
		long ts2 = sd2.m_startTS.GetAsLong();

		// Negative when obj1 starts first; for example, starts 90 000 ms apart give -90. Starts
		// less than a second apart compare as equal.
		return (int)((ts1-ts2)/1000);
	}

	// Checks
	public boolean IsAutomatic()
	{
		if (m_type == DATA_AUTOMATIC) return true;
		return false;
	}
	public boolean IsTraining()
	{
		if (m_type == DATA_TRAINING) return true;
		return false;
	}
}
