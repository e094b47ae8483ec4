package se.melterel.watw;

import org.junit.Test;

public class ScratchTest
{
	@Test
	public void run() throws Exception
	{
		Phone.start(Phone.home("scratch", Phone.CSV), "en-US");
		System.out.println("PAGE " + Phone.pageIndex() + " state " + Phone.engine.m_gameState + " err " + Phone.engine.m_errorCode);
		System.out.println("dist " + se.melterel.watw.util.DistanceDB.distance + " vel " + se.melterel.watw.util.DistanceDB.velocity);
		System.out.println("cities " + Phone.db().getCityListRef().size());
	}
}
