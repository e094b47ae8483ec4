package se.melterel.watw.util;

class AutomaticData  extends StandardData
{
	public AutomaticData()
	{
		// Every instance is marked as automatic data; nothing else is set here.
		m_type = DATA_AUTOMATIC;
	}
}
