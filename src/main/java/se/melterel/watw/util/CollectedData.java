package se.melterel.watw.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Totals for one period of activity. The TYPE_ constants name the period kinds kept in m_type.
 */
class CollectedData
{
	static final int		TYPE_Session = 0;
	static final int		TYPE_Day = 1;
	static final int		TYPE_Week = 2;
	static final int		TYPE_Month = 3;
	static final int		TYPE_Year = 4;
	
	//	The time for the session (aka. the day mostly...)
	public TimeStamp	m_startTS = new TimeStamp();

	//	A unique ID of this day...
	public int			m_uniqueID = 0;

	//	Session or day as type...
	public int			m_type = TYPE_Session;
	
	//	Is this day valid at all (only days that have a post...)
	public boolean		m_bIsValid = false;

	//	The training sessions for this day
	public int			m_nTrainingSessions = 0;
	
	//	The total of all training sessions
	public float		m_fTotalTrainingDistance = 0.0f;
	public float		m_fTotalTrainingTime = 0.0f;
	public float		m_fTotalTrainingEnergy = 0.0f;

	//	The total step count for this day
	public int			m_nTotalStepCount = 0;
	
	//	The total distance for this day
	public float		m_fTotalDistance = 0.0f;
	
	//	The total energy burned on this day
	public float		m_fTotalEnergy = 0.0f;

	//	The average speed on this day (takes into account if on-foot or over wheel for covered distance...)
	public float		m_fTotalAverageSpeed = 0.0f;
	
	//	The logged days for the current day...
	public int			m_nDaysRegistered = 0;
	
	public CollectedData(int type)
	{
		m_type = type;
	}
	
	/**
	 * This field order is the stored format. Load must read the same fields in the same order, so
	 * a new field goes at the same place in both.
	 */
	public void Save(DataOutputStream os) throws IOException
	{
		m_startTS.Save(os);
		
		os.writeInt(m_uniqueID);
		os.writeInt(m_type);
		os.writeBoolean(m_bIsValid);
		
		os.writeInt(m_nTrainingSessions);
		os.writeFloat(m_fTotalTrainingDistance);
		os.writeFloat(m_fTotalTrainingTime);
		os.writeFloat(m_fTotalTrainingEnergy);
		
		os.writeInt(m_nTotalStepCount);
		
		os.writeFloat(m_fTotalDistance);
		os.writeFloat(m_fTotalEnergy);
		os.writeFloat(m_fTotalAverageSpeed);
		
		os.writeInt(m_nDaysRegistered);
	}
	
	public void Load(DataInputStream is) throws IOException
	{
		m_startTS.Load(is);
		
		m_uniqueID = is.readInt();
		// This replaces the type passed to the constructor with the stored one.
		m_type = is.readInt();
		m_bIsValid = is.readBoolean();
		
		m_nTrainingSessions = is.readInt();
		m_fTotalTrainingDistance = is.readFloat();
		m_fTotalTrainingTime = is.readFloat();
		m_fTotalTrainingEnergy = is.readFloat();
		
		m_nTotalStepCount = is.readInt();

		m_fTotalDistance = is.readFloat();
		m_fTotalEnergy = is.readFloat();
		m_fTotalAverageSpeed = is.readFloat();
		
		m_nDaysRegistered = is.readInt();
	}

	/**
	 * Resets the totals but keeps m_type and m_startTS, so the object stays tied to its period.
	 */
	public void Clear()
	{
		m_bIsValid = false;
		m_uniqueID = 0;
		
		m_nTrainingSessions = 0;
		m_fTotalTrainingDistance = 0.0f;
		m_fTotalTrainingTime = 0.0f;
		m_fTotalTrainingEnergy = 0.0f;
		
		m_nTotalStepCount = 0;
		
		m_fTotalDistance = 0.0f;
		m_fTotalEnergy = 0.0f;
		m_fTotalAverageSpeed = 0.0f;
		
		m_nDaysRegistered = 0;		
	}

	/**
	 * Copies every field, including the type and the start time, which Clear leaves alone.
	 */
	public void Set(CollectedData cd)
	{
		m_bIsValid = cd.m_bIsValid;
		m_uniqueID = cd.m_uniqueID;
		
		m_nTrainingSessions = cd.m_nTrainingSessions;
		m_fTotalTrainingDistance = cd.m_fTotalTrainingDistance;
		m_fTotalTrainingTime = cd.m_fTotalTrainingTime;
		m_fTotalTrainingEnergy = cd.m_fTotalTrainingEnergy;
		
		m_nTotalStepCount = cd.m_nTotalStepCount;
		
		m_fTotalDistance = cd.m_fTotalDistance;
		m_fTotalEnergy = cd.m_fTotalEnergy;
		m_fTotalAverageSpeed = cd.m_fTotalAverageSpeed;
		
		m_nDaysRegistered = cd.m_nDaysRegistered;

		m_type  = cd.m_type;
		m_startTS.Set(cd.m_startTS);
	}
}
