/*
 * One lap of a training session, linked to the next lap through m_nextLap; the getters sum values
 * over this lap and all later laps by recursing down that chain.
 */
package se.melterel.watw.util;

class TrainingSessionData extends StandardData {
	public int 					m_uniqueID;
	public float				m_fDuration;
	public int					m_nLapNumber;
	
	public float				m_fMinSpeed;
	public float				m_fMaxSpeed;
	public float				m_fAvgSpeed;

	public TrainingSessionData  m_nextLap;
	
	public TrainingSessionData(){
		
		m_type = DATA_TRAINING;
	}
	
	
	// Totals are summed recursively over this lap and all following laps.
	float 	GetTotalDuration()			{ if (m_nextLap!=null) { return m_nextLap.GetTotalDuration()+m_fDuration; }  return m_fDuration; }
	float	GetTotalDistance()			{ if (m_nextLap!=null) { return m_nextLap.GetTotalDistance()+m_fDistance; }  return m_fDistance; }
	float 	GetTotalEnergy()			{ if (m_nextLap!=null) { return m_nextLap.GetTotalEnergy()+m_fEnergy; } return m_fEnergy; }

	float RecursiveGetAverageSpeed() 	{ if (m_nextLap!=null) { return m_nextLap.RecursiveGetAverageSpeed()+m_fAvgSpeed; } return m_fAvgSpeed; }
	/**
	 * Averages the per-lap average speeds without weighting them by duration, so laps averaging 4
	 * and 6 give (6+4)/2 = 5. GetLaps returns at least 1, so the divisor is never zero.
	 */
	float GetTotalAverageSpeed() 		{ return RecursiveGetAverageSpeed() / GetLaps(); }

	int 	GetLaps()					{ if (m_nextLap!=null) { return m_nextLap.GetLaps()+1; } return 1; }
	
	int 	GetTotalSteps()				{ if (m_nextLap!=null) { return m_nextLap.GetTotalSteps()+m_nStepsTaken; } return m_nStepsTaken; }
}
