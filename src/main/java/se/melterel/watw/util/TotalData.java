/*
 * Keeps running totals of training sessions, steps, distance and energy, plus three time stamps,
 * and writes and reads them as one fixed binary layout. Save and Load walk the fields in the same
 * order, so a record written by Save reads back field for field.
 */
package se.melterel.watw.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TotalData
{
	// Attributes
	public TimeStamp m_lastDayRegisteredTS = new TimeStamp();
	public TimeStamp m_lastSessionRegisteredTS = new TimeStamp();
	public TimeStamp m_resetTS = new TimeStamp(); // When the data was reset, if it was reset
	// General attributes
	public int m_nTrainingSessions = 0;
	public float m_fTotalTrainingDistance = 0;
	public float m_fTotalTrainingTime = 0;
	public float m_fTotalTrainingEnergy = 0;
	public int m_nTotalStepCount = 0;
	public float m_fTotalDistance = 0;
	public float m_fTotalEnergy = 0;
	public int m_nDaysRegistered = 0;
	public float m_fTotalJoggingDistance = 0;

	// Methods
	public void Clear()
	{
		m_nTrainingSessions = 0;
		m_fTotalTrainingDistance = 0;
		m_fTotalTrainingTime = 0;
		m_fTotalTrainingEnergy = 0;
		m_nTotalStepCount = 0;
		m_fTotalDistance = 0;
		m_fTotalEnergy = 0;
		m_nDaysRegistered = 0;
		m_fTotalJoggingDistance = 0;
	}
	public void Save(DataOutputStream os) throws IOException
	{
		// Save the states
		m_lastDayRegisteredTS.Save(os);
		m_lastSessionRegisteredTS.Save(os);
		m_resetTS.Save(os);
		// The generic
		os.writeInt(m_nTrainingSessions);
		os.writeFloat(m_fTotalTrainingDistance);
		os.writeFloat(m_fTotalTrainingTime);
		os.writeFloat(m_fTotalTrainingEnergy);
		// The total ones
		os.writeInt(m_nTotalStepCount);
		os.writeFloat(m_fTotalDistance);
		os.writeFloat(m_fTotalEnergy);
		os.writeInt(m_nDaysRegistered);
		os.writeFloat(m_fTotalJoggingDistance);
	}
	public void Load(DataInputStream is) throws IOException
	{
		// Load the states
		m_lastDayRegisteredTS.Load(is);
		m_lastSessionRegisteredTS.Load(is);
		m_resetTS.Load(is);
		// The generic
		m_nTrainingSessions = is.readInt();
		m_fTotalTrainingDistance = is.readFloat();
		m_fTotalTrainingTime = is.readFloat();
		m_fTotalTrainingEnergy = is.readFloat();
		// The total ones
		m_nTotalStepCount = is.readInt();
		m_fTotalDistance = is.readFloat();
		m_fTotalEnergy = is.readFloat();
		m_nDaysRegistered = is.readInt();
		m_fTotalJoggingDistance = is.readFloat();
	}
}
