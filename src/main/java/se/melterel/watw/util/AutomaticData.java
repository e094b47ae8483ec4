package se.melterel.watw.util;

class AutomaticData  extends StandardData
{
	public AutomaticData()
	{
		// Every instance is marked with type 0; nothing else is set here.
		m_type = 0;
	}
}
