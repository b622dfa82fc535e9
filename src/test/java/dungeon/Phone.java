package dungeon;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts dungeon_2 in a headless MicroEmulator, as the phone does, and reaches into it.
 * MicroEmulator's class loader loads the MIDlet, so its fields are read by reflection.
 */
class Phone
{
	static Object start()
	{
		Headless.main( new String[] { "dungeon.dungeon_2" } );
		return MIDletBridge.getCurrentMIDlet();
	}

	static Field field( Object o, String name ) throws Exception
	{
		// Only fields declared on the object's own class are found, not inherited ones;
		// setAccessible reaches private ones.
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}

	static Object get( Object o, String name ) throws Exception
	{
		return field( o, name ).get( o );
	}

	static void set( Object o, String name, Object value ) throws Exception
	{
		field( o, name ).set( o, value );
	}

	static void key( int code )
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( code );
	}

	/** Draws the current screen as the phone does. */
	static Image screen()
	{
		Image i = Image.createImage( 176, 208 );
		MIDletBridge.getMIDletAccess().getDisplayAccess().paint( i.getGraphics() );
		return i;
	}

	static int pixel( Image i, int x, int y )
	{
		int[] p = new int[1];
		i.getRGB( p, 0, 1, x, y, 1, 1 );
		// The mask drops the alpha byte, so results compare with 0xRRGGBB constants.
		return p[0] & 0xffffff;
	}

	static void await( String what, long ms, Callable<Boolean> done ) throws Exception
	{
		// Polls every 5 ms; the condition is tried before the deadline, so one true call after the
		// time still passes.
		for( long end = System.currentTimeMillis() + ms; !done.call(); Thread.sleep( 5 ) ) {
			if( System.currentTimeMillis() > end )  fail( "timed out waiting for " + what );
		}
	}
}
