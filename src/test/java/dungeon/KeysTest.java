/*
 * Starts the MIDlet once and checks its keys in two tests that must run in name order, because the
 * second one ends the MIDlet. Both tests read the MIDlet and its two sounds, which start stores in
 * m and snd.
 */
package dungeon;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static dungeon.Phone.*;
import static org.junit.Assert.*;

/**
 * The phone's keys during the intro: the arrows set the volume, a soft key quits.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class KeysTest
{
	static Object m;
	static Object[] snd;

	@BeforeClass
	public static void start() throws Exception
	{
		m = Phone.start();
		snd = (Object[])get( m, "snd" );
	}

	static void press( int code, int times, int vol ) throws Exception
	{
		for( int i = 0; i < times; i++ )  key( code );
		await( "volume " + vol, 2000, () -> (Integer)get( m, "vol" ) == vol );
		assertEquals( vol, get( snd[0], "gain" ) );
		assertEquals( vol, get( snd[1], "gain" ) );
	}

	@Test
	public void a_theArrowsStepTheVolumeBy16Within0To255() throws Exception
	{
		assertEquals( 128, get( snd[1], "gain" ) );
		press( -1, 1, 112 );
		press( -4, 1, 128 );
		// Eight steps of 16 from 128 would reach 256, so the volume stops at 255. Seventeen steps
		// down from 255 pass zero, so it stops at 0.
		press( -2, 8, 255 );
		press( -3, 17, 0 );
	}

	@Test
	public void b_aSoftKeyStopsBothSoundsAndEndsTheMidlet() throws Exception
	{
		await( "the intro", 1000, () -> get( snd[0], "player" ) != null );
		key( -6 );
		await( "the end", 3000, () -> MIDletBridge.getCurrentMIDlet() != m );
		assertTrue( (Boolean)get( m, "over" ) );
		assertNull( get( snd[0], "player" ) );
		assertNull( get( snd[1], "player" ) );
	}
}
